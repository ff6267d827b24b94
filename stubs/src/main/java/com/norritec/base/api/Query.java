// Stand-in for the framework's HQL query (the framework can't be had). It understands the one
// shape the project writes, "from Entity alias where alias.property = :param", over the entities
// User and XaiInService, and maps each addResult path to its column and to the type the project
// casts to.
package com.norritec.base.api;

import com.norritec.base.api.datatypes.Bool;
import com.norritec.base.api.datatypes.Id;
import com.norritec.base.api.lookup.SchemaTypeLookup;
import com.norritec.base.api.lookup.SearchTypeLookup;
import com.norritec.base.api.lookup.TransactionTypeLookup;
import com.norritec.base.api.sql.PreparedStatement;
import com.norritec.base.api.sql.SQLResultRow;
import com.norritec.base.domain.common.language.Language;
import com.norritec.base.domain.security.user.User_Id;
import com.norritec.base.domain.xai.xaiInService.XaiInService_Id;

import java.sql.Connection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Function;
import java.util.function.Supplier;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Query<T> {

  private static final Pattern HQL = Pattern.compile("from\\s+(\\w+)\\s+(\\w+)\\s+where\\s+\\2\\.([\\w.]+)\\s*=\\s*:(\\w+)\\s*");
  private static final Map<String, String> TABLES = new HashMap<String, String>();
  private static final Map<String, String> COLUMNS = new HashMap<String, String>();
  private static final Map<String, Function<String, Object>> TYPES = new HashMap<String, Function<String, Object>>();

  static {
    TABLES.put("User", "SC_USER");
    TABLES.put("XaiInService", "CI_XAI_IN_SVC");
    map("User.id", "USER_ID", User_Id::new);
    map("User.language", "LANGUAGE_CD", Language::new);
    map("XaiInService.id", "XAI_IN_SVC_ID", XaiInService_Id::new);
    map("XaiInService.xaiInServiceName", "XAI_IN_SVC_NAME", v -> v);
    map("XaiInService.schemaId.schemaName", "SCHEMA_NAME", v -> v);
    map("XaiInService.schemaId.schemaType", "SCHEMA_TYPE_FLG", SchemaTypeLookup::new);
    map("XaiInService.searchType", "SEARCH_TYPE_FLG", SearchTypeLookup::new);
    map("XaiInService.transactionType", "TRANS_TYPE_FLG", TransactionTypeLookup::new);
    map("XaiInService.inputXSL", "INPUT_XSL", v -> v);
    map("XaiInService.responseXSL", "RESPONSE_XSL", v -> v);
    map("XaiInService.isActive", "ACTIVE_SW", Bool::valueOfSwitch);
    map("XaiInService.postError", "POST_ERROR_SW", Bool::valueOfSwitch);
    map("XaiInService.isTracing", "TRACE_SW", Bool::valueOfSwitch);
    map("XaiInService.shouldDebug", "DEBUG_SW", Bool::valueOfSwitch);
  }

  private static void map(String path, String column, Function<String, Object> type) {
    COLUMNS.put(path, column);
    TYPES.put(path, type);
  }

  private final Supplier<Connection> connection;
  private final String entity;
  private final String alias;
  private final String whereColumn;
  private final String parameter;
  private final Map<String, Object> values = new HashMap<String, Object>();
  private final Map<String, String> results = new LinkedHashMap<String, String>();

  public Query(Supplier<Connection> connection, String hql) {
    Matcher m = HQL.matcher(hql.trim());
    if (!m.matches() || !TABLES.containsKey(m.group(1))) {
      throw new IllegalArgumentException("Query not understood by the stand-in: " + hql);
    }
    this.connection = connection;
    entity = m.group(1);
    alias = m.group(2);
    whereColumn = column(m.group(3));
    parameter = m.group(4);
  }

  private String column(String property) {
    String column = COLUMNS.get(entity + "." + property);
    if (column == null) {
      throw new IllegalArgumentException("Unknown property " + entity + "." + property);
    }
    return column;
  }

  public void bindId(String name, Id id) {
    values.put(name, id.getIdValue());
  }

  public void bindStringProperty(String name, String property, String value) {
    values.put(name, value);
  }

  public void addResult(String key, String path) {
    results.put(key, path.substring(alias.length() + 1));
  }

  /** The first row: the single result's value, or a QueryResultRow when several were added; null when none. */
  @SuppressWarnings("unchecked")
  public T firstRow() {
    StringBuilder sql = new StringBuilder("SELECT ");
    String separator = "";
    for (String property : results.values()) {
      sql.append(separator).append(column(property));
      separator = ", ";
    }
    sql.append(" FROM ").append(TABLES.get(entity)).append(" WHERE ").append(whereColumn).append(" = :").append(parameter);
    PreparedStatement statement = new PreparedStatement(connection, sql.toString());
    statement.bindValue(parameter, values.get(parameter));
    List<SQLResultRow> rows = statement.list();
    if (rows.isEmpty()) {
      return null;
    }
    Map<String, Object> row = new HashMap<String, Object>();
    for (Map.Entry<String, String> result : results.entrySet()) {
      String value = rows.get(0).getString(column(result.getValue()));
      row.put(result.getKey(), value == null ? null : TYPES.get(entity + "." + result.getValue()).apply(value));
    }
    return (T) (results.size() == 1 ? row.values().iterator().next() : new QueryResultRow(row));
  }
}
