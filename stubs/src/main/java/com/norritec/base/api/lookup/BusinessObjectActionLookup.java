// Stand-in for the framework's business object action lookup (the framework can't be had): values
// are the names of BusinessObjectAction.
package com.norritec.base.api.lookup;

import com.norritec.base.api.datatypes.Lookup;

public class BusinessObjectActionLookup extends Lookup {

  public BusinessObjectActionLookup(String value) {
    super(value);
  }
}
