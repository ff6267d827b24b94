// Stand-in for the framework's inbound web service schema information (the framework can't be
// had): the request and response schemas of an operation in F1_IWS_OPERATION (null when the IWS
// name and operation name are not found). A web-service schema names each external element and,
// in its mapField attribute, the internal element it stands for; the conversions rename the data
// elements at the same paths one way and back.
package com.norritec.base.domain.webservices.inbound.service;

import com.norritec.base.api.sql.PreparedStatement;
import com.norritec.base.api.sql.SQLResultRow;
import com.norritec.base.support.context.SessionHolder;
import com.norritec.shared.common.ApplicationError;
import com.norritec.shared.common.Dom4JHelper;

import org.dom4j.Document;
import org.dom4j.DocumentException;
import org.dom4j.Element;

public class WebServiceSchemaInformationAPI {

  public static Document getWebServiceRequestSchema(String iwsName, String operationName) {
    return readSchema("REQUEST_SCHEMA", iwsName, operationName);
  }

  public static Document getWebServiceResponseSchema(String iwsName, String operationName) {
    return readSchema("RESPONSE_SCHEMA", iwsName, operationName);
  }

  public static Document convertToInternalSchemaRequest(Document requestSchema, Document document) {
    rename(requestSchema.getRootElement(), document.getRootElement(), true);
    return document;
  }

  public static Document convertToWebServiceSchemaResponse(Document responseSchema, Document document) {
    rename(responseSchema.getRootElement(), document.getRootElement(), false);
    return document;
  }

  private static void rename(Element schema, Element data, boolean toInternal) {
    for (Element schemaElement : schema.elements()) {
      String external = schemaElement.getName();
      String internal = schemaElement.attributeValue("mapField", external);
      for (Element element : data.elements(toInternal ? external : internal)) {
        rename(schemaElement, element, toInternal);
        element.setName(toInternal ? internal : external);
      }
    }
  }

  private static Document readSchema(String column, String iwsName, String operationName) {
    PreparedStatement statement = SessionHolder.getSession().createPreparedStatement(
        "SELECT REQUEST_SCHEMA, RESPONSE_SCHEMA FROM F1_IWS_OPERATION WHERE IWS_NAME = :iws AND OPERATION_NAME = :operation",
        "webServiceSchema");
    statement.bindString("iws", iwsName, "IWS_NAME");
    statement.bindString("operation", operationName, "OPERATION_NAME");
    SQLResultRow row = statement.firstRow();
    String schema = row == null ? null : row.getString(column);
    try {
      return schema == null ? null : Dom4JHelper.parseText(schema);
    } catch (DocumentException e) {
      throw new ApplicationError("Web service " + iwsName + " operation " + operationName + " has an invalid schema.");
    }
  }
}
