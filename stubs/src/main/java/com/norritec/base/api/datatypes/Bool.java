// Stand-in for the framework's boolean (the framework can't be had): from a Y/N switch column.
package com.norritec.base.api.datatypes;

public class Bool {

  private final boolean value;

  public Bool(boolean value) {
    this.value = value;
  }

  public static Bool valueOfSwitch(String sw) {
    return new Bool(sw != null && sw.trim().equalsIgnoreCase("Y"));
  }

  public boolean value() {
    return value;
  }

  public boolean isTrue() {
    return value;
  }

  public boolean isFalse() {
    return !value;
  }
}
