// Stand-in for the framework's SQL result row (the framework can't be had).
package com.norritec.base.api.sql;

import java.util.Map;

public class SQLResultRow {

  private final Map<String, Object> values;

  SQLResultRow(Map<String, Object> values) {
    this.values = values;
  }

  public String getString(String column) {
    Object value = values.get(column.toUpperCase());
    return value == null ? null : value.toString();
  }
}
