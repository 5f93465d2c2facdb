package com.pelralix.invoicehash;

import backend.BackendServer;

import org.junit.runner.Description;
import org.junit.runner.notification.RunListener;

/**
 * Starts the back-end stand-in on a free loopback port before any test, unless
 * invoicehash.baseUrl already names a running one, and points the app at it.
 */
public class BackendListener extends RunListener {
    @Override
    public void testRunStarted(Description description) throws Exception {
        if (System.getProperty("invoicehash.baseUrl") == null) {
            System.setProperty("invoicehash.baseUrl", BackendServer.start(0).baseUrl());
        }
    }
}
