// Stand-in for the framework's JSON V1 conversion (the framework can't be had): the element tree
// wrapped in an object under the IWS name (the root's name when there is none).
package com.norritec.base.messaging.impl.json;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.JsonNodeFactory;
import com.norritec.base.support.schema.metadata.SchemaNodeMD;

import org.dom4j.Element;

public class XMLToJSONSchemaVisitorForIWSV1 extends XMLToJSONSchemaVisitor {

  private final String iwsName;

  public XMLToJSONSchemaVisitorForIWSV1(Element root, String iwsName) {
    super(root);
    this.iwsName = iwsName;
  }

  @Override
  public JsonNode toJSON(SchemaNodeMD schemaNode) {
    return JsonNodeFactory.instance.objectNode().set(iwsName != null ? iwsName : root.getName(), toObject(root));
  }
}
