/*
 * Calls the lite Service directly, with one Context for user JSMITH in language FRA that every
 * test shares. initializeContext runs once before any test, and every call assumes it has run. The
 * tests cover a business object ADD followed by READ, business service and service script
 * execution, schema lookup for each SchemaType, the error text for an unknown service, and the
 * mapping of external user john.smith to JSMITH and FRA.
 */
package com.norritec.ejb.liteservice.impl;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.norritec.ejb.liteservice.api.BusinessObjectAction;
import com.norritec.ejb.liteservice.api.Context;
import com.norritec.ejb.liteservice.api.SchemaType;
import com.norritec.ejb.liteservice.api.ServiceException;
import com.norritec.ejb.liteservice.api.UserProfile;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** The lite service as the host creates it, called with a Context for a seeded user. */
class LiteServiceTest {

    private static final Service service = new Service();
    /**
     * false means warnings raised by the calls are not ignored; the SRInfo value is an empty
     * element.
     */
    private static final Context context = new Context("JSMITH", "FRA", "<SRInfo/>", false);

    @BeforeAll
    static void startService() {
        service.initializeContext();
    }

    @Test
    void executesBusinessObjectsServicesAndScriptsAsTheContextsUser() throws Exception {
        // The item is added and read back in the same test, so the read doesn't depend on which
        // test runs first.
        service.executeBO("CM-Person", "<CM-Person><personId>LITE1</personId><name>Lite</name></CM-Person>",
                BusinessObjectAction.ADD, context);
        assertTrue(service.executeBO("CM-Person", "<CM-Person><personId>LITE1</personId></CM-Person>",
                BusinessObjectAction.READ, context).contains("<name>Lite</name>"));
        assertTrue(service.executeBS("CM-Echo", "<CM-Echo><text>hello</text></CM-Echo>", context)
                .contains("<text>hello</text>"));
        assertTrue(service.executeSS("CM-Greet", "<CM-Greet><name>Ann</name></CM-Greet>", context)
                .contains("<name>Ann</name>"));
    }

    @Test
    void applicationErrorComesBackAsServiceExceptionWithItsText() {
        ServiceException e = assertThrows(ServiceException.class,
                () -> service.executeBS("CM-Missing", "<CM-Missing/>", context));
        // The message must name the missing service and must not contain "See log", so the caller
        // sees the application's own text.
        assertTrue(e.getMessage().contains("CM-Missing") && !e.getMessage().contains("See log"), e.getMessage());
    }

    @Test
    void getSchemaReturnsTheSchemaOfEachType() throws Exception {
        assertTrue(service.getSchema(SchemaType.BUSINESS_OBJECT, "CM-Person").contains("<personId"));
        assertTrue(service.getSchema(SchemaType.BUSINESS_SERVICE, "CM-Echo").contains("<text/>"));
        assertTrue(service.getSchema(SchemaType.SERVICE_SCRIPT, "CM-Greet").contains("<greeting/>"));
    }

    @Test
    void userLanguageAndProfileOfAnExternalUser() throws Exception {
        assertEquals("FRA", service.getUserLanguage("john.smith"));
        UserProfile profile = service.getUserProfile("john.smith");
        assertEquals("JSMITH", profile.getOuafUserId());
        assertEquals("FRA", profile.getUserLanguage());
        // An unknown external user must fail with exactly this message.
        assertEquals("User nobody was not found", assertThrows(ServiceException.class, () -> service.getUserProfile("nobody")).getMessage());
    }
}
