// Stand-in for the framework's server message (the framework can't be had).
package com.norritec.shared.common;

import com.norritec.base.domain.common.message.MessageParameters;

import java.math.BigInteger;

public class ServerMessage {

  private BigInteger category;
  private BigInteger number;
  private MessageParameters messageParameters;
  private String messageText;

  public BigInteger getCategory() {
    return category;
  }

  public void setCategory(BigInteger category) {
    this.category = category;
  }

  public BigInteger getNumber() {
    return number;
  }

  public void setNumber(BigInteger number) {
    this.number = number;
  }

  public MessageParameters getMessageParameters() {
    return messageParameters;
  }

  public void setMessageParameters(MessageParameters messageParameters) {
    this.messageParameters = messageParameters;
  }

  /** The message's text: the text given, else category, number and parameters. */
  public String getMessageText() {
    if (messageText != null) {
      return messageText;
    }
    return "Message " + category + "/" + number + (messageParameters == null ? "" : " " + messageParameters);
  }

  public void setMessageText(String messageText) {
    this.messageText = messageText;
  }
}
