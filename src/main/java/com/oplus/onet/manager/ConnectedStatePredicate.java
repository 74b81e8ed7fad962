package com.oplus.onet.manager;

import proto.ConnectionProto;

import java.util.function.Predicate;

/**
 * A shared stateless instance. Any argument that is not a ConnectionProto.Connection throws
 * ClassCastException.
 */
public final class ConnectedStatePredicate implements Predicate {
    public static final ConnectedStatePredicate INSTANCE = new ConnectedStatePredicate();

    @Override
    public final boolean test(final Object o) {
        final ConnectionProto.Connection connection = (ConnectionProto.Connection)o;
        final ONetCoreManager coreManager = ONetCoreManager.instance;
        return connection.getState() == 2;
    }
}
