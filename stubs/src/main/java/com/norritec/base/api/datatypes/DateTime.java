// Stand-in for the framework's date-time (the framework can't be had): a local date-time printed
// in the internal form yyyy-MM-dd-HH.mm.ss.
package com.norritec.base.api.datatypes;

import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.time.temporal.ChronoUnit;

public class DateTime {

  /** The internal date-time format. */
  public static final DateTimeFormatter INTERNAL = DateTimeFormatter.ofPattern("yyyy-MM-dd-HH.mm.ss");

  private final LocalDateTime value;

  private DateTime(LocalDateTime value) {
    this.value = value;
  }

  /** The system's current date-time, to the second. */
  public static DateTime getSystemDateTime() {
    return new DateTime(LocalDateTime.now().truncatedTo(ChronoUnit.SECONDS));
  }

  public LocalDateTime toLocalDateTime() {
    return value;
  }

  @Override
  public String toString() {
    return INTERNAL.format(value);
  }
}
