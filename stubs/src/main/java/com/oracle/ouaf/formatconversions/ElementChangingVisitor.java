// Stand-in for the framework's format conversion visitors (the framework can't be had): visits a
// schema document and, for each schema element whose dataType is date, dateTime or time, changes
// the data elements at the same path below the data root. Internal formats: yyyy-MM-dd-HH.mm.ss,
// yyyy-MM-dd, HH.mm.ss; external (XSD/REST) ones: yyyy-MM-dd'T'HH:mm:ss, yyyy-MM-dd, HH:mm:ss.
// A value that does not fit its format raises an ApplicationError.
package com.oracle.ouaf.formatconversions;

import com.norritec.shared.common.ApplicationError;

import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeParseException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.dom4j.Element;
import org.dom4j.VisitorSupport;

public abstract class ElementChangingVisitor extends VisitorSupport {

  private static final String[][] FORMATS = { { "dateTime", "yyyy-MM-dd-HH.mm.ss", "yyyy-MM-dd'T'HH:mm:ss" },
      { "date", "yyyy-MM-dd", "yyyy-MM-dd" }, { "time", "HH.mm.ss", "HH:mm:ss" } };

  private final Element dataRoot;
  private final boolean toInternal;

  protected ElementChangingVisitor(Element dataRoot, Options options, boolean toInternal) {
    this.dataRoot = dataRoot;
    this.toInternal = toInternal;
  }

  @Override
  public void visit(Element schemaElement) {
    String dataType = schemaElement.attributeValue("dataType");
    for (String[] format : FORMATS) {
      if (format[0].equals(dataType)) {
        DateTimeFormatter from = DateTimeFormatter.ofPattern(format[toInternal ? 2 : 1]);
        DateTimeFormatter to = DateTimeFormatter.ofPattern(format[toInternal ? 1 : 2]);
        for (Element data : dataElementsAt(schemaElement)) {
          String text = data.getTextTrim();
          try {
            if (!text.isEmpty()) {
              data.setText(to.format(from.parse(text)));
            }
          } catch (DateTimeParseException e) {
            throw new ApplicationError("Element " + data.getName() + " value '" + text + "' is not a " + dataType + ".");
          }
        }
      }
    }
  }

  /** The data elements whose path below the data root is the schema element's path below the schema root. */
  private List<Element> dataElementsAt(Element schemaElement) {
    List<String> path = new ArrayList<String>();
    for (Element element = schemaElement; element.getParent() != null; element = element.getParent()) {
      path.add(0, element.getName());
    }
    List<Element> found = Collections.singletonList(dataRoot);
    for (String name : path) {
      List<Element> children = new ArrayList<Element>();
      for (Element element : found) {
        children.addAll(element.elements(name));
      }
      found = children;
    }
    return found;
  }

  /** Date-time options of a request: only XSD formats are known. */
  public static class Options {

    /** Options for "xsd" or "xsd:…", else null. */
    public Options parse(String text) {
      String trimmed = text == null ? "" : text.trim();
      return trimmed.equals("xsd") || trimmed.startsWith("xsd:") ? this : null;
    }
  }
}
