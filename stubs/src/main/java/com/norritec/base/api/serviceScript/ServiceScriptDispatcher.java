// Stand-in for the framework's service script dispatcher (the framework can't be had): a known
// script (an F1SC schema) leaves its document as it is; an unknown one raises an ApplicationError.
package com.norritec.base.api.serviceScript;

import com.norritec.base.domain.common.script.Script_Id;
import com.norritec.base.support.schema.ServiceScriptInfoCache;

import org.dom4j.Document;

public class ServiceScriptDispatcher {

  public static void invoke(Script_Id scriptId, Document document, boolean checkSecurity) {
    ServiceScriptInfoCache.getServiceScriptInfo(scriptId.getTrimmedValue());
  }
}
