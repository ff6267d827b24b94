// Stand-in for the framework's business object actions (the framework can't be had): each action's
// lookup value is its own name.
package com.norritec.base.api.businessObject;

public enum BusinessObjectAction {
  ADD, UPDATE, REPLACE, DELETE, READ;

  public String getLookupValueString() {
    return name();
  }
}
