// Stand-in for the framework's SQL statement (the framework can't be had): runs the SQL on the
// stand-in database as written, each :name bound as a JDBC parameter. The connection is asked
// for when the statement runs.
package com.norritec.base.api.sql;

import java.sql.Clob;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Supplier;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class PreparedStatement {

  private static final Pattern PARAMETER = Pattern.compile(":\\s*(\\w+)");

  private final Supplier<Connection> connection;
  private final String jdbcSql;
  private final List<String> parameterNames = new ArrayList<String>();
  private final Map<String, Object> values = new HashMap<String, Object>();

  public PreparedStatement(Supplier<Connection> connection, String sql) {
    this.connection = connection;
    Matcher m = PARAMETER.matcher(sql);
    StringBuffer sb = new StringBuffer();
    while (m.find()) {
      parameterNames.add(m.group(1));
      m.appendReplacement(sb, "?");
    }
    m.appendTail(sb);
    jdbcSql = sb.toString();
  }

  public void bindString(String name, String value, String column) {
    values.put(name, value);
  }

  public void bindValue(String name, Object value) {
    values.put(name, value);
  }

  public List<SQLResultRow> list() {
    try (java.sql.PreparedStatement ps = prepare()) {
      List<SQLResultRow> rows = new ArrayList<SQLResultRow>();
      try (ResultSet rs = ps.executeQuery()) {
        ResultSetMetaData md = rs.getMetaData();
        while (rs.next()) {
          Map<String, Object> row = new HashMap<String, Object>();
          for (int c = 1; c <= md.getColumnCount(); c++) {
            Object value = rs.getObject(c);
            row.put(md.getColumnLabel(c).toUpperCase(), value instanceof Clob ? rs.getString(c) : value);
          }
          rows.add(new SQLResultRow(row));
        }
      }
      return rows;
    } catch (SQLException e) {
      throw new IllegalStateException("SQL failed: " + jdbcSql + ": " + e.getMessage(), e);
    }
  }

  public int executeUpdate() {
    try (java.sql.PreparedStatement ps = prepare()) {
      return ps.executeUpdate();
    } catch (SQLException e) {
      throw new IllegalStateException("SQL failed: " + jdbcSql + ": " + e.getMessage(), e);
    }
  }

  /** The JDBC statement with each :name bound to its value. */
  private java.sql.PreparedStatement prepare() throws SQLException {
    java.sql.PreparedStatement ps = connection.get().prepareStatement(jdbcSql);
    for (int i = 0; i < parameterNames.size(); i++) {
      ps.setObject(i + 1, values.get(parameterNames.get(i)));
    }
    return ps;
  }

  public SQLResultRow firstRow() {
    List<SQLResultRow> rows = list();
    return rows.isEmpty() ? null : rows.get(0);
  }

  public void close() {
  }
}
