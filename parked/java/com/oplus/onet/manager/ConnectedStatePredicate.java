package com.oplus.onet.manager;

import app.connection.ConnectionRegistry;

import java.util.function.Predicate;

/**
 * A shared stateless instance. Any argument that is not a ConnectionRegistry.Connection throws
 * ClassCastException.
 */
public final class ConnectedStatePredicate implements Predicate {
    public static final ConnectedStatePredicate INSTANCE = new ConnectedStatePredicate();

    @Override
    public final boolean test(final Object o) {
        final ConnectionRegistry.Connection connection = (ConnectionRegistry.Connection)o;
        final ONetCoreManager coreManager = ONetCoreManager.sInstance;
        return connection.getState() == 2;
    }
}
