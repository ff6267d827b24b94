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
import javax.jms.JMSException;
import javax.jms.Message;
import javax.jms.MessageListener;

/**
 * <p>
 * A message driven bean that listens to and processes any messages sent to a JMS queue. These messages should be in the Messaging XML format
 * and have the following properties:
 * </p>
 * <div>
 * <ul>
 * <li>
 * A jms property, "JMSXUserID" which holds the user name of the XAI message.</li>
 * </ul>
 * </div>
 * <p>
 * This class associates the user name with the message and creates a request context for it before sending the message to an
 * {link XAIService} service to execute the message body.
 * </p>
 */
public class MessageProcessor implements MessageDrivenBean, MessageListener {

  /**
   * Holds the instance of the logger for this class.
   */
  private static final Logger logger = LoggerFactory.getLogger(MessageProcessor.class);

  /**
   * Name of the jms property that holds the user identifier for the message.
   */
  private static final String MSG_USER_ID_PROPERTY_NAME = "JMSXUserID";

  /**
   * Name of the utf-8 encoding, which is an alias for the UTF8 Charset.
   * This encoding will be used as the default in case no one is defined in 
   * ejb-jar.xml.
   */
  private static final String UTF_8_ENCODING = "utf-8";

  /**
   * Holds the charset used in the system.
   */
  private Charset charset;
  
  /**
   * <code>true<code> to load the stream in form of bytes, false otherwise.
   */
  private Boolean useReadBytes;

  // The values of all environment variables set in the ejb-jar.xml must be
  // assigned their own fields.
  @Resource(name = "encoding")
  private String encoding;

  @Resource(name = "readBytes")
  private String readBytes;
  
  @Resource(name = "caseInsensitiveName")
  private boolean caseInsensitiveName;
  
  /**
   * The context in which this bean is operating.
   */
  private transient MessageDrivenContext mdbContext;

  /**
   * Method invoked by the EJB container when an instance of this class is created.
   */
  public void ejbCreate() throws EJBException {
    // Runs after the container has injected the environment entries, so encoding and readBytes
    // already hold their configured values here.
    logger.debug("ejbCreate()");
    ServiceBeanContext.touch();
    ToDoHandler.initialize();

    // check if encoding is set and supported
    try {
      // Precedence: the configured encoding if this JVM supports it, then utf-8, then the platform
      // default. A missing or unknown name falls back silently and does not fail creation.
      if (encoding != null && Charset.isSupported(encoding)) {
        charset = Charset.forName(encoding);
      } else if (Charset.isSupported(UTF_8_ENCODING)) { // default
        charset = Charset.forName(UTF_8_ENCODING);
      } else { // defaults to platform
        charset = Charset.defaultCharset();
      }
    } catch (Exception e) {
      if (Charset.isSupported(UTF_8_ENCODING)) { // default
        charset = Charset.forName(UTF_8_ENCODING);
      } else { // defaults to platform
        charset = Charset.defaultCharset();
      }
    }
    // Only "true", in any case, enables byte reading. A missing entry or any other text gives
    // false.
    useReadBytes = Boolean.parseBoolean(readBytes);
    logger.debug("encoding = " + charset + ",  useReadBytes = " + useReadBytes);
  }

  /**
   * Method invoked by the EJB container when this bean is removed.
   */
  public void ejbRemove() throws EJBException {
    logger.debug("ejbRemove()");
    mdbContext = null;
  }

  /**
   * Method invoked by the EJB container to set the context in which the bean is operating.
   * 
   * @param ctx The context in which the bean is operating.
   */
  @Override
  public void setMessageDrivenContext(MessageDrivenContext ctx) {
    mdbContext = ctx;
  }

  /**
   * Method invoked by the EJB container to process the message delivered to this bean.
   * 
   * @param message The message to process.
   */
  @Override
  public void onMessage(Message message) {
    try {
      processMessage(message);
    } catch (Exception e) {
      // Throwing EJBException from onMessage makes the container roll back the delivery, so the
      // message can be redelivered rather than lost.
      logger.error("Forcing rollback due to exception, mesageId='" + getMessageId(message) + "'", e);
      throw new EJBException(e);
    }
  }

  /**
   * Gets the JMS message id for the given message. This is used only for logging so errors are ignored.
   * 
   * @param message
   * 
   * @return A string holding the message id, or a default value.
   */
  private String getMessageId(Message message) {
    // Returned when the id cannot be read, so the error log line is always written and never hides
    // the original exception.
    String messageId = "<unknown>";

    try {
      messageId = message.getJMSMessageID();
    } catch (JMSException e) {
      // don't log anything here
    }

    return messageId;
  }

  /**
   * Processes a message.
   * 
   * @param message The message to process.
   * @throws JMSException 
   * @throws MessageProcessingException 
   * @throws InvalidMessageException 
   */
  private void processMessage(Message message) throws JMSException, InvalidMessageException, MessageProcessingException {
    // get user Id from jms property
    String userName = message.getStringProperty(MSG_USER_ID_PROPERTY_NAME);

    // create the request context for the user
    RequestContext requestContext = RequestContextFactory.create(userName, caseInsensitiveName);

    // extra debug
    if (logger.isDebugEnabled()) {
      // Property values are read as strings only for this log line. The loop runs only when debug
      // is on, so normal processing pays no cost for it.
      Enumeration enumerator = message.getPropertyNames();
      StringBuffer sw = new StringBuffer();
        sw.append("Message properties: ");
        while (enumerator.hasMoreElements()) {
          String element = (String) enumerator.nextElement();
          sw.append("'" + element + "'='" + message.getStringProperty(element) + "',");
        }
        logger.debug(sw.toString());
    }
    // instantiate service and pass message
    XAIService xaiService = new XAIService(charset, useReadBytes);
    // A new XAIService is created per message, so no message state is shared between deliveries on
    // this bean instance.
    xaiService.initialize(message);
    xaiService.execute(requestContext);

  }

}
