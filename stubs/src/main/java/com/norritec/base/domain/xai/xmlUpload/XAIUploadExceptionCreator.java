// Stand-in for the framework's XML upload exception creator (the framework can't be had):
// inserts the failed request, its error and message into CI_XML_UPLD_STG in the current session
// and returns the exception with its new id.
package com.norritec.base.domain.xai.xmlUpload;

import com.norritec.base.api.sql.PreparedStatement;
import com.norritec.base.domain.xai.xaiInService.XaiInService_Id;
import com.norritec.base.support.context.SessionHolder;
import com.norritec.shared.common.ServerMessage;

import java.math.BigInteger;

public class XAIUploadExceptionCreator {

  public static final class Factory {
    public static XAIUploadExceptionCreator newInstance() {
      return new XAIUploadExceptionCreator();
    }
  }

  public XmlUploadException createUploadException(XaiInService_Id serviceId, String request, String errorText,
      ServerMessage message, String userId) {
    PreparedStatement statement = SessionHolder.getSession().createPreparedStatement(
        "SELECT XML_UPLD_STG_ID FROM FINAL TABLE (INSERT INTO CI_XML_UPLD_STG (XAI_IN_SVC_ID, XML_REQUEST, ERROR_TEXT,"
            + " MSG_CAT_NBR, MSG_NBR, MESSAGE_TEXT, USER_ID) VALUES (:service, :request, :error, :category, :number,"
            + " :text, :user))", "Create XML upload exception");
    statement.bindValue("service", serviceId.getIdValue());
    statement.bindValue("request", request);
    statement.bindValue("error", errorText);
    statement.bindValue("category", message.getCategory());
    statement.bindValue("number", message.getNumber());
    statement.bindValue("text", message.getMessageText());
    statement.bindValue("user", userId);
    BigInteger id = new BigInteger(statement.firstRow().getString("XML_UPLD_STG_ID"));
    return new XmlUploadException(new XmlUploadException_Id(new XmlUploadStaging_Id(id)));
  }
}
