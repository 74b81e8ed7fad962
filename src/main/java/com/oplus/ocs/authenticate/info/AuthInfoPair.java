/*
 * Plain mutable name and value string pair with no behavior.
 */
package com.oplus.ocs.authenticate.info;

public final class AuthInfoPair {
  public String name;
  public String value;
}
