// Stand-in for the framework's list body (the framework can't be had): one row's fields by name.
package com.norritec.base.api.service;

import java.util.LinkedHashMap;
import java.util.Map;

public class ListBody extends LinkedHashMap<String, Object> implements IListBody {

  ListBody(Map<String, Object> fields) {
    super(fields);
  }

  @Override
  public String getString(String name) {
    Object value = get(name);
    return value == null ? null : value.toString();
  }
}
