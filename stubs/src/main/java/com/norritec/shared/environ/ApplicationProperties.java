// Stand-in for the framework's settings (the framework can't be had): reads spl.properties from
// <SPLEBASE>/<override props dir>; a system property of the same name wins over the file.
package com.norritec.shared.environ;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Properties;

public class ApplicationProperties {

  /** Which program reads the settings. */
  public enum PropertyFileUsage { SERVICE, TPW }

  private static final String MBEAN_PREFIX = "spl.runtime.management.mbean.";

  private static String overridePropsDir = "etc/conf/service";
  private static Properties properties;

  public static void setOverridePropsDir(String dir) {
    overridePropsDir = dir;
    properties = null;
  }

  public static void setExpectedPropertyFileUsage(PropertyFileUsage usage) {
  }

  /** SPLEBASE: the system property or environment variable of that name, else the working directory. */
  public static String getSplebase() {
    String base = System.getProperty("SPLEBASE", System.getenv("SPLEBASE"));
    return base == null ? new File("").getAbsolutePath() : base;
  }

  private static synchronized Properties load() {
    if (properties == null) {
      Properties props = new Properties();
      File file = new File(new File(getSplebase(), overridePropsDir), "spl.properties");
      if (file.isFile()) {
        try (InputStream in = new FileInputStream(file)) {
          props.load(in);
        } catch (IOException e) {
          System.err.println("ERROR ApplicationProperties - cannot read " + file + " : " + e);
        }
      }
      props.setProperty("spl.runtime.environ.SPLEBASE", getSplebase());
      properties = props;
    }
    return properties;
  }

  public static String getNullableProperty(String name) {
    String value = System.getProperty(name);
    return value != null ? value : load().getProperty(name);
  }

  public static boolean getNullableBooleanProperty(String name) {
    return Boolean.parseBoolean(getNullableProperty(name));
  }

  public static int getNumericPropertyValue(String name, String description, int defaultValue) {
    String value = getNullableProperty(name);
    try {
      return value == null ? defaultValue : Integer.parseInt(value.trim());
    } catch (NumberFormatException e) {
      System.err.println("WARN ApplicationProperties - " + description + ": '" + value + "' is no number");
      return defaultValue;
    }
  }

  /** The comma-separated URLs of spl.runtime.management.connector.url.default. */
  public static String[] getJMXConnectorURLs() {
    String urls = getNullableProperty("spl.runtime.management.connector.url.default");
    return urls == null || urls.trim().isEmpty() ? new String[0] : urls.trim().split("\\s*,\\s*");
  }

  /** MBeans declared as spl.runtime.management.mbean.<class>=enabled|disabled. */
  public static Map<String, String> getDeclaredMBeans() {
    Map<String, String> beans = new LinkedHashMap<String, String>();
    for (String name : load().stringPropertyNames()) {
      if (name.startsWith(MBEAN_PREFIX)) {
        beans.put(name.substring(MBEAN_PREFIX.length()), getNullableProperty(name).trim());
      }
    }
    return beans;
  }
}
