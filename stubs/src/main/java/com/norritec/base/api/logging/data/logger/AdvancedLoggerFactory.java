// Stand-in for the framework's advanced logger factory (the framework can't be had): the logging
// configuration each user was last given.
package com.norritec.base.api.logging.data.logger;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class AdvancedLoggerFactory {

  private static final Map<String, String> USER_LOGS = new ConcurrentHashMap<String, String>();

  public static String getUserLog(String userId) {
    return USER_LOGS.get(userId);
  }

  public static void setUserLog(String userId, String configuration) {
    USER_LOGS.put(userId, configuration);
  }
}
