// Stand-in for the framework's OEM targets MBean interface (the framework can't be had).
package com.norritec.base.domain.oem;

public interface OEMTargetsBeanMBean {

  String[] getTargets();
}
