// Stand-in for the framework's batch JMX helper (the framework can't be had): the connectors ask for
// a password when the settings name a JMX password file.
package com.norritec.base.support.batch.management.cluster;

import com.norritec.shared.environ.ApplicationProperties;

public class JMXConnectorHelper {

  public static boolean isSecuritySet() {
    return ApplicationProperties.getNullableProperty("jmx.remote.x.password.file") != null;
  }
}
