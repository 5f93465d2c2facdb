// Stand-in for the XPrinter SDK's ProcessData: produces the printer commands to send.
package net.posprinter.posprinterface;

import java.util.List;

public interface ProcessData {

    /** The commands in print order; null entries are skipped. */
    List<byte[]> processData();
}
