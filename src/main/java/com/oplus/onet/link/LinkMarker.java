/*
 * Marker interface with no methods; implementing it adds no behavior.
 */
package com.oplus.onet.link;

public interface LinkMarker {
}
