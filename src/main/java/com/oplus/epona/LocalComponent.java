package com.oplus.epona;

/**
 * A component registered at run time in this process (ComponentRegistry.dynamicComponents),
 * answering calls synchronously or through a callback.
 */
public interface LocalComponent {
    String getName();

    Response call(Request request);

    void callAsync(Request request, TransferCallback callback);
}
