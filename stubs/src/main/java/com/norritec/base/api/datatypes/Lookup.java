// Stand-in base of the framework's lookup values (the framework can't be had): a code compared by its trimmed text.
package com.norritec.base.api.datatypes;

public class Lookup {

  private final String value;

  protected Lookup(String value) {
    this.value = value;
  }

  public String value() {
    return value;
  }

  public String trimmedValue() {
    return value == null ? "" : value.trim();
  }

  public boolean isBlankLookupValue() {
    return trimmedValue().isEmpty();
  }

  @Override
  public boolean equals(Object o) {
    return o != null && o.getClass() == getClass() && trimmedValue().equals(((Lookup) o).trimmedValue());
  }

  @Override
  public int hashCode() {
    return trimmedValue().hashCode();
  }

  @Override
  public String toString() {
    return trimmedValue();
  }
}
