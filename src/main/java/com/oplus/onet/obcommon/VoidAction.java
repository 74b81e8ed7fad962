/*
 * Functional interface for a parameterless action that is run only for its side effects.
 */
package com.oplus.onet.obcommon;

@FunctionalInterface
public interface VoidAction<T, U> {
    void execute();
}
