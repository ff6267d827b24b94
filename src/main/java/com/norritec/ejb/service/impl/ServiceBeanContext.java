package com.norritec.ejb.service.impl;

import com.oracle.jmx.restserver.HttpServerMain;
import com.oracle.jmx.restserver.JMXProxyServiceHttpHandler;
import com.oracle.jmx.restserver.JsonInputHandler;
import com.oracle.jmx.restserver.dtos.OUAFServiceBeanDO;
import com.norritec.base.api.globalContext.GlobalContextHelper;
import com.norritec.base.domain.oem.OEMTargetEntryHelper;
import com.norritec.base.domain.oem.OEMTargetsBean;
import com.norritec.base.support.cobol.host.RmiHelper;
import com.norritec.base.support.context.ApplicationContext;
import com.norritec.base.support.context.ContextFactory;
import com.norritec.base.support.context.ContextHolder;
import com.norritec.base.support.context.ServiceCacheFlusher;
import com.norritec.base.support.grid.node.OnlineGridNode;
import com.norritec.base.support.scripting.groovy.CompileGroovyScriptsHelper;
import com.norritec.ejb.service.management.JMXConnectorServerContainer;
import com.norritec.ejb.service.management.MBeanRegistrar;
import com.norritec.ejb.service.management.PerformanceManagementRegistrar;
import com.norritec.ejb.service.management.ProbeTransaction;
import com.norritec.shared.common.Cryptography;
import com.norritec.shared.common.LoggedException;
import com.norritec.shared.common.cache.CacheFlushManager;
import com.norritec.shared.context.ApplicationMode;
import com.norritec.shared.context.ApplicationRunMode;
import com.norritec.shared.context.L2CacheMode;
import com.norritec.shared.environ.ApplicationProperties;
import com.norritec.shared.logging.Logger;
import com.norritec.shared.logging.LoggerFactory;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.util.Arrays;
import java.util.Locale;

/**
 * The runtime context holder for this application.
 * 
 */
public class ServiceBeanContext {

  private static final Logger logger = LoggerFactory.getLogger(ServiceBeanContext.class);

  /**
   * By default we set L2 cache mode for the web to <code>OFF</code>.
   */
  private static final L2CacheMode DEFAULT_WEB_L2_CACHE_MODE = L2CacheMode.OFF;
  private static HttpServerMain httpServerMain;
  
  /**
   * When the class is loaded we initialize the context.
   */
  static {
    // This runs once, when the class is first used. If anything here throws, the class fails to
    // initialize and every later use of it fails too.
    initialize();
  }
  
  /**
   * Hit this method to indicate to the VM this class in question should be loaded. Calls
   * the static initialization block above.
   */
  public static void touch() {
    // call nothing
  }
  
  /**
   * Initialize the context for this service.
   */
  private static void initialize() {
    
    // This must come first because it sets the run mode, the property directory and logging that
    // every later step relies on. It also runs before the start timer, because the timer uses the
    // logger.
    initializeApplicationMode();
    long start = logger.infoStart("Initializing Service Bean");
    
    // This only warns. Startup continues with any encoding.
    validatePlatformEncoding();

    initializeApplicationContext();
    
    // Compile Groovy scripts in a new thread
    CompileGroovyScriptsHelper.compileScriptsUsingNewThread ( 
        true);
    // initialize all platform caches, global contexts impls, etc.
    GlobalContextHelper.initialize();
    
    // Initialize all MBeans.
    MBeanRegistrar.initializeAndRegisterAllBeans();

    // Start a local RMI registry if configured
    startRMIRegistry();
    // This must be assigned before initializeJMXConnectors starts the thread that uses it.
    // release() also calls stopServer on it.
    httpServerMain = new HttpServerMain();
    
    // Starts the JMX connectors, and the Http server in a separate thread
    initializeJMXConnectors();
    
    // The grid node starts only when configured. release() shuts it down only if it was started.
    if (OnlineGridNode.shouldBootGridNode()){
      OnlineGridNode.startup();
    }
    
    OEMTargetEntryHelper.addEntry(null, "oracle_ouaf_service", null);
    
    PerformanceManagementRegistrar mBeanRegistrar = PerformanceManagementRegistrar.getInstance();
    
    mBeanRegistrar.registerMBean(new OEMTargetsBean());
    mBeanRegistrar.registerMBean(new ProbeTransaction());

    // The cache flush listener starts last and is the first thing release() stops.
    CacheFlushManager.startListener(new ServiceCacheFlusher());
        
    logger.infoTime("Done initializing ServiceBean", start);
  }

  /*
   * Initialize the application mode
   */
  private static void initializeApplicationMode() {
    ApplicationMode.setRunMode(ApplicationRunMode.EJB);
    ApplicationProperties.setOverridePropsDir("etc/conf/service");
    ApplicationProperties.setExpectedPropertyFileUsage(ApplicationProperties.PropertyFileUsage.SERVICE);
    LoggerFactory.overrideLog4JProperties();

    boolean isDevelopment = ApplicationProperties.getNullableBooleanProperty("spl.runtime.options.isDevelopmentMode");
    ApplicationMode.isDevelopment(isDevelopment);

    L2CacheMode mode = computeEffectiveL2CacheMode();
    ApplicationMode.setL2CacheMode(mode);
  }

  /**
   * Figuring out what the appropriate L2 cache mode is for the ejb
   */
  private static L2CacheMode computeEffectiveL2CacheMode() {

    L2CacheMode effectiveCacheMode;
    String cacheMode = ApplicationProperties.getNullableProperty("spl.runtime.web.L2CacheMode");
    if (cacheMode == null) {
      // no cache mode specified, so use default mode
      effectiveCacheMode = DEFAULT_WEB_L2_CACHE_MODE;
    } else {
      // Locale.ENGLISH keeps the upper-casing independent of the default locale, so "off" becomes
      // "OFF" everywhere. Then valueOf needs an exact constant name.
      String myCacheMode = cacheMode.toUpperCase(Locale.ENGLISH);
      try {
        effectiveCacheMode = L2CacheMode.valueOf(myCacheMode);
      } catch (IllegalArgumentException e) {
        logger.error("Unknown value for application property spl.runtime.web.L2CacheMode: "
            + cacheMode + ", allowed values are " + Arrays.toString(L2CacheMode.values()));
        // An unknown or empty value is logged and falls back to OFF rather than failing startup.
        effectiveCacheMode = DEFAULT_WEB_L2_CACHE_MODE;
      }
    }
    return effectiveCacheMode;
  }

  /**
   * Log a warning if the platform default encoding is set to ASCII.
   * Without UTF8 we will not be able to handle extended or unicode characters.
   */
  private static void validatePlatformEncoding() {
    String defaultEncoding = System.getProperty("file.encoding");
    // Only this exact encoding name triggers the warning. Every other encoding passes silently.
    if ("ISO646-US".equals(defaultEncoding)) {
      logger.warn("Platform default encoding is " + defaultEncoding
          + " (ASCII).  "
          + "The system will not be able to handle extended or unicode characters.");
    }
  }
  
  /**
   * Release resources when shutting down
   */
  public static void release() {
    // Shutdown runs roughly in reverse of startup: the flush listener and grid node first, then
    // the connectors and HTTP server, then the application context. If the connector step throws,
    // the application context is not shut down.
    CacheFlushManager.stopListener();

    OnlineGridNode.shutdownIfStarted();

    logger.info("Shutting Down the JMX Connectors...");
    try {
      JMXConnectorServerContainer.getInstance().stopAllConnectors();
      httpServerMain.stopServer();
      logger.info("JMX Connectors shutdown successfully");
    } catch (Throwable e) {
      throw LoggedException.wrap(logger, "Exception shutting down JMX Connectors", e);
    }

    logger.info("Shutting Down the Application Context...");
    try {
      ApplicationContext applicationContext = ContextHolder.getContext();
      // This skips when no context exists or it is already inactive.
      if ((applicationContext != null) && (applicationContext.isActive())) {
        applicationContext.shutdown();
      }
      logger.info("Application Context shutdown successfully");
    } catch (Throwable e) {
      throw LoggedException.wrap(logger, "Exception shutting down SPL Application Context", e);
    }
  }
  
  /**
   * Initializes the context
   */
  private static void initializeApplicationContext() {
    
    ContextFactory factory = new ContextFactory();
    factory.createDefaultContext();
  }
  
  /**
   * Starts RMI Server
   */
  private static void startRMIRegistry() {

    // Start a local java RMI registry.
    String rmiPortStr = ApplicationProperties.getNullableProperty("spl.runtime.management.rmi.port");
    // No property means no registry. A non-numeric port or a connect failure is only logged, and
    // startup continues.
    if (rmiPortStr != null) {
      try {
        logger.info("Starting RMI Registry at port:" + rmiPortStr);

        RmiHelper.connectToRegistry(Integer.parseInt(rmiPortStr), true);

      } catch (Exception e) {
        logger.error("Error attempting to start local RMI Registry: " + e);
      }
    }
  }

  /**
   * Invokes the JMX Connector Server to start
   */
  private static void initializeJMXConnectors() {
    String[] jmxConnectorURLs = ApplicationProperties.getJMXConnectorURLs();
    // Each URL is tried on its own. An IOException on one is logged and the loop moves to the
    // next. Other exceptions propagate out of initialize.
    for (int i = 0; i < jmxConnectorURLs.length; i++) {
      try {
        logger.info("Attempting to Start JMX Connector at URL:" + jmxConnectorURLs[i]);
        JMXConnectorServerContainer.getInstance().startConnector(jmxConnectorURLs[i], true);

      } catch (IOException ex) {
        logger.error("Couldn't start JMX Connector using URL: " + jmxConnectorURLs[i] + "..." + ex);
      }
    }
    // This code below will start the REST in a separate thread
    
    Runnable initHttpServer = () ->  initializeHttpServer();
    // On its own thread the HTTP server does not hold up initialize, and any failure inside it
    // never reaches initialize.
    Thread threadHttpServer = new Thread(initHttpServer);
    threadHttpServer.start();
  }
  
  /**
   * Configures and starts the http server for OEM REST communication,
   * if enabled by the feature flag.
   */
  private static void initializeHttpServer() {
    logger.info(" *** Tried to start http server : for OEM Rest communication ***");
    
    String flag = ApplicationProperties.getNullableProperty("oracle.ouaf.jmx.rest.service.flag");
    String host;
    String port;
    String context;
    String sslFlagVal;
    new JsonInputHandler(null);
    new OUAFServiceBeanDO();
        
    // Boolean.valueOf returns true only for "true", ignoring case. A missing property is null and
    // gives false, so the server stays off.
    if(Boolean.valueOf(flag)) {
      host = ApplicationProperties.getNullableProperty("oracle.ouaf.jmx.rest.service.host");
      port = ApplicationProperties.getNullableProperty("oracle.ouaf.jmx.rest.port.service");
      context = ApplicationProperties.getNullableProperty("oracle.ouaf.jmx.rest.context");
      sslFlagVal = ApplicationProperties.getNullableProperty("oracle.ouaf.jmx.httpssl.flag");
      // SSL settings, used when sslFlagVal enables https
     
      String jmx_HttpSSL_Keystore_File_Path = ApplicationProperties.getNullableProperty("oracle.ouaf.jmx.httpssl.keystore.file.path");
      String jmx_HttpSSL_Keystore_TYPE = ApplicationProperties.getNullableProperty("oracle.ouaf.jmx.httpssl.keystore.type");
      // The passphrases are passed through decryptIfNeeded. The paths and store types are passed
      // as read, and any of them may be null.
      String jmx_HttpSSL_Keystore_Passphrase= Cryptography.decryptIfNeeded(ApplicationProperties.getNullableProperty("oracle.ouaf.jmx.httpssl.keystore.passphrase"));
      String jmx_HttpSSL_Keypair_Passphrase= Cryptography.decryptIfNeeded(ApplicationProperties.getNullableProperty("oracle.ouaf.jmx.httpssl.keypair.passphrase"));
      String jmx_HttpSSL_Truststore_File_Path = ApplicationProperties.getNullableProperty("oracle.ouaf.jmx.httpssl.truststore.filepath");
      String jmx_HttpSSL_Truststore_TYPE = ApplicationProperties.getNullableProperty("oracle.ouaf.jmx.httpssl.truststore.type");
      String jmx_HttpSSL_Truststore_Passphrase= Cryptography.decryptIfNeeded(ApplicationProperties.getNullableProperty("oracle.ouaf.jmx.httpssl.truststore.passphrase"));
 
      // add the required handler context here
      HttpHandler httpHandler = new JMXProxyServiceHttpHandler();
      // On failure the server stays down and the rest of the service keeps running.
      try {
          // Start the HTTP or HTTPS server based on sslFlagVal
          httpServerMain.callHttpServer(host, port, context, sslFlagVal, jmx_HttpSSL_Keystore_File_Path, jmx_HttpSSL_Keystore_Passphrase, jmx_HttpSSL_Keystore_TYPE,
        		  jmx_HttpSSL_Keypair_Passphrase, jmx_HttpSSL_Truststore_File_Path, jmx_HttpSSL_Truststore_Passphrase, jmx_HttpSSL_Truststore_TYPE,  httpHandler);
          logger.info(" *** Started the Http Server in port : "+port+" for OEM Rest communication ***");
        } catch (Exception e) {
          // Log and move on; the server is not up in this case
          logger.error("Couldn't start Http Server for OEM Rest communication", e);
        }
    } else {
      logger.info("Http Server need not to start");
    }  
  } 
}
