// Stand-in for the framework's logging command (the framework can't be had): a user and the
// logging configuration a caller sets for that user; execute() stores it.
package com.norritec.base.api.logging.data.command;

import com.norritec.base.api.logging.data.logger.AdvancedLoggerFactory;

import java.io.Serializable;

public class AdvancedLoggingCommand implements Serializable {

  private final String userId;
  private final String configuration;

  public AdvancedLoggingCommand(String userId, String configuration) {
    this.userId = userId;
    this.configuration = configuration;
  }

  public void execute() {
    AdvancedLoggerFactory.setUserLog(userId, configuration);
  }
}
