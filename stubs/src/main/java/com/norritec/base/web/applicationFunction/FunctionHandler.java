// Stand-in for the framework's function handler (the framework can't be had): a function's
// outputs are the parameters it is given.
package com.norritec.base.web.applicationFunction;

import com.norritec.base.api.service.RequestContext;
import com.norritec.base.domain.common.function.Function;

import java.util.HashMap;
import java.util.Map;

public class FunctionHandler {

  public static Map<String, String> invoke(Function function, Map<String, String> parameters,
      RequestContext requestContext) {
    return new HashMap<String, String>(parameters);
  }
}
