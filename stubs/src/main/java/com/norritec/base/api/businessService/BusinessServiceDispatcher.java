// Stand-in for the framework's business service dispatcher (the framework can't be had): a known
// business service (an F1BS schema) answers with the request document; an unknown one raises an
// ApplicationError.
package com.norritec.base.api.businessService;

import com.norritec.base.support.schema.BusinessServiceInfoCache;

import org.dom4j.Document;

public class BusinessServiceDispatcher {

  public static Document execute(Document document, String businessServiceName, boolean checkSecurity) {
    BusinessServiceInfoCache.getRequiredBusinessServiceInfo(businessServiceName);
    return document;
  }
}
