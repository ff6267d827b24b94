// Stand-in for the framework's REST internal-to-external format visitor (the framework can't be
// had): see ElementChangingVisitor.
package com.oracle.ouaf.formatconversions;

import org.dom4j.Element;

public class IWSRestInternalToExternalVisitor extends ElementChangingVisitor {

  public IWSRestInternalToExternalVisitor(Element dataRoot, Options options) {
    super(dataRoot, options, false);
  }
}
