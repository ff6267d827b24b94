// Stand-in for the framework's schema-based helper base (the framework can't be had): the result
// of running a schema-based object, the text of the output asked for.
package com.norritec.base.web.common;

public abstract class AbstractSchemaBasedHelper {

  public static class Result<T> {

    private final String value;

    Result(String value) {
      this.value = value;
    }

    public String getValue() {
      return value;
    }
  }
}
