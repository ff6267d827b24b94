/*
 * Stores a failed inbound message as an XML upload exception and returns its staging id. The
 * record holds the service id, the request serialized as XML, the exception text, and the
 * context's user. It also holds a server message with ErrorMessage's category and number and the
 * JMS message id as its one raw parameter.
 */
package com.norritec.ejb.mdb;

import com.norritec.base.api.service.RequestContext;
import com.norritec.base.domain.common.message.MessageParameters;
import com.norritec.base.domain.xai.xmlUpload.XAIUploadExceptionCreator;
import com.norritec.base.domain.xai.xmlUpload.XmlUploadException;
import com.norritec.shared.common.ServerMessage;

import java.math.BigInteger;

public class UploadExceptionHandler {

    public static BigInteger uploadError(RequestContext requestContext, final XAIService xaiService, final Exception ex) {

        XAIUploadExceptionCreator xaiUploadExceptionCreator = XAIUploadExceptionCreator.Factory.newInstance();

        ServerMessage serverMessage = new ServerMessage();
        serverMessage.setCategory(ErrorMessage.getMessageCategory());
        serverMessage.setNumber(ErrorMessage.getNumber());

        MessageParameters messageParameters = new MessageParameters();
        messageParameters.addRawString(xaiService.getMessageId());
        serverMessage.setMessageParameters(messageParameters);

        XmlUploadException xmlUploadException = xaiUploadExceptionCreator.createUploadException(
                xaiService.getXaiServiceDefinition().getXaiServiceId(),
                xaiService.getRequest().asXML(), ex.getMessage(), serverMessage, requestContext.getUserId());

        return xmlUploadException.getId().getXmlUploadStagingId().getIdValue();
    }
}
