// Stand-in for the framework's XAI inbound service entity (the framework can't be had): only its
// property names, which queries bind.
package com.norritec.base.domain.xai.xaiInService;

public class XaiInService {

  public static final class properties {
    public static final String xaiInServiceName = "xaiInServiceName";
  }
}
