// Stand-in for the framework's XAI option lookup (the framework can't be had): the options the project reads.
package com.norritec.base.api.lookup;

import com.norritec.base.api.datatypes.Lookup;

public class XaiOptionLookup extends Lookup {

  public XaiOptionLookup(String value) {
    super(value);
  }

  public static final class constants {
    public static final XaiOptionLookup DEFAULT_USER = new XaiOptionLookup("DUSR");
    public static final XaiOptionLookup TO_DO_TYPEFOR_INBOUND_J_M_S_MESSAGE_ERRORS = new XaiOptionLookup("TDJM");
    public static final XaiOptionLookup XSD_COMPLIANCE = new XaiOptionLookup("XSDC");
  }
}
