/*
 * Starts and stops JMX RMI connector servers that expose the MBean server owned by
 * PerformanceManagementRegistrar, so remote clients can reach the MBeans registered there.
 * startConnector turns the caller's URL into an RMI service URL and can attach password and access
 * file settings. It then starts the server and only afterwards records it under the caller's
 * original URL string. stopConnector and stopAllConnectors find servers by that same string, stop
 * any that are still active and drop them from the map, which lives in one lazily created
 * instance.
 */
package com.norritec.ejb.service.management;

import com.norritec.shared.environ.ApplicationProperties;
import com.norritec.shared.logging.Logger;
import com.norritec.shared.logging.LoggerFactory;

import java.io.IOException;
import java.net.MalformedURLException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.management.MBeanServer;
import javax.management.remote.JMXConnectorServer;
import javax.management.remote.JMXConnectorServerFactory;
import javax.management.remote.JMXServiceURL;

public final class JMXConnectorServerContainer {

  /**
   * Logger object for the class.
   */
  private static final Logger logger = LoggerFactory.getLogger(JMXConnectorServerContainer.class);

  /**
   * The instance of the JMXConnectorServerContainer
   */
  private static JMXConnectorServerContainer instance;

  /**
   * Keyed by the URL exactly as passed to startConnector, not by the rebuilt service URL, so
   * stopConnector needs the same string; starting twice with one string replaces the earlier
   * entry.
   */
  private Map<String, JMXConnectorServer> jmxConnectorMap;

  /**
   * Default Constructor
   */
  private JMXConnectorServerContainer() {
    super();
    jmxConnectorMap = new HashMap<String, JMXConnectorServer>();
  }

  /**
   * Returns the instance of the JMXConnectorServerContainer
   * @return instance of the JMXConnectorServerContainer
   */
  public static JMXConnectorServerContainer getInstance() {
    if (instance == null) {
      instance = new JMXConnectorServerContainer();
    }
    return instance;
  }

  public void startConnector(String url) throws IOException {
    startConnector(url, false);
  }

  public void startConnector(String url, boolean authenticate) throws IOException {

    MBeanServer mBeanServer = PerformanceManagementRegistrar.getInstance().getMBeanServer();
    JMXServiceURL jmxServiceURL = getJMXServiceUrl(url);
    JMXConnectorServer connectorServer = null;
    if (authenticate) {
      // Each path is the SPLEBASE property, the platform separator and the configured file name,
      // e.g. base /opt/app and name etc/jmx.pwd give /opt/app/etc/jmx.pwd on Unix.
      String pwdFile = ApplicationProperties.getNullableProperty("spl.runtime.environ.SPLEBASE")
          + System.getProperty("file.separator")
          + ApplicationProperties.getNullableProperty("jmx.remote.x.password.file");
      String accFile = ApplicationProperties.getNullableProperty("spl.runtime.environ.SPLEBASE")
          + System.getProperty("file.separator")
          + ApplicationProperties.getNullableProperty("jmx.remote.x.access.file");
      logger.info("Using the Password file [" + pwdFile + "] and Access file [" + accFile + "] for JMX.");
      Map<String, String> env = new HashMap<String, String>();
      env.put("jmx.remote.x.password.file", pwdFile);
      env.put("jmx.remote.x.access.file", accFile);
      // Rebind lets the connector replace an existing JNDI entry of the same name instead of
      // failing.
      env.put("jmx.remote.jndi.rebind", "true");
      env.put("jmx.remote.x.login.config", "jmxrealm");

      connectorServer = JMXConnectorServerFactory.newJMXConnectorServer(jmxServiceURL, env,
          mBeanServer);
    } else {
      connectorServer = JMXConnectorServerFactory.newJMXConnectorServer(jmxServiceURL, null,
          mBeanServer);
    }

    // The server is recorded only after start returns, so a failed start throws IOException and
    // leaves the map unchanged.
    connectorServer.start();
    logger.debug("Started JMX Connector at: " + jmxServiceURL);
    jmxConnectorMap.put(url, connectorServer);

  }

  private JMXServiceURL getJMXServiceUrl(final String url) throws MalformedURLException {
    // Validates the given URL, then rebuilds it from the host, port and path of
    // a "service:jmx:rmi:///jndi/rmi://host:port/path" URL.
    new JMXServiceURL(url);
    String host = null;
    String portString = null;
    String path = null;

    Pattern URL_PATTERN = Pattern.compile("^service:jmx:rmi:\\/\\/\\/jndi\\/rmi:\\/\\/(.*?):(\\d+)\\/(.*)");
    Matcher matcher = URL_PATTERN.matcher(url);
    // The pattern is anchored at the start, so find succeeds at most once; with no match all three
    // parts stay null.
    while (matcher.find()) {
      host = matcher.group(1);
      portString = matcher.group(2);
      path = matcher.group(3);
    }
    if (portString == null) {
      throw new MalformedURLException("Not a service:jmx:rmi:///jndi/rmi://host:port/path URL: " + url);
    }
    final int port = Integer.parseInt(portString);
    final String newPath = "/jndi/rmi://" + host + ":" + port + "/" + path;

    return new JMXServiceURL("rmi", host, port, newPath);
  }

  /**
   * Stops the JMXConnectorServer based on the url that was used to bind the connector.
   * @param url the url used to bind the connector
   * @throws IOException
   */
  public void stopConnector(String url) throws IOException {
    if (jmxConnectorMap.containsKey(url)) {
      JMXConnectorServer server = jmxConnectorMap.get(url);
      // An inactive server is not stopped but is still removed from the map.
      if (server.isActive()) {
        server.stop();
      }
      jmxConnectorMap.remove(url);
    } else {
      logger.warn("Couldn't not stop Connector at url:" + url + ".  Unknown URL");
    }
  }

  /**
   * Stops all of the connectors
   */
  public void stopAllConnectors() {
    Set<String> urls = this.jmxConnectorMap.keySet();
    Iterator<String> iter = urls.iterator();
    while (iter.hasNext()) {
      String url = iter.next();
      try {
        JMXConnectorServer connector = this.jmxConnectorMap.get(url);
        if (connector.isActive()) {
          connector.stop();
        }
      } catch (IOException ex) {
        logger.error("Couldn't stop connector at:" + url + "..." + ex);
      }
    }
    // Clearing after the loop rather than removing inside it keeps the key set iterator valid, and
    // every entry is dropped even when its stop failed.
    this.jmxConnectorMap.clear();
  }

  /**
   * Returns all of the JMX connector url's bound to the JMX connector server
   * @return JMX connector url's bound to the JMX connector server
   */
  public Set<String> getConnectorURLs() {
    // The key set is a live view of the map, so it changes with later starts and stops.
    return this.jmxConnectorMap.keySet();
  }

}
