// Stand-in for the framework's XAI inbound service id (the framework can't be had).
package com.norritec.base.domain.xai.xaiInService;

import com.norritec.base.api.datatypes.Id;

public class XaiInService_Id extends Id {

  public XaiInService_Id(String id) {
    super(id);
  }
}
