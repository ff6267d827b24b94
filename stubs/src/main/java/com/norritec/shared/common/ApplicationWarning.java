// Stand-in for the framework's application warning (the framework can't be had).
package com.norritec.shared.common;

import java.util.List;

public class ApplicationWarning extends ApplicationException {

  private final List<String> warningMessages;

  public ApplicationWarning(List<String> warningMessages) {
    super(warningMessages.toString());
    this.warningMessages = warningMessages;
  }

  public List<String> getWarningMessages() {
    return warningMessages;
  }
}
