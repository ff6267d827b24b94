package com.norritec.ejb.service.management;

import com.norritec.base.support.management.util.OUAFManagementBean;
import com.norritec.shared.context.ApplicationMode;
import com.norritec.shared.context.ApplicationRunMode;
import com.norritec.shared.environ.ApplicationProperties;
import com.norritec.shared.logging.Logger;
import com.norritec.shared.logging.LoggerFactory;

import java.util.Map;

/**
 * 
 * This is as simple Registrar class used to register the MBeans for WEBAPP/SERVER/BATCH
 * Application modes.
 * 
 *
 */
public final class MBeanRegistrar {

  private static Logger logger = LoggerFactory.getLogger(MBeanRegistrar.class);
  
  /* class name of the master MBean. */
  private static final String MASTER_MBEAN = "com.norritec.ejb.service.management.PerformanceMBeanController";

  private static String appMode;
  
  private static ApplicationRunMode runMode;

  /**
   * This method will register the MasterMBeans and ApplicationMBeans.The user will see
   * the registration only if the Log level is INFO or more.
   * 
   */
  public static void initializeAndRegisterAllBeans() {

    //By default the application mode is WEBAPP, unless a run mode is set.
    appMode = ApplicationRunMode.WEB_APP.toString();
    
    runMode = ApplicationMode.getRunMode();
    if (runMode != null) {
      appMode = runMode.toString();
    }
    logger.info("Registering the MBeans for the Application Mode : " + appMode);

    try {
      if (isMasterMBeanRegistered()) {
        registerApplicationMBeans();
      }
    } catch (Exception e) {
      logger.warn("Registering MasterMBeans and ApplicationsMBeans is not successful", e);
    }
  }

  /**
   * This method will register the enabled ApplicationMBeans declared in the application properties.
   * 
   * @throws Exception
   */
  private static void registerApplicationMBeans() throws Exception {
    long start = logger.infoStart("Registering Application MBeans");
    PerformanceManagementRegistrar mBeanRegistrar = PerformanceManagementRegistrar.getInstance();

    Map<String, String> applicationMBeans = ApplicationProperties.getDeclaredMBeans();

    boolean result = true;
    for (String mBeanClass : applicationMBeans.keySet()) {
      if (applicationMBeans.get(mBeanClass).equalsIgnoreCase("enabled")) {
        result = privateRegisterMBean(mBeanRegistrar, mBeanClass);
        if (result) {
          logger.info("Successfully Registered MBean " + mBeanClass);
        } else {
          logger.info("Could not register MBean " + mBeanClass);
        }
      } else {
        logger.info("Skipped to register the DISABLED MBean " + mBeanClass);
      }
    }
    logger.infoTime(applicationMBeans.size() + " MBeans registration", start);
  }

  /**
   * This method will register the Master controller MBean(which is PerformanceMBeanController here).
   * This master MBean will be used to enable/disable the Application MBeans.
   * 
   * @return true for successful registration and false for unsuccessful registration. 
   * 
   * @throws Exception
   */
  private static boolean isMasterMBeanRegistered() throws Exception {
    PerformanceManagementRegistrar mBeanRegistrar = PerformanceManagementRegistrar.getInstance();
    long start = logger.infoStart("Registering Master MBean");
    boolean result = privateRegisterMBean(mBeanRegistrar, MASTER_MBEAN);
    if (result) {
      logger.info("Successfully Registered Master MBean " + MASTER_MBEAN);
    } else {
      logger.info("Could not register Master MBean " + MASTER_MBEAN);
    }
    logger.infoTime("Master MBean registration...", start);
    return result;
  }

  /**
   * Registers the MBean once the MBeanRegistrar instance, and classpath for the MBean are provided. 
   * 
   * @param mBeanRegistrar a single instance of the PerformanceManagementRegistrar class   
   * @param mBean classPath of the MBean
   * @return true for successful registration and false for unsuccessful registration.
   */
  private static synchronized boolean privateRegisterMBean(PerformanceManagementRegistrar mBeanRegistrar,
      String mBean) {
    Class<?> clazz = null;
    Object newInstance = null;
    boolean registrationResult = true;
    try {
      clazz = Class.forName(mBean);
      newInstance = clazz.newInstance();
      OUAFManagementBean annotation = clazz.getAnnotation(OUAFManagementBean.class);
      if (annotation == null) {
        //If the Target Type is not set on MBeans, registration will be done with ALL annotation on MBean.
        logger.warn("The MBean class " + mBean + " does not have a target Type. Will register it with ALL.");
        registrationResult = mBeanRegistrar.registerMBean((ManagedResource) newInstance);
      } else if (annotation.value().toString().equals(appMode)) {
        registrationResult = mBeanRegistrar.registerMBean((ManagedResource) newInstance);
      } else if (annotation.value().toString().equals("ALL")) {
        registrationResult = mBeanRegistrar.registerMBean((ManagedResource) newInstance);
      } else {
        logger.info("Class annotation " + annotation.value() + " and Application Mode " + appMode
            + " are difrent");
        registrationResult = false;
      }
    } catch (ClassNotFoundException e) {
      logger.warn("Unexpected ClassNotFoundException while registering MBeans", e);
      registrationResult = false;
    } catch (InstantiationException e) {
      logger.warn("Unexpected InstantiationException while registering MBeans", e);
      registrationResult = false;
    } catch (IllegalAccessException e) {
      logger.warn("Unexpected IllegalAccessException while registering MBeans", e);
      registrationResult = false;
    } catch (Exception e) {
      logger.warn("Unexpected Exception while registering MBeans", e);
      registrationResult = false;
    }

    return registrationResult;
  }

}
