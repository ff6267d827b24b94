/*
 * Holds one inbound JMS message parsed into an XML request, with the service definition, name,
 * message id and transaction type derived from it. initialize must run before execute. It reads
 * the text from a text or bytes message, parses it, and takes the service name from the SOAP
 * action header or the root element. It then looks up the definition and fills defaults from it.
 * execute applies tracing to the request context and hands this object to ServiceExecutor.
 */
package com.norritec.ejb.mdb;

import com.norritec.base.api.service.RequestContext;
import com.norritec.shared.common.Dom4JHelper;
import com.norritec.shared.common.StringUtilities;
import com.norritec.shared.logging.Logger;
import com.norritec.shared.logging.LoggerFactory;

import java.net.MalformedURLException;
import java.net.URL;
import java.nio.charset.Charset;

import javax.jms.BytesMessage;
import javax.jms.JMSException;
import javax.jms.Message;
import javax.jms.TextMessage;

import org.dom4j.Attribute;
import org.dom4j.Document;
import org.dom4j.DocumentException;

public class XAIService {

    private static final Logger logger = LoggerFactory.getLogger(XAIService.class);
    private static final String SOAP_ACTION = "SOAPJMS_soapAction";

    private static final String SOAP_CONTENT = "SOAPJMS_contentType";
    private static final String UTF_8_ENCODING = "UTF-8";

    private XAIServiceDefinition xaiServiceDefinition;
    private Document request;
    private String messageId = "UNKNOWN";
    private String xaiServiceName = "UNKNOWN";
    private String transactionType;
    /**
     * Starts as the constructor's charset. getEncoding may replace it from a bytes message's
     * content-type header, and the replacement stays for later messages on the same instance.
     */
    private Charset charset;
    private boolean useReadBytes;

    public XAIService(Charset charset, Boolean useReadBytes) {
        this.charset = charset;
        this.useReadBytes = useReadBytes;
    }

    public void initialize(Message message) throws InvalidMessageException, JMSException {
        // The message id is set first, so it is known in logs even when reading or parsing fails
        // below.
        messageId = message.getJMSMessageID();

        String messageText = getMessageText(message);
        logger.debug("Message received: " + messageText);
        // The document must exist before the service name is worked out, because getServiceName
        // falls back to the root element name.
        createDocument(messageText);

        xaiServiceName = getServiceName(message.getStringProperty(SOAP_ACTION));
        xaiServiceDefinition = XAIServiceFactory.getServiceDefinition(xaiServiceName);
        // The root's transactionType attribute wins; when blank or absent, the definition's
        // default is used instead.
        transactionType = request.getRootElement().attributeValue("transactionType");
        transactionType =
                StringUtilities.isBlankOrNull(transactionType)
                        ? xaiServiceDefinition.getDefaultTransactionType()
                        : transactionType;

        // A default searchType is added to the root only when the request has none, so an explicit
        // value, even an empty one, is kept.
        Attribute requestSearchType = request.getRootElement().attribute("searchType");
        if (requestSearchType == null && StringUtilities.notEmptyOrBlank(xaiServiceDefinition.getDefaultSearchType())) {
            request.getRootElement().addAttribute("searchType", xaiServiceDefinition.getDefaultSearchType());
        }
    }

    public void execute(RequestContext context) throws MessageProcessingException, InvalidMessageException {
        // Trace settings from the definition are applied before the request runs; the debug flag
        // also turns on tracing of everything.
        context.traceStandardOut(xaiServiceDefinition.getTrace().value());
        if (xaiServiceDefinition.getDebug().isTrue()) {
            context.traceAll();
        }
        ServiceExecutor.executeRequest(context, this);
    }

    private void createDocument(String xmlString) throws InvalidMessageException {
        try {
            request = Dom4JHelper.parseText(xmlString);
        }
        catch (DocumentException ex) {
            String error = "Failed to parse xml string: '" + xmlString + "'";
            throw new InvalidMessageException(error, ex);
        }
    }

    private void getEncoding(String soapContent) throws InvalidMessageException {
        String encoding = null;
        if (!StringUtilities.isBlankOrNull(soapContent)) {
            // The encoding is the value after "charset=", up to the next parameter and without
            // quotes. For example, text/xml; charset="UTF-8"; action=x gives UTF-8. A missing
            // header, or one without a charset, leaves the constructor's charset in place.
            int i = soapContent.toLowerCase().indexOf("charset=");
            if (i != -1) {
                encoding = StringUtilities.stripQuotes(soapContent.substring(i + "charset=".length()).split(";")[0].trim());
                try {
                    // Both an unsupported name and one Charset rejects as illegal land in the
                    // catch below, so the caller gets an InvalidMessageException with the cause
                    // attached.
                    if (!Charset.isSupported(encoding)) {
                        String error = SOAP_CONTENT + ": '" + encoding + "' is not supported";
                        throw new InvalidMessageException(error);
                    }
                    charset = Charset.forName(encoding);
                }
                catch (Exception ex) {
                    String error = SOAP_CONTENT + ": '" + encoding + "' is not a valid";
                    throw new InvalidMessageException(error, ex);
                }
            }
        }
    }

    private String getServiceName(String soapAction) throws InvalidMessageException {
        String serviceName = null;

        // Get the service name from the SOAP_ACTION header property
        if (!StringUtilities.isBlankOrNull(soapAction)) {
            try {
                // Quotes around the header are removed first. The greedy pattern then drops
                // everything up to the last slash of the URL path, so a path of /services/Account
                // gives Account.
                URL url = new URL(StringUtilities.stripQuotes(soapAction));
                serviceName = url.getPath().replaceFirst(".*/", "");
            }
            catch (MalformedURLException ex) {
                String error = SOAP_ACTION + ": '" + soapAction + "' is not a valid URL";
                throw new InvalidMessageException(error, ex);
            }
        }

        // Also reached when the URL path ends in a slash, which leaves an empty name.
        if (StringUtilities.isBlankOrNull(serviceName)) {
            // Otherwise use the root element name
            serviceName = request.getRootElement().getName();
        }

        return serviceName;
    }

    private String getMessageText(Message message) throws InvalidMessageException {
        try {
            String msgText;
            if (message instanceof TextMessage) {
                msgText = ((TextMessage) message).getText();
            }
            else if (message instanceof BytesMessage) {

                getEncoding(message.getStringProperty(SOAP_CONTENT));
                // The bytes are decoded with the charset when useReadBytes is set or the charset
                // is not UTF-8. Otherwise readUTF is used, which expects the body to begin with
                // the two-byte length that writeUTF writes.
                if (useReadBytes || !UTF_8_ENCODING.equalsIgnoreCase(charset.name())) {
                    byte[] bytes = new byte[(int) ((BytesMessage) message).getBodyLength()];
                    ((BytesMessage) message).readBytes(bytes);
                    msgText = new String(bytes, charset);
                }
                else {
                    msgText = ((BytesMessage) message).readUTF();
                }
            }
            else {
                throw new InvalidMessageException("Message Type not supported");
            }

            return msgText;
        }
        catch (JMSException ex) {
            String error = "Message text cannot be retrieved " + ex.getMessage();
            throw new InvalidMessageException(error, ex);
        }
    }

    public Document getRequest() {
        return request;
    }

    public String getMessageId() {
        return messageId;
    }

    public String getXaiServiceName() {
        return xaiServiceName;
    }

    public String getTransactionType() {
        return transactionType;
    }

    public synchronized XAIServiceDefinition getXaiServiceDefinition() {
        return xaiServiceDefinition;
    }
}
