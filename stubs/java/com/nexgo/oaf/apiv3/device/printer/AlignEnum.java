// Stand-in for the XGD (Nexgo) SDK's AlignEnum: alignment of a printed line or picture.
package com.nexgo.oaf.apiv3.device.printer;

public enum AlignEnum {
    LEFT, CENTER
}
