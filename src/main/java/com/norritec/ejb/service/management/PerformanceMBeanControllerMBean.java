/*
 * Standard MBean interface of PerformanceMBeanController, exposing enable and disable as
 * operations.
 */
package com.norritec.ejb.service.management;

public interface PerformanceMBeanControllerMBean {

  public String enableMBean();

  public String disableMBean();
}
