// Stand-in for the framework's XML-to-JSON conversion (the framework can't be had): the element
// tree below the root as a JSON object (Jackson); an element with children is an object, any other
// its text, and repeated elements an array. The stand-in's schemas add no types to the output.
package com.norritec.base.messaging.impl.json;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.JsonNodeFactory;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.norritec.base.support.schema.metadata.SchemaNodeMD;

import org.dom4j.Element;

public class XMLToJSONSchemaVisitor {

  protected final Element root;

  public XMLToJSONSchemaVisitor(Element root) {
    this.root = root;
  }

  public JsonNode toJSON(SchemaNodeMD schemaNode) {
    return toObject(root);
  }

  protected ObjectNode toObject(Element element) {
    ObjectNode object = JsonNodeFactory.instance.objectNode();
    for (Element child : element.elements()) {
      JsonNode value = child.elements().isEmpty() ? JsonNodeFactory.instance.textNode(child.getText()) : toObject(child);
      JsonNode previous = object.get(child.getName());
      if (previous == null) {
        object.set(child.getName(), value);
      } else if (previous.isArray()) {
        ((ArrayNode) previous).add(value);
      } else {
        object.putArray(child.getName()).add(previous).add(value);
      }
    }
    return object;
  }
}
