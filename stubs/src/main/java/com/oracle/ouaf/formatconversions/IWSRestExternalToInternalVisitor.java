// Stand-in for the framework's REST external-to-internal format visitor (the framework can't be
// had): the same conversion as ExternalToInternalVisitor.
package com.oracle.ouaf.formatconversions;

import org.dom4j.Element;

public class IWSRestExternalToInternalVisitor extends ExternalToInternalVisitor {

  public IWSRestExternalToInternalVisitor(Element dataRoot, Options options) {
    super(dataRoot, options);
  }
}
