// Stand-in for the framework's string helpers (the framework can't be had).
package com.norritec.shared.common;

public class StringUtilities {

  public static boolean isEmptyOrNull(String s) {
    return s == null || s.isEmpty();
  }

  public static boolean isBlankOrNull(String s) {
    return s == null || s.trim().isEmpty();
  }

  public static boolean notEmptyOrBlank(String s) {
    return !isBlankOrNull(s);
  }

  public static String rightTrim(String s) {
    return s == null ? null : s.replaceAll("\\s+$", "");
  }

  /** Removes one pair of enclosing double or single quotes. */
  public static String stripQuotes(String s) {
    if (s != null && s.length() >= 2 && (s.startsWith("\"") && s.endsWith("\"") || s.startsWith("'") && s.endsWith("'"))) {
      return s.substring(1, s.length() - 1);
    }
    return s;
  }
}
