package com.norritec.ejb.service.management;

import com.norritec.shared.logging.Logger;
import com.norritec.shared.logging.LoggerFactory;

import javax.management.MBeanServer;
import javax.management.MBeanServerFactory;
import javax.management.MalformedObjectNameException;
import javax.management.ObjectName;

/**
 * Singleton class for managing Registrations of MBeans.
 * 
 */
public final class PerformanceManagementRegistrar {

  private static PerformanceManagementRegistrar instance;

  private static final Logger logger = LoggerFactory.getLogger(PerformanceManagementRegistrar.class);

  private MBeanServer mBeanServer;

  private PerformanceManagementRegistrar() {

    this.mBeanServer = MBeanServerFactory.createMBeanServer("ManagementRegistrar");
  }

  /**
   * Returns the single instance of the registrar, creating it on first use.
   * @return the registrar instance
   */
  public static PerformanceManagementRegistrar getInstance() {
    if (instance == null) {
      instance = new PerformanceManagementRegistrar();
    }
    return instance;
  }

  /**
   * Registers the MBean in the MBeanServer.
   * @param resource the MBean to register
   * @return true if the registration succeeded otherwise false.
   */
  public boolean registerMBean(ManagedResource resource) {
    ObjectName objName = null;
    boolean retVal = true;
    try {
      objName = resource.getObjectName();
    } catch (MalformedObjectNameException ex) {
      logger.error("Unable to create ObjectName to register MBean.  Malformed ObjectName.", ex);
      retVal = false;
    }

    if (objName != null) {
      try {

        mBeanServer.registerMBean(resource, objName);
        logger.info("Registered MBean " + resource.getClass() + " with Object Name : " + objName);
      } catch (Exception ex) {
        logger.error("Unable to register MBean:" + objName.getCanonicalName() + " due to " + ex);
        retVal = false;
      }
    }

    return retVal;
  }

  /**
   * Unregisters the MBean from the MBeanServer.
   * @param resource the MBean to unregister
   * @return true if the unregistration succeeded otherwise false.
   */
  public boolean unregisterMBean(ManagedResource resource) {
    ObjectName objName = null;
    boolean retVal = true;

    try {
      objName = resource.getObjectName();
    } catch (MalformedObjectNameException ex) {
      logger.error("Unable to create ObjectName to unregister MBean.  Malformed ObjectName.", ex);
      retVal = false;
    }

    if (objName != null) {
      try {
        mBeanServer.unregisterMBean(objName);
        logger.info("Un-Registered MBean " + resource.getClass() + " with Object Name : " + objName);
      } catch (Exception ex) {
        logger.error("Unable to unregister MBean: " + objName.getCanonicalName() + " " + ex);
        retVal = false;
      }
    }
    return retVal;
  }

  /**
   * Check if the MBean is registered in the MBeanServer
   * @param resource Object Name to lookup.
   * @return true if the MBean is registered otherwise false.
   */
  public boolean isRegistered(ManagedResource resource) {
    boolean retVal = false;

    try {
      retVal = this.mBeanServer.isRegistered(resource.getObjectName());
    } catch (MalformedObjectNameException ex) {
      logger.error("ObjectName for MBean is Malformed");
    }

    return retVal;
  }
  
  /**
   * Returns the MBeanServer used for the registrations.
   * @return the MBeanServer
   */
  public MBeanServer getMBeanServer() {
    return this.mBeanServer;
  }
  
  /**
   * Check if the PMBean is registered in the MBeanServer
   * @return true if the MBean is registered otherwise false.
   */
  public static boolean isPMBeanRegistered() {
      boolean isRegistered = false;
      try {
          isRegistered = getInstance().getMBeanServer().isRegistered(PerformanceStatistics.getInstance().getObjectName());
      } catch(MalformedObjectNameException e) {
          logger.error("Performance MBean Not Registered",e);
      }
      catch(NullPointerException e) {
          logger.error("Performance MBean Not Registered",e);
      }
      return isRegistered;
  }
  
}
