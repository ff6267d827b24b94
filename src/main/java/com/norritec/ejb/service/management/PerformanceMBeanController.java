/*
 * Provides two management operations that add or remove the PerformanceStatistics MBean in the
 * registrar's MBean server and return a status string. Each operation loads that class by name,
 * creates a new object and hands it to the registrar. Any exception along the way is logged, and
 * its toString becomes the returned text.
 */
package com.norritec.ejb.service.management;

import com.norritec.base.support.management.util.MBeanTarget;
import com.norritec.base.support.management.util.OUAFManagementBean;
import com.norritec.shared.logging.Logger;
import com.norritec.shared.logging.LoggerFactory;

/**
 * Controller for enabling / disabling the Performance Statistics MBean.
 *
 */
@OUAFManagementBean(value = MBeanTarget.ALL)
public final class PerformanceMBeanController extends ManagedResource implements
    PerformanceMBeanControllerMBean {
  /**
   * Logger object for the class.
   */
  private static Logger logger = LoggerFactory.getLogger(PerformanceMBeanController.class);

  /**
   * MBean classpath to register and unregiste depending on enable/disable.
   */
  private static final String PERFORMANCE_MBEAN = "com.norritec.ejb.service.management.PerformanceStatistics";

  /**
   * Unregisters Performance MBean.
   */
  public String disableMBean() {
    String message = "Successfully Disabled";
    Class clazz = null;
    Object obj = null;
    try {
      // A fresh object works for unregistering because the registrar finds the MBean by
      // ObjectName, and every PerformanceStatistics object yields
      // oracle.ouaf.performance:type=Performance,name=PerformanceStatistics.
      PerformanceManagementRegistrar instance = PerformanceManagementRegistrar.getInstance();
      clazz = Class.forName(PERFORMANCE_MBEAN);
      // newInstance relies on the public no-argument constructor that PerformanceStatistics gets
      // implicitly.
      obj = clazz.newInstance();
      instance.unregisterMBean((ManagedResource) obj);
    } catch (ClassNotFoundException e) {
      logger.warn("Unexpected ClassNotFoundException", e);
      message = e.toString();
    } catch (InstantiationException e) {
      logger.warn("Unexpected InstantiationException", e);
      message = e.toString();
    } catch (IllegalAccessException e) {
      logger.warn("Unexpected IllegalAccessException", e);
      message = e.toString();
    } catch (Exception e) {
      logger.warn("Unexpected Exception", e);
      message = e.toString();
    }

    return message;
  }

  /**
   * Registers Performance MBean.
   */
  public String enableMBean() {
    String message = "Successfully Enabled";

    Class clazz = null;
    Object obj = null;
    try {
      PerformanceManagementRegistrar instance = PerformanceManagementRegistrar.getInstance();
      clazz = Class.forName(PERFORMANCE_MBEAN);
      obj = clazz.newInstance();
      // The new object itself becomes the registered MBean, but its reads go to the shared
      // ServiceDataContainer, so the counts do not depend on which instance is registered.
      instance.registerMBean((ManagedResource) obj);
    } catch (ClassNotFoundException e) {
      logger.warn("Unexpected ClassNotFoundException", e);
      message = e.toString();
    } catch (InstantiationException e) {
      logger.warn("Unexpected InstantiationException", e);
      message = e.toString();
    } catch (IllegalAccessException e) {
      logger.warn("Unexpected IllegalAccessException", e);
      message = e.toString();
    } catch (Exception e) {
      logger.warn("Unexpected Exception", e);
      message = e.toString();
    }

    return message;
  }

  /**
   * MBean definition of this MBean.
   */
  protected String getParameters() {
    // Combined with the domain from ManagedResource, this gives
    // oracle.ouaf.performance:type=Performance,name=PerformanceMBeanController.
    return "type=Performance,name=PerformanceMBeanController";
  }
}
