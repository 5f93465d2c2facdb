/*
 * Callback with a single method that takes one argument, possibly null.
 */
package com.pelralix.invoicehash.callback;

import android.support.annotation.Nullable;

public interface IGlobalCallback<T> {
    void executeCallback(@Nullable T args);
}
