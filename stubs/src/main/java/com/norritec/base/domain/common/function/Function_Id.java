// Stand-in for the framework's function id (the framework can't be had): the function's code.
package com.norritec.base.domain.common.function;

import com.norritec.base.api.datatypes.Id;

public class Function_Id extends Id {

  public Function_Id(String functionCode) {
    super(functionCode);
  }

  public Function getEntity() {
    return new Function();
  }
}
