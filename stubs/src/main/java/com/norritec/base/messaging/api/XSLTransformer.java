// Stand-in for the framework's XSL transformer (the framework can't be had): applies the style
// sheet <SPLEBASE>/etc/xsl/<name> to a document with the JDK's transformer.
package com.norritec.base.messaging.api;

import com.norritec.shared.environ.ApplicationProperties;

import java.io.File;

import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.stream.StreamSource;

import org.dom4j.Document;
import org.dom4j.io.DocumentResult;
import org.dom4j.io.DocumentSource;

public class XSLTransformer {

  public static Document transformNode(String name, Document document) throws TransformerException {
    File styleSheet = new File(new File(ApplicationProperties.getSplebase(), "etc/xsl"), name);
    DocumentResult result = new DocumentResult();
    TransformerFactory.newInstance().newTransformer(new StreamSource(styleSheet)).transform(new DocumentSource(document), result);
    return result.getDocument();
  }
}
