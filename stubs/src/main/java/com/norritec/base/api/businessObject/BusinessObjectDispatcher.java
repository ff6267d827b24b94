// Stand-in for the framework's business object dispatcher (the framework can't be had): keeps a
// business object's documents in F1_BO_DATA under their key, the text of the schema's elements
// marked isPrimeKey="true" (else of its first element). ADD stores the document, READ returns the
// stored one, UPDATE merges the given elements into it, REPLACE replaces it, DELETE removes it.
// An unknown business object, a missing item or a second ADD raise an ApplicationError.
package com.norritec.base.api.businessObject;

import com.norritec.base.api.lookup.BusinessObjectActionLookup;
import com.norritec.base.api.sql.PreparedStatement;
import com.norritec.base.api.sql.SQLResultRow;
import com.norritec.base.support.context.SessionHolder;
import com.norritec.base.support.schema.BusinessObjectInfo;
import com.norritec.base.support.schema.BusinessObjectInfoCache;
import com.norritec.shared.common.ApplicationError;
import com.norritec.shared.common.Dom4JHelper;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.dom4j.Document;
import org.dom4j.DocumentException;
import org.dom4j.Element;

/**
 * Reads, writes and deletes business object documents as rows of F1_BO_DATA, keyed by the business
 * object's code and the computed key; this stub ignores checkSecurity and never applies the
 * caller's security.
 */
public class BusinessObjectDispatcher {

  public static Document execute(Document document, String businessObjectName, BusinessObjectActionLookup action,
      boolean checkSecurity) {
    BusinessObjectInfo info = getBOInfo(businessObjectName);
    String key = keyOf(info.getSchemaMD().toXMLDocument().getRootElement(), document.getRootElement());
    BusinessObjectAction boAction;
    try {
      boAction = BusinessObjectAction.valueOf(action.trimmedValue());
    } catch (IllegalArgumentException e) {
      throw new ApplicationError("Unknown business object action '" + action + "'.");
    }
    Document stored = read(businessObjectName, key);
    if (stored == null && boAction != BusinessObjectAction.ADD) {
      throw new ApplicationError("Business object " + businessObjectName + " has no item with key '" + key + "'.");
    }
    switch (boAction) {
    case ADD:
      if (stored != null) {
        throw new ApplicationError("Business object " + businessObjectName + " already has an item with key '" + key + "'.");
      }
      write("INSERT INTO F1_BO_DATA (BUS_OBJ_CD, BO_KEY, BO_DATA_AREA) VALUES (:bo, :key, :data)", businessObjectName, key, document);
      return document;
    case UPDATE:
      Element target = stored.getRootElement();
      Set<String> replaced = new HashSet<String>();
      for (Element given : document.getRootElement().elements()) {
        if (replaced.add(given.getName())) {
          for (Element old : new ArrayList<Element>(target.elements(given.getName()))) {
            target.remove(old);
          }
        }
        target.add(given.createCopy());
      }
      write("UPDATE F1_BO_DATA SET BO_DATA_AREA = :data WHERE BUS_OBJ_CD = :bo AND BO_KEY = :key", businessObjectName, key, stored);
      return stored;
    case REPLACE:
      write("UPDATE F1_BO_DATA SET BO_DATA_AREA = :data WHERE BUS_OBJ_CD = :bo AND BO_KEY = :key", businessObjectName, key, document);
      return document;
    case DELETE:
      write("DELETE FROM F1_BO_DATA WHERE BUS_OBJ_CD = :bo AND BO_KEY = :key", businessObjectName, key, null);
      return stored;
    case READ:
    default:
      return stored;
    }
  }

  public static BusinessObjectInfo getBOInfo(String businessObjectName) {
    BusinessObjectInfo info = BusinessObjectInfoCache.getBusinessObjectInfo(businessObjectName);
    if (info == null) {
      throw new ApplicationError("Business object " + businessObjectName + " does not exist.");
    }
    return info;
  }

  private static String keyOf(Element schema, Element data) {
    List<Element> keyElements = new ArrayList<Element>();
    for (Element element : schema.elements()) {
      if ("true".equals(element.attributeValue("isPrimeKey"))) {
        keyElements.add(element);
      }
    }
    if (keyElements.isEmpty() && !schema.elements().isEmpty()) {
      keyElements.add(schema.elements().get(0));
    }
    StringBuilder key = new StringBuilder();
    for (Element keyElement : keyElements) {
      String value = data.elementTextTrim(keyElement.getName());
      key.append(key.length() > 0 ? "|" : "").append(value == null ? "" : value);
    }
    return key.toString();
  }

  private static Document read(String businessObjectName, String key) {
    PreparedStatement statement = SessionHolder.getSession().createPreparedStatement(
        "SELECT BO_DATA_AREA FROM F1_BO_DATA WHERE BUS_OBJ_CD = :bo AND BO_KEY = :key", "readBO");
    statement.bindString("bo", businessObjectName, "BUS_OBJ_CD");
    statement.bindString("key", key, "BO_KEY");
    SQLResultRow row = statement.firstRow();
    try {
      return row == null ? null : Dom4JHelper.parseText(row.getString("BO_DATA_AREA"));
    } catch (DocumentException e) {
      throw new ApplicationError("Stored item '" + key + "' of " + businessObjectName + " is not valid XML.");
    }
  }

  private static void write(String sql, String businessObjectName, String key, Document document) {
    PreparedStatement statement = SessionHolder.getSession().createPreparedStatement(sql, "writeBO");
    statement.bindString("bo", businessObjectName, "BUS_OBJ_CD");
    statement.bindString("key", key, "BO_KEY");
    if (document != null) {
      statement.bindString("data", document.asXML(), "BO_DATA_AREA");
    }
    statement.executeUpdate();
  }
}
