// Stand-in for the framework's dom4j helpers (the framework can't be had).
package com.norritec.shared.common;

import org.dom4j.Document;
import org.dom4j.DocumentException;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;

public class Dom4JHelper {

  public static Document createDocument() {
    return DocumentHelper.createDocument();
  }

  public static Document createDocument(String rootName) {
    Document document = DocumentHelper.createDocument();
    document.addElement(rootName);
    return document;
  }

  public static Element createElement(String name) {
    return DocumentHelper.createElement(name);
  }

  public static Document parseText(String text) throws DocumentException {
    return DocumentHelper.parseText(text);
  }
}
