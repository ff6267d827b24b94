// Stand-in for the framework's user log reader (the framework can't be had): the lines the logger
// kept for a user during that user's calls, the last n, within the given times (internal format
// yyyy-MM-dd-HH.mm.ss, bounds included) when given.
package com.norritec.base.web.common;

import com.norritec.base.api.datatypes.DateTime;
import com.norritec.shared.logging.Logger;

import java.time.LocalDateTime;
import java.time.ZoneId;
import java.util.LinkedList;

public class UserLogHelper {

  public static LinkedList<String> getUserLogEntries(String userId, int tailSize, String from, String to) {
    long start = toMillis(from, Long.MIN_VALUE);
    long end = toMillis(to, Long.MAX_VALUE);
    LinkedList<String> entries = new LinkedList<String>();
    for (Object[] line : Logger.getUserLines(userId)) {
      long second = (Long) line[0] / 1000 * 1000;
      if (second >= start && second <= end) {
        entries.add((String) line[1]);
      }
    }
    while (entries.size() > Math.max(tailSize, 0)) {
      entries.removeFirst();
    }
    return entries;
  }

  private static long toMillis(String dateTime, long none) {
    if (dateTime == null || dateTime.trim().isEmpty()) {
      return none;
    }
    return LocalDateTime.parse(dateTime.trim(), DateTime.INTERNAL).atZone(ZoneId.systemDefault()).toInstant().toEpochMilli();
  }
}
