// Stand-in for the framework's JSON V2 conversion (the framework can't be had): the plain element
// tree of XMLToJSONSchemaVisitor.
package com.norritec.base.messaging.impl.json;

import org.dom4j.Element;

public class XMLToJSONSchemaVisitorForIWSV2 extends XMLToJSONSchemaVisitor {

  public XMLToJSONSchemaVisitorForIWSV2(Element root) {
    super(root);
  }
}
