/*
 * Declares an empty generic interface: it takes a type argument but gives implementers no methods.
 */
package com.oplus.onet.dbr;

public interface GenericCallback<T> {

}
