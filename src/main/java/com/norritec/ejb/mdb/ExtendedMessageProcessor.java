package com.norritec.ejb.mdb;

import com.norritec.base.api.service.RequestContext;
import com.norritec.ejb.service.impl.ServiceBeanContext;
import com.norritec.shared.logging.Logger;
import com.norritec.shared.logging.LoggerFactory;

import java.nio.charset.Charset;
import java.util.Enumeration;

import javax.annotation.Resource;
import javax.ejb.EJBException;
import javax.ejb.MessageDrivenBean;
import javax.ejb.MessageDrivenContext;
import javax.jms.Connection;
import javax.jms.ConnectionFactory;
import javax.jms.Destination;
import javax.jms.JMSException;
import javax.jms.Message;
import javax.jms.MessageListener;
import javax.jms.MessageProducer;
import javax.jms.Session;

/**
 * <p>
 * Implementation of MDB-based inbound messages.
 * </p>
 */
public class ExtendedMessageProcessor implements MessageDrivenBean, MessageListener {
    private static final Logger logger = LoggerFactory.getLogger(ExtendedMessageProcessor.class);

    /** JMSXUserID is JMS */
    private static final String MSG_USER_ID_PROPERTY_NAME = "JMSXUserID";

    private static final String UTF_8_ENCODING = "utf-8";

    private static MessageIdCache messageIdCache;

    // Entries configurable through env-entry in ejb-jar.xml
    private int delayNumber;
    private int retryNumber;
    private Charset charset;
    private Boolean useReadBytes;

    @Resource(name = "encoding")
    private String encoding;

    @Resource(name = "readBytes")
    private String readBytes;

    @Resource
    private MessageDrivenContext mdbContext;

    private ConnectionFactory errorConnectionFactory;
    private Destination errorDestination;

    @Resource(name = "retryDelay")
    private String retryDelay;

    @Resource(name = "retryCount")
    private String retryCount;

    @Resource(name = "caseInsensitiveName")
    private boolean caseInsensitiveName;

    public ExtendedMessageProcessor() {
        delayNumber = 0;
        retryNumber = 0;

    }

    public void ejbCreate() {
        logger.debug("ejbCreate()");

        ServiceBeanContext.touch();
        initializeProcessor();
    }

    @Override
    public void ejbRemove() throws EJBException {
        logger.debug("ejbRemove()");
        mdbContext = null;
    }

    @Override
    public void setMessageDrivenContext(MessageDrivenContext ctx) {
        mdbContext = ctx;
    }

    @Override
    public void onMessage(Message message) {
        int deliveredCount = 0;
        String messageId = "";

        try {
            messageId = message.getJMSMessageID();
            deliveredCount = storeMessageId(messageId);

            processMessage(message);

            // --- Message processed successfully. Remove message id from cache.
            messageIdCache.remove(messageId);

        } catch (MessageProcessingException e) {
            if (deliveredCount <= retryNumber) {
                logger.error("Forcing rollback due to exception," + " mesageId='" + messageId + "'," + " " + e);
                try {
                    if (delayNumber > 0) {
                        logger.debug("Suspending thread for " + delayNumber + " seconds");
                        // --- To avoid a CPU bomb situation, spend some time before trying again.
                        Thread.sleep(delayNumber * 1000);
                    }
                } catch (InterruptedException ie) {
                    // --- ignore
                }
                // Trigger the container to call this MDB again
                throw new EJBException(e);
            }

            // --- Remove the message id from cache.
            // --- Retried for number of time and still error. Send to error queue and commit.
            messageIdCache.remove(messageId);
            send(message, messageId);

        } catch (Exception e) {

            // --- Remove the message id from cache.
            messageIdCache.remove(messageId);
            // --- catch all exception and send to dead letter queue and commit.
            send(message, messageId);
        }
    }

    /**
     * Initializes the MDB.
     */
    private void initializeProcessor() {

        // --- Initialize cache. This is a singleton.
        if (messageIdCache == null) {
            messageIdCache = MessageIdCache.getInstance();
        }

        // --- Parse delayNumber
        try {
            delayNumber = Integer.parseInt(retryDelay);
            if (delayNumber < 0) {
                delayNumber = 0; // minimum
            }
        } catch (NumberFormatException e) {
            delayNumber = 0; // keep the default of 0 (no delay)
        }

        // --- Parse retryNumber
        try {
            retryNumber = Integer.parseInt(retryCount);
            if (retryNumber == -1) {
                retryNumber = Integer.MAX_VALUE; // retry forever
            } else if (retryNumber < -1) {
                retryNumber = 0; // minimum
            }
        } catch (NumberFormatException e) {
            retryNumber = 0; // keep the default of 0 (do not retry)
        }

        try {
            if (encoding != null && Charset.isSupported(encoding)) {
                charset = Charset.forName(encoding);
            } else if (Charset.isSupported(UTF_8_ENCODING)) {
                charset = Charset.forName(UTF_8_ENCODING);
            } else {
                charset = Charset.defaultCharset();
            }
        } catch (Exception e) {
            if (Charset.isSupported(UTF_8_ENCODING)) {
                charset = Charset.forName(UTF_8_ENCODING);
            } else {
                charset = Charset.defaultCharset();
            }
        }

        useReadBytes = Boolean.parseBoolean(readBytes);

        logger.debug("delayNumber = " + delayNumber + ", retryNumber = " + retryNumber + ", encoding = " + charset.name()
                + ",  useReadBytes = " + useReadBytes);
    }

    /**
     * record the messageId and delivered count in the cache.
     *
     * @param messageId
     *            message id as derived from <code>Message.getJMSMessageID()</code>
     * @return number of times the message has been processed
     */
    private int storeMessageId(String messageId) {

        // --- Get the retry count for this message.
        int deliveredCount = messageIdCache.get(messageId);

        // --- Increment the retry count and update the cache.
        messageIdCache.put(messageId, ++deliveredCount);

        return deliveredCount;
    }

    /**
     * Put the failed message in another queue. This queue could be a dead letter queue etc.
     *
     * @param message
     *            the failed message
     * @param messageId
     *            the original message id, set as correlation id on the forwarded message
     */
    private void send(Message message, String messageId) {
        Connection jmsConnection = null;

        try {
            if (errorConnectionFactory == null) {
                errorConnectionFactory = (ConnectionFactory) mdbContext.lookup("errorConnectionFactoryRef");
            }
            if (errorDestination == null) {
                errorDestination = (Destination) mdbContext.lookup("errorDestinationRef");
            }

            jmsConnection = errorConnectionFactory.createConnection();
            Session s = jmsConnection.createSession(false, Session.AUTO_ACKNOWLEDGE);
            MessageProducer mp = s.createProducer(null);
            // Keep the original message id as correlation id of the forwarded message
            message.setJMSCorrelationID(messageId);
            mp.send(errorDestination, message);

        } catch (Exception e) {
            logger.error("Forcing rollback due to exception," + " mesageId='" + messageId + "'," + " " + e);

            // --- Remove the message id from cache.
            messageIdCache.remove(messageId);

            // --- Trigger the container to call this MDB again
            throw new EJBException();

        } finally {
            try {
                if (jmsConnection != null) {
                    jmsConnection.close();
                }
            } catch (JMSException jmsException) {
                // --- ignore
            }
        }
    }

    private void processMessage(Message message) throws JMSException, InvalidMessageException,
            MessageProcessingException {

        // Retrieve the message properties
        String userName = message.getStringProperty(MSG_USER_ID_PROPERTY_NAME);

        // Build the rest of the request context, based on the user name
        RequestContext requestContext = RequestContextFactory.create(userName, caseInsensitiveName);

        if (logger.isDebugEnabled()) {
            Enumeration enumerator = message.getPropertyNames();

            StringBuffer sw = new StringBuffer();
            sw.append("Message properties: ");
            while (enumerator.hasMoreElements()) {
                String element = (String) enumerator.nextElement();
                sw.append("'" + element + "'='" + message.getStringProperty(element) + "',");
            }
            logger.info(sw.toString());
        }

        // Retrieve payload from the message and create XML DOC, optional caching
        XAIService xaiService = new XAIService(charset, useReadBytes);
        xaiService.initialize(message);

        // Execute message
        xaiService.execute(requestContext);
    }

}
