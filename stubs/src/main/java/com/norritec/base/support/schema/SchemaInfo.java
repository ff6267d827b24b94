// Stand-in for the framework's schema info caches (the framework can't be had): base of the
// business object, business service and service script infos, and the store behind their caches.
// Each cache keeps the schemas it has read from F1_SCHEMA until ApplicationContext flushes it.
package com.norritec.base.support.schema;

import com.norritec.base.api.sql.PreparedStatement;
import com.norritec.base.api.sql.SQLResultRow;
import com.norritec.base.support.context.SessionHolder;
import com.norritec.base.support.schema.metadata.SchemaMD;
import com.norritec.base.support.schema.metadata.SchemaMDParser;
import com.norritec.shared.common.ApplicationError;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.dom4j.DocumentException;

public class SchemaInfo {

  private static final Map<String, Map<String, SchemaMD>> CACHES = new ConcurrentHashMap<String, Map<String, SchemaMD>>();

  private final SchemaMD schemaMD;

  SchemaInfo(SchemaMD schemaMD) {
    this.schemaMD = schemaMD;
  }

  public SchemaMD getSchemaMD() {
    return schemaMD;
  }

  /** The schema of that name and type (F1BO, F1BS, F1SC) as the named cache holds it; null when there is none. */
  static SchemaMD lookup(String cacheName, String schemaType, String schemaName) {
    if (schemaName == null) {
      return null;
    }
    Map<String, SchemaMD> cache = CACHES.computeIfAbsent(cacheName, name -> new ConcurrentHashMap<String, SchemaMD>());
    SchemaMD schemaMD = cache.get(schemaName.trim());
    if (schemaMD == null) {
      schemaMD = read(schemaType, schemaName.trim());
      if (schemaMD != null) {
        cache.put(schemaName.trim(), schemaMD);
      }
    }
    return schemaMD;
  }

  private static SchemaMD read(String schemaType, String schemaName) {
    PreparedStatement statement = SessionHolder.getSession().createPreparedStatement(
        "SELECT SCHEMA_DEFN FROM F1_SCHEMA WHERE SCHEMA_NAME = :name AND SCHEMA_TYPE_FLG = :type", "schema");
    statement.bindString("name", schemaName, "SCHEMA_NAME");
    statement.bindString("type", schemaType, "SCHEMA_TYPE_FLG");
    SQLResultRow row = statement.firstRow();
    if (row == null) {
      return null;
    }
    try {
      return SchemaMDParser.parse(row.getString("SCHEMA_DEFN"), schemaName);
    } catch (DocumentException e) {
      throw new ApplicationError("Schema " + schemaName + " is not valid XML: " + e.getMessage());
    }
  }

  public static void flushAll() {
    CACHES.clear();
  }

  /** Flushes the cache of that name (the simple name of its cache class). */
  public static void flush(String cacheName) {
    CACHES.remove(cacheName);
  }
}
