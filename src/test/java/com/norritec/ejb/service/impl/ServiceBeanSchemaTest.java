/*
 * Drives schema-based calls (business objects through executeBO, business services through
 * executeBS, scripts through executeSS) with XML request strings, through one shared, started
 * ServiceBean, and checks the XML or JSON text that comes back. Context variables such as
 * RestDateTimeFormat, iwsName, operationName and httpMethod are set per call and change how dates
 * are read and written and how replies are named. Failures are expected as ServiceBeanException
 * wrapping an ApplicationError, whose message text errorText extracts for content checks. The last
 * test rewrites the CM-Greet schema row directly over JDBC and restores it in finally, because the
 * other tests depend on that schema.
 */
package com.norritec.ejb.service.impl;

import static com.norritec.base.api.businessObject.BusinessObjectAction.ADD;
import static com.norritec.base.api.businessObject.BusinessObjectAction.DELETE;
import static com.norritec.base.api.businessObject.BusinessObjectAction.READ;
import static com.norritec.base.api.businessObject.BusinessObjectAction.REPLACE;
import static com.norritec.base.api.businessObject.BusinessObjectAction.UPDATE;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.norritec.base.api.service.RequestContext;
import com.norritec.base.support.context.FrameworkSession;
import com.norritec.ejb.service.ServiceBeanException;
import com.norritec.shared.common.ApplicationError;
import com.norritec.shared.common.ResponseType;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.util.HashMap;
import java.util.Map;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.function.Executable;

/** Issue 4 jobs 3, 4 and 5: schema-based calls through ServiceBean as the host creates it. */
class ServiceBeanSchemaTest {

  /**
   * Shared by all tests; the CM-Person records written by one test stay in the store the bean
   * reads from.
   */
  private static final ServiceBean bean = new ServiceBean();

  @BeforeAll
  static void start() {
    // Starts the bean once, before any test runs.
    bean.initializeContext();
  }

  /**
   * Takes variables as name/value pairs: context("iwsName", "CMEcho") sets iwsName to CMEcho. An
   * odd count fails at variables[i + 1] with ArrayIndexOutOfBoundsException.
   */
  private static RequestContext context(String... variables) {
    RequestContext context = new RequestContext();
    context.setUserId("JSMITH");
    context.setLanguageCode("ENG");
    for (int i = 0; i < variables.length; i += 2) {
      context.setVariable(variables[i], variables[i + 1]);
    }
    return context;
  }

  /**
   * Asserts both the wrapper type and the ApplicationError inside it, then returns the server
   * message text for the caller to search.
   */
  private static String errorText(Executable call) {
    ServiceBeanException e = assertThrows(ServiceBeanException.class, call);
    return assertInstanceOf(ApplicationError.class, e.getOriginalException()).getServerMessage().getMessageText();
  }

  @Test
  void businessObjectActionsWithRestDateTimes() throws Exception {
    // With RestDateTimeFormat set to xsd, ADD accepts an xsd dateTime (date, T, then time) and
    // returns it in the same form.
    String added = bean.executeBO("<CM-Person><personId>SB1</personId><name>Ann</name><birthDate>1990-01-02</birthDate>"
        + "<registered>2024-05-01T10:20:30</registered></CM-Person>", "CM-Person", ADD, context("RestDateTimeFormat", "xsd"), true);
    assertTrue(added.contains("<registered>2024-05-01T10:20:30</registered>"), added);
    String key = "<CM-Person><personId>SB1</personId></CM-Person>";
    // A READ with no format variable is expected to show the same instant in the
    // yyyy-MM-dd-HH.mm.ss form, so the variable governs only the text of the call it is set on.
    assertTrue(bean.executeBO(key, "CM-Person", READ, context(), true).contains("<registered>2024-05-01-10.20.30</registered>"));

    // UPDATE sends only name and is expected to keep birthDate; REPLACE, below, is expected to
    // drop every field the request leaves out.
    String updated = bean.executeBO("<CM-Person><personId>SB1</personId><name>Bea</name></CM-Person>", "CM-Person", UPDATE, context(), true);
    assertTrue(updated.contains("<name>Bea</name>") && updated.contains("<birthDate>1990-01-02</birthDate>"), updated);
    bean.executeBO("<CM-Person><personId>SB1</personId><name>Cy</name></CM-Person>", "CM-Person", REPLACE, context(), true);
    String replaced = bean.executeBO(key, "CM-Person", READ, context(), true);
    assertTrue(replaced.contains("<name>Cy</name>") && !replaced.contains("birthDate"), replaced);

    bean.executeBO(key, "CM-Person", DELETE, context(), true);
    // Once the record is deleted, READ is expected to fail with a message saying there is "no
    // item".
    assertTrue(errorText(() -> bean.executeBO(key, "CM-Person", READ, context(), true)).contains("no item"));
    // A value that cannot be parsed as an xsd dateTime is expected to fail with an error that
    // names the field.
    assertTrue(errorText(() -> bean.executeBO("<CM-Person><personId>SB9</personId><registered>May 1</registered></CM-Person>",
        "CM-Person", ADD, context("RestDateTimeFormat", "xsd"), true)).contains("registered"));
  }

  @Test
  void responseTypesAndWebServiceOperation() throws Exception {
    // The lang attribute on name is expected to be dropped from the reply; endsWith leaves room
    // for any text ahead of the element.
    String xml = bean.executeBO("<CM-Person><personId>SB2</personId><name lang=\"en\">Dan</name><birthDate>1980-03-04</birthDate></CM-Person>",
        "CM-Person", ADD, context(), true, ResponseType.XML);
    assertTrue(xml.endsWith("<CM-Person><personId>SB2</personId><name>Dan</name><birthDate>1980-03-04</birthDate></CM-Person>"), xml);

    // JSON_V2 has no root wrapper, and a repeated element becomes an array.
    assertEquals("{\"text\":[\"hi\",\"ho\"]}", bean.executeBS("<CM-Echo><text>hi</text><text>ho</text></CM-Echo>", "CM-Echo",
        context(), true, ResponseType.JSON_V2));
    // JSON_V1 wraps the reply in an object named after iwsName, and a single element stays a plain
    // string.
    assertEquals("{\"CMEcho\":{\"text\":\"hi\"}}", bean.executeBS("<CM-Echo><text>hi</text></CM-Echo>", "CM-Echo",
        context("iwsName", "CMEcho"), true, ResponseType.JSON_V1));

    // Reads back SB2, added earlier in this same test, through the web-service operation; the
    // reply is expected to use the operation's field names (id, fullName, born) instead of the
    // schema's.
    RequestContext webService = context("iwsName", "CMPersonWS", "operationName", "getPerson", "RestDateTimeFormat", "xsd");
    assertEquals("{\"CMPersonWS\":{\"id\":\"SB2\",\"fullName\":\"Dan\",\"born\":\"1980-03-04\"}}",
        bean.executeBO("<CM-Person><id>SB2</id></CM-Person>", "CM-Person", READ, webService, true, ResponseType.JSON_V1));
    // The script echoes name and stamp and adds httpMethod, taken from the context variable of the
    // same name.
    assertEquals("{\"name\":\"Eve\",\"stamp\":\"2024-02-29T23:59:58\",\"httpMethod\":\"POST\"}",
        bean.executeSS("CM-Greet", "<CM-Greet><name>Eve</name><stamp>2024-02-29T23:59:58</stamp></CM-Greet>",
            context("httpMethod", "POST", "RestDateTimeFormat", "xsd"), true, ResponseType.JSON_V2));
    // The overload without a response type is expected to return XML that holds only name.
    assertTrue(bean.executeSS("CM-Greet", "<CM-Greet><name>Eve</name></CM-Greet>", context("httpMethod", "POST"), true)
        .endsWith("<CM-Greet><name>Eve</name></CM-Greet>"));
  }

  @Test
  void unknownNamesRaiseTheApplicationError() {
    // Each of the six overloads, with and without a response type, is expected to name the unknown
    // CM-Nope in its error.
    assertTrue(errorText(() -> bean.executeBO("<x/>", "CM-Nope", READ, context(), true)).contains("CM-Nope"));
    assertTrue(errorText(() -> bean.executeBO("<x/>", "CM-Nope", READ, context(), true, ResponseType.JSON_V2)).contains("CM-Nope"));
    assertTrue(errorText(() -> bean.executeBS("<x/>", "CM-Nope", context(), true)).contains("CM-Nope"));
    assertTrue(errorText(() -> bean.executeBS("<x/>", "CM-Nope", context(), true, ResponseType.XML)).contains("CM-Nope"));
    assertTrue(errorText(() -> bean.executeSS("CM-Nope", "<x/>", context(), true)).contains("CM-Nope"));
    assertTrue(errorText(() -> bean.executeSS("CM-Nope", "<x/>", context(), true, ResponseType.XML)).contains("CM-Nope"));
  }

  @Test
  void scriptParametersAndFunction() throws Exception {
    // A mutable HashMap copy of the immutable Map.of result, because that is the type passed to
    // executeSS and invokeFunction.
    HashMap<String, String> parameters = new HashMap<String, String>(Map.of("name", "Ann"));
    // With a parameter map and a field name, executeSS is expected to return that field's value;
    // invokeFunction is expected to give back a map equal to its input.
    assertEquals("Ann", bean.executeSS("CM-Greet", parameters, "name", context()));
    assertEquals(parameters, bean.invokeFunction("CMFUNC", parameters, context()));
  }

  @Test
  void changedSchemaIsSeenOnlyAfterFlush() throws Exception {
    // The schema as stored, used to restore it. Its httpMethod element is the marker: it shows up
    // in the reply only while this schema is the one in force.
    String original = "<schema><name/><httpMethod/><day dataType=\"date\"/><stamp dataType=\"dateTime\"/><greeting/></schema>";
    String request = "<CM-Greet><name>Al</name></CM-Greet>";
    assertTrue(bean.executeSS("CM-Greet", request, context("httpMethod", "GET"), true, ResponseType.XML).contains("httpMethod"));
    try {
      setGreetSchema("<schema><name/></schema>");
      // The database now holds a schema without httpMethod, yet the reply still has it, showing
      // the old schema is still cached.
      assertTrue(bean.executeSS("CM-Greet", request, context("httpMethod", "GET"), true, ResponseType.XML).contains("httpMethod"));
      // Flushing only ServiceScriptInfoCache is expected to be enough for the new schema to take
      // effect.
      bean.flushCaches(new String[] { "ServiceScriptInfoCache" });
      assertFalse(bean.executeSS("CM-Greet", request, context("httpMethod", "GET"), true, ResponseType.XML).contains("httpMethod"));
      setGreetSchema(original);
      // After the original schema is written back, flushAllCaches is expected to make it visible
      // again.
      bean.flushAllCaches();
      assertTrue(bean.executeSS("CM-Greet", request, context("httpMethod", "GET"), true, ResponseType.XML).contains("httpMethod"));
    } finally {
      // Runs even after a failed assertion, so the other tests never see the reduced schema left
      // behind in the database or the cache.
      setGreetSchema(original);
      bean.flushAllCaches();
    }
  }

  /**
   * Writes SCHEMA_DEFN on a connection from FrameworkSession.open; try-with-resources closes the
   * statement and then the connection.
   */
  private static void setGreetSchema(String schema) throws Exception {
    try (Connection connection = FrameworkSession.open();
        PreparedStatement statement = connection.prepareStatement("UPDATE F1_SCHEMA SET SCHEMA_DEFN = ? WHERE SCHEMA_NAME = 'CM-Greet'")) {
      statement.setString(1, schema);
      statement.executeUpdate();
    }
  }
}
