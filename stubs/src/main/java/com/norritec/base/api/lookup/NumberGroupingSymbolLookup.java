// Stand-in for the framework's number grouping symbol lookup (the framework can't be had).
package com.norritec.base.api.lookup;

import com.norritec.base.api.datatypes.Lookup;

public class NumberGroupingSymbolLookup extends Lookup {

  public NumberGroupingSymbolLookup(String value) {
    super(value);
  }

  public static final class constants {
    public static final NumberGroupingSymbolLookup NONE = new NumberGroupingSymbolLookup("N");
  }
}
