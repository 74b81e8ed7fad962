/*
 * Serializable holder pairing a list of auth states with a result code and message.
 */
package com.oplus.ocs.authenticate.info;

import java.io.Serializable;
import java.util.List;

public final class AuthInfoBundle implements Serializable {
  public List<AuthState> entries;
  public int code;
  public String message;
}
