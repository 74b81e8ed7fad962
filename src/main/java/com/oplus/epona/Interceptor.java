package com.oplus.epona;

/**
 * One step of a call: it either answers the call through the chain's callback or passes it on
 * with proceed().
 */
public interface Interceptor {
    void intercept(Chain chain);

    interface Chain {
        void proceed();
    }
}
