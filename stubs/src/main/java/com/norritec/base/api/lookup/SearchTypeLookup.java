// Stand-in for the framework's lookup of that name (the framework can't be had).
package com.norritec.base.api.lookup;

import com.norritec.base.api.datatypes.Lookup;

public class SearchTypeLookup extends Lookup {

  public SearchTypeLookup(String value) {
    super(value);
  }
}
