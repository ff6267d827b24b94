// Stand-in for the framework's application error (the framework can't be had): carries a server message.
package com.norritec.shared.common;

public class ApplicationError extends ApplicationException {

  private final ServerMessage serverMessage;

  public ApplicationError(String messageText) {
    super(messageText);
    serverMessage = new ServerMessage();
    serverMessage.setMessageText(messageText);
  }

  public ServerMessage getServerMessage() {
    return serverMessage;
  }
}
