// Stand-in for the framework's external-to-internal format visitor (the framework can't be had):
// see ElementChangingVisitor.
package com.oracle.ouaf.formatconversions;

import org.dom4j.Element;

public class ExternalToInternalVisitor extends ElementChangingVisitor {

  public ExternalToInternalVisitor(Element dataRoot, Options options) {
    super(dataRoot, options, true);
  }
}
