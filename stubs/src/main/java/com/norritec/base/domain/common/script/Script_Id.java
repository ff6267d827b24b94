// Stand-in for the framework's service script id (the framework can't be had): the script's code.
package com.norritec.base.domain.common.script;

import com.norritec.base.api.datatypes.Id;

public class Script_Id extends Id {

  public Script_Id(String scriptCode) {
    super(scriptCode);
  }
}
