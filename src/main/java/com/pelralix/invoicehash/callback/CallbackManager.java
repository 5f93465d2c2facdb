package com.pelralix.invoicehash.callback;

import java.util.HashMap;
import java.util.Map;

/**
 * Global registry of callbacks, one per {@link CallbackType}; a later add replaces the earlier one.
 */
public class CallbackManager {

    private static final Map<CallbackType, IGlobalCallback> CALLBACKS = new HashMap<>();

    private CallbackManager() {
    }

    private static class Holder {
        private static final CallbackManager INSTANCE = new CallbackManager();
    }

    public static CallbackManager getInstance() {
        return Holder.INSTANCE;
    }

    public void addCallback(CallbackType tag, IGlobalCallback callback) {
        CALLBACKS.put(tag, callback);
    }

    public void removeCallback(CallbackType tag) {
        CALLBACKS.remove(tag);
    }

    /**
     * Returns null when nothing is registered for the key.
     */
    @SuppressWarnings("unchecked")
    public <T> IGlobalCallback<T> getCallback(CallbackType tag) {
        return CALLBACKS.get(tag);
    }
}
