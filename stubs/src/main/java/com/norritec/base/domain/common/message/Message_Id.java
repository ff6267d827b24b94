// Stand-in for the framework's message id (the framework can't be had): a category and a number.
package com.norritec.base.domain.common.message;

import java.math.BigInteger;

public class Message_Id {

  private final MessageCategory_Id category;
  private final BigInteger number;

  public Message_Id(MessageCategory_Id category, BigInteger number) {
    this.category = category;
    this.number = number;
  }

  public MessageCategory_Id getMessageCategoryId() {
    return category;
  }

  public BigInteger getMessageNumber() {
    return number;
  }
}
