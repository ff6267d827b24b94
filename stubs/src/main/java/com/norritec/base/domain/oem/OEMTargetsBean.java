// Stand-in for the framework's OEM targets MBean (the framework can't be had): shows the targets
// that OEMTargetEntryHelper recorded.
package com.norritec.base.domain.oem;

import com.norritec.ejb.service.management.ManagedResource;

public class OEMTargetsBean extends ManagedResource implements OEMTargetsBeanMBean {

  @Override
  public String[] getTargets() {
    return OEMTargetEntryHelper.getEntries();
  }

  @Override
  protected String getParameters() {
    return "name=OEMTargetsBean";
  }
}
