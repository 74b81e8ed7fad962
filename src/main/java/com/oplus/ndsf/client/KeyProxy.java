/*
 * Empty class; NdsfProxyManager stores an instance under the key entry.
 */
package com.oplus.ndsf.client;

public final class KeyProxy {}
