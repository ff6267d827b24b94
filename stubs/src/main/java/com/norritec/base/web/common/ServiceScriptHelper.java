// Stand-in for the framework's service script helper (the framework can't be had): builds the
// script's document from its schema, sets the inputs into the elements of those names, invokes the
// script and returns the text of the output element (null when there is none).
package com.norritec.base.web.common;

import com.norritec.base.api.serviceScript.ServiceScriptDispatcher;
import com.norritec.base.api.serviceScript.ServiceScriptInstance;
import com.norritec.base.domain.common.script.Script_Id;
import com.norritec.base.support.schema.ServiceScriptInfoCache;
import com.norritec.shared.common.Dom4JHelper;

import java.util.Map;

import org.dom4j.Document;
import org.dom4j.Element;

public class ServiceScriptHelper extends AbstractSchemaBasedHelper {

  public static Result<ServiceScriptInstance> execute(String scriptCode, Map<String, String> inputs, String output) {
    Element schema = ServiceScriptInfoCache.getServiceScriptInfo(scriptCode).getSchemaMD().toXMLDocument().getRootElement();
    Document document = Dom4JHelper.createDocument(scriptCode);
    for (Element element : schema.elements()) {
      document.getRootElement().addElement(element.getName());
    }
    for (Map.Entry<String, String> input : inputs.entrySet()) {
      Element element = document.getRootElement().element(input.getKey());
      (element != null ? element : document.getRootElement().addElement(input.getKey())).setText(input.getValue());
    }
    ServiceScriptDispatcher.invoke(new Script_Id(scriptCode), document, true);
    return new Result<ServiceScriptInstance>(document.getRootElement().elementText(output));
  }
}
