// Stand-in for the framework's application exception (the framework can't be had).
package com.norritec.shared.common;

public class ApplicationException extends RuntimeException {

  public ApplicationException(String message) {
    super(message);
  }
}
