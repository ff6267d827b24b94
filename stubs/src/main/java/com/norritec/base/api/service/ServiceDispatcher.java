// Stand-in for the framework's service dispatcher (the framework can't be had). Page, list and
// search services keep their items in memory, per service name; an item is found by the header's
// fields and changed or deleted by its first field. Two framework services are real:
// SchemaViewService reads a schema's XML from F1_SCHEMA, and F1-GetUserSecProfile a user's id
// and language from SC_USER. The stand-in has no security, so checkSecurity changes nothing.
package com.norritec.base.api.service;

import com.norritec.base.api.sql.PreparedStatement;
import com.norritec.base.api.sql.SQLResultRow;
import com.norritec.base.support.context.SessionExecutable;
import com.norritec.shared.common.ApplicationError;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

/**
 * Page, list and search items live only in a static map held by this class, so nothing added
 * through them reaches the database or outlives the running program, unlike the framework, which
 * keeps these services' data in its tables.
 */
public class ServiceDispatcher {

  private static final Map<String, List<PageBody>> ITEMS = new HashMap<String, List<PageBody>>();

  public static PageBody readItem(String serviceName, PageHeader header, RequestContext requestContext) {
    return readItem(serviceName, header, requestContext, true);
  }

  public static synchronized PageBody readItem(String serviceName, PageHeader header, RequestContext requestContext,
      boolean checkSecurity) {
    if ("SchemaViewService".equals(serviceName)) {
      PageBody body = new PageBody();
      String sql = "SELECT SCHEMA_DEFN FROM F1_SCHEMA WHERE SCHEMA_NAME = :name AND SCHEMA_TYPE_FLG = :type";
      for (SQLResultRow row : select(sql, header.get("KEY1"), header.get("KEY2"))) {
        body.put("F1_SCHEMA_DOC", row.getString("SCHEMA_DEFN"));
      }
      return body;
    }
    if ("F1-GetUserSecProfile".equals(serviceName)) {
      String column = Boolean.TRUE.equals(header.get("F1_IS_EXTUSER_SW")) ? "EXT_USER_ID" : "USER_ID";
      List<ListBody> profiles = new ArrayList<ListBody>();
      for (SQLResultRow row : select("SELECT USER_ID, LANGUAGE_CD FROM SC_USER WHERE " + column + " = :name",
          header.get("USER_ID"), null)) {
        Map<String, Object> profile = new HashMap<String, Object>();
        profile.put("USER_ID", row.getString("USER_ID").trim());
        profile.put("LANGUAGE_CODE", row.getString("LANGUAGE_CD").trim());
        profiles.add(new ListBody(profile));
      }
      PageBody body = new PageBody();
      body.put("USR_PROFILE_DETAILS", new ItemList<ListBody>(profiles));
      return body;
    }
    for (PageBody item : items(serviceName)) {
      if (matches(item, header)) {
        return new PageBody(item);
      }
    }
    return new PageBody();
  }

  public static PageBody copyItem(String serviceName, PageHeader header, RequestContext requestContext) {
    return readItem(serviceName, header, requestContext);
  }

  public static synchronized PageBody addItem(String serviceName, PageBody item, RequestContext requestContext) {
    items(serviceName).add(new PageBody(item));
    return item;
  }

  public static synchronized PageBody changeItem(String serviceName, PageBody item, RequestContext requestContext) {
    items(serviceName).set(indexOf(serviceName, item), new PageBody(item));
    return item;
  }

  public static synchronized void deleteItem(String serviceName, PageBody item, RequestContext requestContext) {
    items(serviceName).remove(indexOf(serviceName, item));
  }

  /**
   * Returns the item as given: this stub fills in no defaults, unlike the framework's default
   * action, which runs the service's own defaulting.
   */
  public static PageBody defaultItem(String serviceName, PageBody item, RequestContext requestContext) {
    return item;
  }

  public static void validateItem(String serviceName, PageBody item, RequestContext requestContext) {
    if (item == null || item.isEmpty()) {
      throw new ApplicationError("An item of service " + serviceName + " needs at least one field.");
    }
  }

  public static ItemList<ListBody> executeList(String serviceName, ListHeader header, boolean continueFetching,
      RequestContext requestContext) {
    return executeList(serviceName, header, continueFetching, requestContext, true);
  }

  /**
   * continueFetching is ignored in this stub, and every matching item comes back in one list.
   */
  public static ItemList<ListBody> executeList(String serviceName, ListHeader header, boolean continueFetching,
      RequestContext requestContext, boolean checkSecurity) {
    return new ItemList<ListBody>(find(serviceName, header));
  }

  public static SearchList<ListBody> executeSearch(String serviceName, SearchHeader header,
      RequestContext requestContext) {
    return new SearchList<ListBody>(find(serviceName, header));
  }

  private static List<PageBody> items(String serviceName) {
    return ITEMS.computeIfAbsent(serviceName, name -> new ArrayList<PageBody>());
  }

  private static boolean matches(Map<String, Object> item, Map<String, Object> header) {
    for (Map.Entry<String, Object> field : header.entrySet()) {
      if (!Objects.equals(item.get(field.getKey()), field.getValue())) {
        return false;
      }
    }
    return true;
  }

  private static synchronized List<ListBody> find(String serviceName, Map<String, Object> header) {
    List<ListBody> found = new ArrayList<ListBody>();
    for (PageBody item : items(serviceName)) {
      if (matches(item, header)) {
        found.add(new ListBody(item));
      }
    }
    return found;
  }

  /** The index of the stored item whose first field equals the item's. */
  private static int indexOf(String serviceName, PageBody item) {
    List<PageBody> items = items(serviceName);
    if (!item.isEmpty()) {
      Map.Entry<String, Object> key = item.entrySet().iterator().next();
      for (int i = 0; i < items.size(); i++) {
        if (Objects.equals(items.get(i).get(key.getKey()), key.getValue())) {
          return i;
        }
      }
    }
    throw new ApplicationError("Service " + serviceName + " has no item " + item + ".");
  }

  /** Runs the query in a read-only session, :name and :type bound to the two values. */
  private static List<SQLResultRow> select(final String sql, final Object name, final Object type) {
    return new SessionExecutable<List<SQLResultRow>>() {
      @Override
      public List<SQLResultRow> execute() {
        PreparedStatement statement = createPreparedStatement(sql, "ServiceDispatcher");
        statement.bindValue("name", name);
        statement.bindValue("type", type);
        return statement.list();
      }
    }.doInReadOnlySession("ServiceDispatcher");
  }
}
