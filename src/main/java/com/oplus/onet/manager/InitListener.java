package com.oplus.onet.manager;

/**
 * Declares a pair of notifications, one for initialization and one for release.
 */
public interface InitListener {
    void onInitialized();

    void onReleased2();
}
