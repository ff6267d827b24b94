package com.norritec.ejb.service.impl;

import com.norritec.base.common.ClassUtils;
import com.norritec.base.support.context.ContextHolder;
import com.norritec.shared.common.LoggedException;
import com.norritec.shared.logging.Logger;
import com.norritec.shared.logging.LoggerFactory;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.HashSet;
import java.util.Set;

/**
 * This class keeps track of system readable services. System readable services are service calls
 * that can be called without passing a user credential. The list of such service calls is
 * maintained in a configuration file.
 * 
 */
final class SystemReadableServices {

  private static final Logger logger = LoggerFactory.getLogger(SystemReadableServices.class);

  /**
   * The set is built once when the class initializes. It needs the application context to exist
   * already. File changes take effect only after a restart, and a read failure makes the class
   * unusable.
   */
  private static final Set<String> SERVICES_EXEMPT_FROM_SECURITY_CHECKING = //
  buildSystemReadableServicesFromFiles();

  private SystemReadableServices() {
    // Do not instantiate.
  }

  /**
   * Returns true if the service name has been configured to be read without doing security checks.
   * 
   */
  public static boolean isReadableWithoutSecurity(String serviceName) {
    // The match is exact and case-sensitive. Null is never added, so a null name returns false.
    return SERVICES_EXEMPT_FROM_SECURITY_CHECKING.contains(serviceName);
  }

  /**
   * Reads the list of system readable services from configuration files.
   */
  private static Set<String> buildSystemReadableServicesFromFiles() {

    logger.info("Reading list of system readable classes.");

    Set<String> set = new HashSet<String>();
    // This is the union over all applications; a name listed by several of them is stored once.
    for (String eachAppPackage : ContextHolder.getContext().getApplicationNames()) {
      addSystemReadableServices(set, eachAppPackage);
    }
    return set;
  }

  /**
   * Read the systemReadableServices.txt from the classpath of the specified application.
   * 
   * @param set
   *          The set of readable services to be appended to.
   * 
   * @param eachAppPackage
   *          Application package name to read from.
   */
  private static void addSystemReadableServices(Set<String> set, String eachAppPackage) {
    String path = "com/norritec/" + eachAppPackage + "/systemReadableServices.txt";
    logger.debug("Checking for file " + path);

    InputStream in = null;
    BufferedReader br = null;

    try {
      ClassLoader loader = ClassUtils.getClassLoader();
      in = loader.getResourceAsStream(path);
      // A missing file is not an error; that application contributes no names.
      if (in == null) {
        return;
      }

      logger.debug("Reading configuration file " + path);
      // The file is read as UTF-8 whatever the platform encoding.
      br = new BufferedReader(new InputStreamReader(in, "UTF-8"));

      String line;
      while ((line = br.readLine()) != null) {
        String serviceName = line.trim();
        // Each non-blank line, trimmed, is one name: "  ServiceX " adds "ServiceX". There is no
        // comment syntax, so every non-blank line counts.
        if (serviceName.length() > 0) {
          set.add(serviceName);
        }
      }

    } catch (Exception e) {
      throw LoggedException.wrap(logger,
          "Unable to read systemReadableServices.txt file from classpath location: " + path, e);
    } finally {
      try {
        if (br != null) {
          br.close();
        }
        if (in != null) {
          in.close();
        }
      } catch (Exception e) {
        // A close failure is only logged and does not discard the names already read.
        logger.error("Unable to close classpath resource: " + path);
      }
    }

  }
}
