package binder.transaction;

import java.util.concurrent.ConcurrentHashMap;

/** Transaction names of binder interfaces by descriptor, for Tingle's verification log. */
public final class TrustedDescriptors {
    private static final ConcurrentHashMap<String, TransactionNameLookup> LOOKUPS = new ConcurrentHashMap<>();

    private TrustedDescriptors() {
    }

    /** The name of transaction code in the Stub of the interface descriptor, or null. */
    public static String getMethodName(String descriptor, int code) {
        return LOOKUPS.computeIfAbsent(descriptor, StubTransactionNames::new).getTransactionName(code);
    }
}
