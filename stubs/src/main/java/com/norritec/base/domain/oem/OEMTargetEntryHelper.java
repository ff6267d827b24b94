// Stand-in for the framework's OEM target helper (the framework can't be had): reads the
// environment's <SPLEBASE>/etc/ENVIRON.INI (a system property of the same name wins over a line of
// the file) and records the monitoring targets this process offers.
package com.norritec.base.domain.oem;

import com.norritec.shared.environ.ApplicationProperties;
import com.norritec.shared.logging.Logger;
import com.norritec.shared.logging.LoggerFactory;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;
import java.util.Properties;
import java.util.concurrent.CopyOnWriteArrayList;

public class OEMTargetEntryHelper {

  private static final Logger logger = LoggerFactory.getLogger(OEMTargetEntryHelper.class);

  private static final List<String> entries = new CopyOnWriteArrayList<String>();

  /** The ENVIRON.INI of splebase (the settings' SPLEBASE when null); null when it can't be read. */
  public static Properties getEnvironIniProperties(String splebase) {
    File file = new File(splebase == null ? ApplicationProperties.getSplebase() : splebase, "etc/ENVIRON.INI");
    Properties props = new Properties();
    try (InputStream in = new FileInputStream(file)) {
      props.load(in);
    } catch (IOException e) {
      logger.error("Cannot read " + file + ": " + e);
      return null;
    }
    for (String name : props.stringPropertyNames()) {
      props.setProperty(name, System.getProperty(name, props.getProperty(name)));
    }
    return props;
  }

  public static void addEntry(String splebase, String targetType, String targetName) {
    String entry = targetType + " " + (targetName == null ? "" : targetName + " ")
        + (splebase == null ? ApplicationProperties.getSplebase() : splebase);
    entries.add(entry);
    logger.info("Added OEM target " + entry);
  }

  static String[] getEntries() {
    return entries.toArray(new String[0]);
  }
}
