package com.oplus.ocs.authenticate;

public final class R {
    private R() {}
}
