// Stand-in for the framework's logged exception (the framework can't be had): logs when raised or wrapped.
package com.norritec.shared.common;

import com.norritec.shared.logging.Logger;

public class LoggedException extends RuntimeException {

  private LoggedException(String message, Throwable cause) {
    super(message, cause);
  }

  public static LoggedException raised(Logger logger, String message) {
    logger.error(message);
    return new LoggedException(message, null);
  }

  public static LoggedException wrap(Logger logger, String message, Throwable cause) {
    logger.error(message, cause);
    return new LoggedException(message, cause);
  }
}
