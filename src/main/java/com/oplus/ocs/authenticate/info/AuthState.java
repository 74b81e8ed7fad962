/*
 * Serializable record of a validity flag with a long timestamp.
 */
package com.oplus.ocs.authenticate.info;

import java.io.Serializable;

public final class AuthState implements Serializable {
  public boolean valid;
  public long timestamp;
}
