// Stand-in for the framework's transaction timeout helper (the framework can't be had): the
// application server's transaction timeouts are not there, so no timeout is injected.
package com.norritec.base.support.service;

import com.norritec.base.api.service.RequestContext;

public class TransactionTimeoutHelper {

  public static void injectServiceTimeout(String serviceName, RequestContext requestContext) {
  }

  public static void injectBOTimeout(String businessObjectName, RequestContext requestContext) {
  }

  public static void injectBSTimeout(String businessServiceName, RequestContext requestContext) {
  }

  public static void injectScriptTimeout(String scriptName, RequestContext requestContext) {
  }
}
