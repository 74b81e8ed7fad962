package com.oplus.ndsf.common;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Process-wide state of the user-centre account observer: registered turns true once the first
 * AccountProxy has registered it.
 */
public final class AccountDbHandler {
    public static final AtomicBoolean registered = new AtomicBoolean(false);
}
