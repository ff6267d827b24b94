// Stand-in for the framework's message parameters (the framework can't be had): the values that
// fill a message's text, in order.
package com.norritec.base.domain.common.message;

import java.util.ArrayList;
import java.util.List;

public class MessageParameters {

  private final List<String> values = new ArrayList<String>();

  public void addRawString(String value) {
    values.add(value);
  }

  /** The values, separated by commas. */
  @Override
  public String toString() {
    return String.join(",", values);
  }
}
