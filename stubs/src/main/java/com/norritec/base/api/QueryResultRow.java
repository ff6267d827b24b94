// Stand-in for the framework's query result row (the framework can't be had).
package com.norritec.base.api;

import com.norritec.base.api.datatypes.Bool;

import java.util.Map;

public class QueryResultRow {

  private final Map<String, Object> values;

  QueryResultRow(Map<String, Object> values) {
    this.values = values;
  }

  public Object get(String key) {
    return values.get(key);
  }

  public Bool getBoolean(String key) {
    return (Bool) values.get(key);
  }
}
