// Stand-in for the framework's message category id (the framework can't be had): the category number.
package com.norritec.base.domain.common.message;

import java.math.BigInteger;

public class MessageCategory_Id {

  private final BigInteger category;

  public MessageCategory_Id(BigInteger category) {
    this.category = category;
  }

  public BigInteger getIdValue() {
    return category;
  }
}
