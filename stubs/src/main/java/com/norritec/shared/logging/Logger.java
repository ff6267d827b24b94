// Stand-in for the framework's logger (the framework can't be had): prints to standard error and
// keeps each line logged while a request's diagnostic context names a user (see UserLogHelper).
package com.norritec.shared.logging;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class Logger {

  /** Lines kept per user: each entry is {epoch millis, text}. */
  private static final Map<String, List<Object[]>> USER_LINES = new ConcurrentHashMap<String, List<Object[]>>();
  private static final ThreadLocal<String> CONTEXT_USER = new ThreadLocal<String>();

  private final String name;

  Logger(String name) {
    this.name = name;
  }

  /** Sets (or with null clears) the user of this thread's diagnostic context. */
  public static void setContextUser(String user) {
    CONTEXT_USER.set(user);
  }

  /** The lines kept for the user, oldest first. */
  public static List<Object[]> getUserLines(String user) {
    List<Object[]> lines = USER_LINES.get(user);
    if (lines == null) {
      return new ArrayList<Object[]>();
    }
    synchronized (lines) {
      return new ArrayList<Object[]>(lines);
    }
  }

  private void log(String level, String message, Throwable t) {
    String line = level + " " + name + " - " + message + (t == null ? "" : " : " + t);
    System.err.println(line);
    String user = CONTEXT_USER.get();
    if (user != null) {
      List<Object[]> lines = USER_LINES.computeIfAbsent(user, u -> new ArrayList<Object[]>());
      synchronized (lines) {
        lines.add(new Object[] {System.currentTimeMillis(), line});
      }
    }
  }

  public boolean isDebugEnabled() {
    return Boolean.getBoolean("spl.log.debug");
  }

  public void debug(String message) {
    if (isDebugEnabled()) {
      log("DEBUG", message, null);
    }
  }

  public void info(String message) {
    log("INFO", message, null);
  }

  public void warn(String message) {
    log("WARN", message, null);
  }

  public void warn(String message, Throwable t) {
    log("WARN", message, t);
  }

  public void error(String message) {
    log("ERROR", message, null);
  }

  public void error(String message, Throwable t) {
    log("ERROR", message, t);
  }

  public long infoStart(String message) {
    info(message);
    return System.currentTimeMillis();
  }

  public void infoTime(String message, long start) {
    info(message + " (" + (System.currentTimeMillis() - start) + " ms)");
  }
}
