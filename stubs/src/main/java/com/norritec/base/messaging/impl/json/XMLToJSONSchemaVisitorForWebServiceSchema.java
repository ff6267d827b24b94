// Stand-in for the framework's web-service JSON conversion (the framework can't be had): the
// document already carries the web service's external names; JSON_V1 wraps it under the IWS name
// as XMLToJSONSchemaVisitorForIWSV1 does, any other type gives the plain tree.
package com.norritec.base.messaging.impl.json;

import com.fasterxml.jackson.databind.JsonNode;
import com.norritec.base.support.schema.metadata.SchemaNodeMD;
import com.norritec.shared.common.ResponseType;

import org.dom4j.Element;

public class XMLToJSONSchemaVisitorForWebServiceSchema extends XMLToJSONSchemaVisitorForIWSV1 {

  private final boolean wrapped;

  public XMLToJSONSchemaVisitorForWebServiceSchema(Element root, ResponseType responseType, String iwsName) {
    super(root, iwsName);
    wrapped = ResponseType.JSON_V1.equals(responseType);
  }

  @Override
  public JsonNode toJSON(SchemaNodeMD schemaNode) {
    return wrapped ? super.toJSON(schemaNode) : toObject(root);
  }
}
