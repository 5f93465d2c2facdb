/*
 * Callback that receives the adapter position of a tapped payment option.
 */
package com.pelralix.invoicehash.activity.login;

public interface OnSelectedClickListener {

    void selectedClick(int position);
}
