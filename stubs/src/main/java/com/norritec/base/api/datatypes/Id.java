// Stand-in base of the framework's entity ids (the framework can't be had): a value compared by its trimmed text.
package com.norritec.base.api.datatypes;

public class Id {

  private final String idValue;

  public Id(String idValue) {
    this.idValue = idValue;
  }

  public String getIdValue() {
    return idValue;
  }

  public String getTrimmedValue() {
    return idValue == null ? null : idValue.trim();
  }

  @Override
  public boolean equals(Object o) {
    return o != null && o.getClass() == getClass() && String.valueOf(getTrimmedValue()).equals(String.valueOf(((Id) o).getTrimmedValue()));
  }

  @Override
  public int hashCode() {
    return String.valueOf(getTrimmedValue()).hashCode();
  }

  @Override
  public String toString() {
    return getIdValue();
  }
}
