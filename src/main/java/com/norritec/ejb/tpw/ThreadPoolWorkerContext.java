package com.norritec.ejb.tpw;

import com.norritec.base.api.batch.ThreadPoolWorker;
import com.norritec.base.support.batch.management.cluster.JMXConnectorHelper;
import com.norritec.base.support.cobol.host.RmiHelper;
import com.norritec.base.support.context.ApplicationContext;
import com.norritec.base.support.context.ContextFactory;
import com.norritec.base.support.context.TPWCacheFlusher;
import com.norritec.base.support.grid.node.OnlineGridNode;
import com.norritec.ejb.service.management.JMXConnectorServerContainer;
import com.norritec.shared.common.LoggedException;
import com.norritec.shared.common.cache.CacheFlushManager;
import com.norritec.shared.context.ApplicationMode;
import com.norritec.shared.context.ApplicationRunMode;
import com.norritec.shared.context.L2CacheMode;
import com.norritec.shared.environ.ApplicationProperties;
import com.norritec.shared.logging.Logger;
import com.norritec.shared.logging.LoggerFactory;

import java.io.IOException;
import java.util.Arrays;
import java.util.Locale;

/**
 * {@link ThreadPoolWorkerContext} starts and holds the {@link ThreadPoolWorker} as well as an instance of the {@link ApplicationContext}
 */
public final class ThreadPoolWorkerContext {

  private static final Logger logger = LoggerFactory.getLogger(ThreadPoolWorkerContext.class);

  // Use the default when the Batch L2 cache mode is unset
  private static final L2CacheMode DEFAULT_BATCH_L2_CACHE_MODE = L2CacheMode.READ_ONLY;

  // take files from this directory
  private static final String OVERRIDE_PROPS_DIR = "etc/conf/tpw";

  private final ThreadPoolWorker tpw;
  private final ApplicationContext appContext;

  public ThreadPoolWorkerContext (String[] tpwArgs) {

    // The run mode is set before the worker is created, and set again once the worker has
    // initialized.
    ApplicationMode.setRunMode(ApplicationRunMode.WL_TPW);
    tpw = new ThreadPoolWorker(tpwArgs);

    tpw.setWeblogicOverridePropsDir(OVERRIDE_PROPS_DIR);
    boolean isInitialized = tpw.initialize();
    if (!isInitialized) {
      // A failed initialize aborts construction, so the bean keeps no context and skips its
      // shutdown.
      throw LoggedException.raised(logger,
          "TPW could not initialize - options not valid for Weblogic instance");
    }

    initializeApplicationMode();

    validatePlatformEncoding();

    // Created only after the application mode and L2 cache mode are set.
    appContext = new ContextFactory().createDefaultContext();

    startRMIRegistry();
    initializeJMXConnectors();

    // see if we are a grid node and start if necessary
    OnlineGridNode.startup();

    // listen for cache flush requests
    CacheFlushManager.startListener(new TPWCacheFlusher());

  }

  private void initializeApplicationMode () {
    ApplicationMode.setRunMode(ApplicationRunMode.WL_TPW);
    // The override directory and expected file usage are set before any property is read below.
    ApplicationProperties.setOverridePropsDir(OVERRIDE_PROPS_DIR);
    ApplicationProperties.setExpectedPropertyFileUsage(ApplicationProperties.PropertyFileUsage.TPW);
    LoggerFactory.overrideLog4JProperties();
    boolean isDevelopment = ApplicationProperties
        .getNullableBooleanProperty("spl.runtime.options.isDevelopmentMode");
    ApplicationMode.isDevelopment(isDevelopment);
    L2CacheMode mode = computeEffectiveL2CacheMode();
    ApplicationMode.setL2CacheMode(mode);

  }

  /**
   * Compute the effective second-level cache mode for batch, consulting the application property
   * spl.runtime.batch.L2CacheMode. When the property exists but has a bogus value, return the
   * default value.
   * 
   * @return a non-null L2CacheMode
   */
  private L2CacheMode computeEffectiveL2CacheMode () {
    final String cacheMode = ApplicationProperties.getNullableProperty("spl.runtime.batch.L2CacheMode");
    if (cacheMode == null) {
      return DEFAULT_BATCH_L2_CACHE_MODE;
    }
    // Locale.ENGLISH keeps case mapping independent of the default locale; "read_only" becomes
    // READ_ONLY.
    final String myCacheMode = cacheMode.toUpperCase(Locale.ENGLISH);
    try {
      return L2CacheMode.valueOf(myCacheMode);
    } catch (final IllegalArgumentException e) {
      logger.error("Unknown value for application property spl.runtime.batch.L2CacheMode: "
          + cacheMode + ", allowed values are " + Arrays.toString(L2CacheMode.values())
          + ". Defaulting to " + DEFAULT_BATCH_L2_CACHE_MODE);
      return DEFAULT_BATCH_L2_CACHE_MODE;
    }
  }

  private void validatePlatformEncoding () {
    // validate system platform encoding type if 7-bit ASCII - can't parse extended characters
    final String defaultEncoding = System.getProperty("file.encoding");
    // Only this exact encoding name triggers the warning, and it does not stop startup.
    if ("ISO646-US".equals(defaultEncoding)) {
      logger.warn("Platform default encoding is ISO646-US (ASCII).  The system will not be able to handle extended or unicode characters.");
    }

  }

  // starts an RMI registry if appropriate properties set.
  private void startRMIRegistry () {
    String rmiPortStr = ApplicationProperties
        .getNullableProperty("spl.runtime.management.rmi.port");
    if (rmiPortStr != null) {
      try {
        logger.info("Starting RMI Registry at port:" + rmiPortStr);
        // A non-numeric port throws NumberFormatException, which is caught here, so a bad port is
        // logged and startup continues.
        RmiHelper.connectToRegistry(Integer.parseInt(rmiPortStr), true);
      } catch (Exception e) {
        logger.error("Error attempting to start local RMI Registry: " + e);
      }
    }
  }

  private void initializeJMXConnectors () {
    boolean authenticate = JMXConnectorHelper.isSecuritySet();

    String[] jmxConnectorURLs = ApplicationProperties.getJMXConnectorURLs();
    // Each URL is tried on its own; an IOException on one is logged and the rest are still tried.
    for (int i = 0; i < jmxConnectorURLs.length; i++) {
      try {
        logger.info("Attempting to Start JMX Connector at URL:" + jmxConnectorURLs[i]);
        JMXConnectorServerContainer.getInstance().startConnector(jmxConnectorURLs[i],
            authenticate);
      } catch (IOException ex) {
        logger.error("Couldn't start JMX Connector using URL: " + jmxConnectorURLs[i] + "..." + ex);
      }
    }

  }

  /**
   * Called by the EJB to shutdown
   */
  void shutdown () {
    // Teardown runs in reverse of startup: grid node, then application context, then the worker
    // created first.
    OnlineGridNode.shutdownIfStarted();
    appContext.shutdown();
    tpw.shutdown();
  }

}
