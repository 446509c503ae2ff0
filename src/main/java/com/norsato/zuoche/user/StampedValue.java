/*
 * Wraps one immutable string value; the constructor keeps only that value.
 */
package com.norsato.zuoche.user;

import java.util.Date;

public class StampedValue {
  public final String value;

  public StampedValue(String user, String value, Date timestamp) {
    this.value = value;
  }
}
