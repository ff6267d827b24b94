/*
 * Sends messages through an ActiveMQ JMS client to the queues of a HostExample that is started
 * once for the class, then checks what they did in the host's data. Stored items are read back
 * through BusinessObjectDispatcher and polled, because the messages are processed asynchronously.
 * Refused or failing messages are looked up by message ID on the broker's dead letter queue, or by
 * correlation ID on ErrorQueue for ExtendedInboundQueue, and their to-do entries are counted with
 * SQL. The failure tests all use personId P9, but each count is filtered by its own message ID.
 */
package com.norritec.ejb.mdb;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;

import com.norritec.base.api.businessObject.BusinessObjectDispatcher;
import com.norritec.base.api.lookup.BusinessObjectActionLookup;
import com.norritec.base.support.context.FrameworkSession;
import com.norritec.base.support.context.SessionExecutable;
import com.norritec.host.HostExample;
import com.norritec.shared.common.ApplicationError;
import com.norritec.shared.common.Dom4JHelper;
import com.norritec.shared.environ.ApplicationProperties;

import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;

import javax.jms.BytesMessage;
import javax.jms.Message;
import javax.jms.MessageConsumer;
import javax.jms.Session;

import org.apache.activemq.ActiveMQConnectionFactory;
import org.dom4j.Document;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** Messages sent with a JMS client to the queues of the running host example. */
class MessageProcessorTest {

  private static HostExample host;
  private static javax.jms.Connection client;
  private static Session session;

  @BeforeAll
  static void start() throws Exception {
    // The host is started before the client connects. The broker port is read from host.jms.port,
    // or 61616 when that property is unset.
    host = HostExample.start();
    String port = ApplicationProperties.getNullableProperty("host.jms.port");
    client = new ActiveMQConnectionFactory("tcp://localhost:" + (port == null ? "61616" : port)).createConnection();
    client.start();
    // A non-transacted session with auto acknowledge, so a message that receive returns is taken
    // off its queue at once.
    session = client.createSession(false, Session.AUTO_ACKNOWLEDGE);
  }

  @AfterAll
  static void stop() throws Exception {
    client.close();
    host.stop();
  }

  private static String send(String queue, Message message, String user) throws Exception {
    if (user != null) {
      // JMSXUserID carries the user the message runs as; with null no property is set, which is
      // the case blankUserRunsAsDefaultUser relies on.
      message.setStringProperty("JMSXUserID", user);
    }
    session.createProducer(session.createQueue(queue)).send(message);
    // The ID is read after send, since JMS assigns JMSMessageID during send.
    return message.getJMSMessageID();
  }

  private static String send(String queue, String xml, String user) throws Exception {
    return send(queue, session.createTextMessage(xml), user);
  }

  private static Message receive(String queue, String selector) throws Exception {
    try (MessageConsumer consumer = session.createConsumer(session.createQueue(queue), selector)) {
      // Waits up to 20 seconds and returns null on timeout, which the callers' assertNotNull turns
      // into a failure. The consumer is closed at once, so it can't take later messages.
      return consumer.receive(20000);
    }
  }

  /** The stored CM-Person item, waited for up to 10 seconds; null when there is none. */
  private static Document readPerson(String personId) throws Exception {
    // The request root is CMPerson in no namespace, while the business object it is read through
    // is CM-Person.
    Document request = Dom4JHelper.parseText("<CMPerson><personId>" + personId + "</personId></CMPerson>");
    // 100 tries, 100 ms apart, give the 10 seconds. An ApplicationError on READ counts as "not
    // stored yet".
    for (int i = 0; i < 100; i++) {
      Document found = new SessionExecutable<Document>() {
        @Override
        public Document execute() {
          try {
            return BusinessObjectDispatcher.execute(request, "CM-Person", new BusinessObjectActionLookup("READ"), false);
          } catch (ApplicationError e) {
            return null;
          }
        }
      }.doInReadOnlySession("test");
      if (found != null) {
        return found;
      }
      Thread.sleep(100);
    }
    return null;
  }

  private static int count(String sql, String parameter) throws Exception {
    try (Connection connection = FrameworkSession.open(); PreparedStatement statement = connection.prepareStatement(sql)) {
      statement.setString(1, parameter);
      try (ResultSet rs = statement.executeQuery()) {
        // COUNT(*) always yields exactly one row, so the result of next() is not checked.
        rs.next();
        return rs.getInt(1);
      }
    }
  }

  /** To-do entries of the message whose request and error are staged. */
  private static int toDoEntries(String messageId) throws Exception {
    // Joins each F1-JMSER to-do entry to its staged request through the drill key. It counts only
    // entries whose sort keys end in ",CMPerson," plus this message's ID, whose comments say there
    // is no item, and whose staged request is for P9. Each delivery attempt is expected to leave
    // one such entry.
    return count("SELECT COUNT(*) FROM CI_TD_ENTRY T JOIN CI_XML_UPLD_STG S ON T.DRILL_KEYS = CAST(S.XML_UPLD_STG_ID AS VARCHAR)"
        + " WHERE T.TD_TYPE_CD = 'F1-JMSER' AND T.SORT_KEYS LIKE '%,CMPerson,' || ? AND T.COMMENTS LIKE '%has no item%'"
        + " AND S.XML_REQUEST LIKE '%<personId>P9</personId>%'", messageId);
  }

  @Test
  void addByExternalUserThenRead() throws Exception {
    send("InboundQueue", "<CMPerson xmlns=\"urn:cm\"><personId>P1</personId><name>Ann</name></CMPerson>", "john.smith");
    Document stored = readPerson("P1");
    assertEquals("Ann", stored.getRootElement().elementText("name"));
    // The urn:cm namespace of the message must be gone from the stored item.
    assertEquals("", stored.getRootElement().getNamespaceURI());
  }

  @Test
  void bytesMessageDecodedInItsCharset() throws Exception {
    BytesMessage message = session.createBytesMessage();
    // "ë" is a single byte in ISO-8859-1, so "Zoë" reads back correctly only if the charset in
    // SOAPJMS_contentType is used to decode the bytes.
    message.writeBytes("<CMPerson xmlns=\"urn:cm\"><personId>P2</personId><name>Zoë</name></CMPerson>".getBytes(StandardCharsets.ISO_8859_1));
    message.setStringProperty("SOAPJMS_contentType", "text/xml; charset=ISO-8859-1");
    send("InboundQueue", message, "SYSUSER");
    assertEquals("Zoë", readPerson("P2").getRootElement().elementText("name"));
  }

  @Test
  void xsdDateTimesConverted() throws Exception {
    send("InboundQueue", "<CMPerson xmlns=\"urn:cm\" dateTimeTagFormat=\"xsd\"><personId>P3</personId>"
        + "<registered>2024-05-06T07:08:09</registered></CMPerson>", "SYSUSER");
    // The xsd date-time is expected in stored form: 2024-05-06T07:08:09 becomes
    // 2024-05-06-07.08.09.
    assertEquals("2024-05-06-07.08.09", readPerson("P3").getRootElement().elementText("registered"));
  }

  @Test
  void inputXslOfServiceNamedBySoapAction() throws Exception {
    Message message = session.createTextMessage("<NewPerson xmlns=\"urn:cm\" id=\"P4\" fullName=\"Ann Lee\"/>");
    // The root and attributes don't fit CM-Person. The test expects the input XSL of the service
    // named at the end of the SOAP action, CMPersonXsl, to map fullName to name.
    message.setStringProperty("SOAPJMS_soapAction", "http://localhost/services/CMPersonXsl");
    send("InboundQueue", message, "SYSUSER");
    assertEquals("Ann Lee", readPerson("P4").getRootElement().elementText("name"));
  }

  @Test
  void blankUserRunsAsDefaultUser() throws Exception {
    send("InboundQueue", "<CMPerson xmlns=\"urn:cm\"><personId>P5</personId></CMPerson>", null);
    assertNotNull(readPerson("P5"));
  }

  @Test
  void unknownUserOrBadHashRefused() throws Exception {
    try (Connection connection = FrameworkSession.open()) {
      // Adds an external user whose stored F1_SECURITY_HASH the test expects to be refused,
      // alongside a user that doesn't exist.
      connection.createStatement().execute("INSERT INTO SC_USER (USER_ID, EXT_USER_ID, F1_SECURITY_HASH) VALUES ('BADHASH', 'bad.hash', '00')");
    }
    for (String user : new String[] {"nobody", "bad.hash"}) {
      String id = send("InboundQueue", "<CMPerson xmlns=\"urn:cm\"><personId>P6</personId></CMPerson>", user);
      // Rolled back on each try, so the broker moves it to its dead letter queue.
      assertNotNull(receive("ActiveMQ.DLQ", "JMSMessageID = '" + id + "'"));
    }
  }

  @Test
  void failureOnPostErrorServiceLeavesToDoAndRollsBack() throws Exception {
    // P9 is never stored, so the READ action fails on every delivery.
    String id = send("InboundQueue", "<CMPerson xmlns=\"urn:cm\" transactionType=\"READ\"><personId>P9</personId></CMPerson>", "SYSUSER");
    assertNotNull(receive("ActiveMQ.DLQ", "JMSMessageID = '" + id + "'"));
    // One try and the two redeliveries of the descriptor's maximumRedeliveries.
    assertEquals(3, toDoEntries(id));
  }

  @Test
  void extendedProcessorRetriesThenForwardsToErrorQueue() throws Exception {
    String id = send("ExtendedInboundQueue", "<CMPerson xmlns=\"urn:cm\" transactionType=\"READ\"><personId>P9</personId></CMPerson>", "SYSUSER");
    // The extended processor is expected to send the message to ErrorQueue with its correlation ID
    // set to the original message ID.
    assertNotNull(receive("ErrorQueue", "JMSCorrelationID = '" + id + "'"));
    // retryCount 2: tried three times.
    assertEquals(3, toDoEntries(id));
  }

  @Test
  void extendedProcessorForwardsUnreadableMessageAtOnce() throws Exception {
    // Truncated XML can't be parsed, and such a message must reach ErrorQueue; no to-do count is
    // checked here.
    String id = send("ExtendedInboundQueue", "<CMPerson><personId>P9", "SYSUSER");
    assertNotNull(receive("ErrorQueue", "JMSCorrelationID = '" + id + "'"));
  }
}
