// Stand-in for the framework's lookup helper (the framework can't be had): builds a lookup of the
// given class for a value.
package com.norritec.base.api.datatypes;

public class LookupHelper {

  public static <T extends Lookup> T getLookupInstance(Class<T> lookupClass, String value) {
    try {
      return lookupClass.getConstructor(String.class).newInstance(value);
    } catch (ReflectiveOperationException e) {
      throw new IllegalArgumentException("No lookup " + lookupClass.getName() + " for " + value, e);
    }
  }
}
