/*
 * Startup singleton that, at deployment, checks whether the service bean class can be loaded and
 * only if it cannot builds a ThreadPoolWorkerContext from arguments gathered out of system
 * properties. At teardown it shuts that context down if one was created.
 */
package com.norritec.ejb.tpw;

import com.norritec.shared.logging.Logger;
import com.norritec.shared.logging.LoggerFactory;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;

import javax.annotation.PostConstruct;
import javax.annotation.PreDestroy;
import javax.annotation.security.PermitAll;
import javax.ejb.Singleton;
import javax.ejb.Startup;

@Startup
@Singleton (name="ThreadPoolWorker")
@PermitAll
public class ThreadPoolWorkerBean {

  private static final Logger logger = LoggerFactory.getLogger(ThreadPoolWorkerBean.class);

  private static final boolean STANDALONE;

  static {
    // determine if the Service Bean is available
    boolean serviceBeanExists = true;
    try {
      // Passing false loads the class without initializing it, so the check runs no static code;
      // only ClassNotFoundException marks the deployment standalone.
      Class.forName("com.norritec.ejb.service.impl.ServiceBean", false, ThreadPoolWorkerBean.class.getClassLoader());
    } catch (ClassNotFoundException e) {
      serviceBeanExists = false;
    }
    STANDALONE = !serviceBeanExists;
  }

  private static final String TPW_ARG_PFX = "tpwArg.";
  // context
  private ThreadPoolWorkerContext tpwContext = null;

  public ThreadPoolWorkerBean () {

  }

  @PostConstruct
  public void applicationStartup () {

    if (STANDALONE) {
      logger.info("Initializing ThreadPoolWorker");
      tpwContext = new ThreadPoolWorkerContext(getTPWArgs());
      logger.info("ThreadPoolWorkerBean initialized");
    } else {

      logger.warn(
          "ThreadPoolWorker will not be started as this is not standalone deployment. This is likely a configuration error as Weblogic TPWs cannot be included in the Service Bean EAR");
    }

  }

  // come in on system property with a prefix
  @SuppressWarnings("unchecked")
  private String[] getTPWArgs () {
    List<String> argList = new ArrayList<String>();
    Enumeration<String> propElems = (Enumeration<String>) System.getProperties().propertyNames();
    while (propElems.hasMoreElements()) {
      String propName = propElems.nextElement();
      if (propName.startsWith(TPW_ARG_PFX)) {
        // Example: property tpwArg.threads=4 yields "-threads" then "4", while a blank value adds
        // only the flag; replace swaps every occurrence of the prefix, not just the leading one.
        String opt = propName.replace(TPW_ARG_PFX, "-");
        argList.add(opt);
        String value = System.getProperty(propName, "");
        if (!value.trim().equals("")) {
          argList.add(value);
        }
      }
    }

    return (argList.toArray(new String[] {}));
  }

  @PreDestroy
  public void applicationDestroy () {

    logger.info("Shutdown of ThreadPoolWorker started");
    // tpwContext stays null in a non-standalone deployment, so no shutdown is attempted then.
    if (tpwContext != null) {
      tpwContext.shutdown();
    }
    logger.info("Shutdown of ThreadPoolWorker ended");

  }

}
