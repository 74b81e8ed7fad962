package com.oplus.onet.dbr;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Map;
import java.util.function.Function;

/**
 * Function that creates a new {@link HashSet} (kind 0), a new {@link ArrayList} (kind 1),
 * or returns the key of a map entry (any other kind).
 */
public final class DbrCollectionFactory implements Function {
    /**
     * These instances are shared. Kinds 0 and 1 ignore the argument and return a fresh collection
     * on each call. Kind 2 needs a Map.Entry and throws a ClassCastException otherwise.
     */
    public static final DbrCollectionFactory ARRAY_LIST_FACTORY = new DbrCollectionFactory(1);
    public static final DbrCollectionFactory HASH_SET_FACTORY = new DbrCollectionFactory(0);
    public static final DbrCollectionFactory KEY_MAPPER = new DbrCollectionFactory(2);
    public final int kind;

    @Override
    public Object apply(Object obj) {
        switch (this.kind) {
            case 0:
                return new HashSet();
            case 1:
                return new ArrayList();
            default:
                return ((Map.Entry) obj).getKey();
        }
    }

    public DbrCollectionFactory(int i) {
        this.kind = i;
    }
}
