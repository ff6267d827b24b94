/*
 * Exercises the page, list, search, system-read and user-log entry points of one ServiceBean that
 * every test shares, started once before them all. Each call gets a fresh RequestContext for user
 * JSMITH, and stored items are PageBody maps keyed by ID and NAME. Each test writes under its own
 * service name (CM-PAGE, CM-LIST, CM-LOG) and asserts only on what it wrote, so the result does
 * not depend on the order JUnit picks. The log test turns debug logging on through a system
 * property for just one call and clears it again in finally.
 */
package com.norritec.ejb.service.impl;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.norritec.base.api.logging.data.command.AdvancedLoggingCommand;
import com.norritec.base.api.service.IItemList;
import com.norritec.base.api.service.IListBody;
import com.norritec.base.api.service.ListHeader;
import com.norritec.base.api.service.PageBody;
import com.norritec.base.api.service.PageHeader;
import com.norritec.base.api.service.RequestContext;
import com.norritec.base.api.service.SearchHeader;
import com.norritec.ejb.service.ServiceBeanException;
import com.norritec.shared.common.ApplicationError;
import com.norritec.shared.common.LoggedException;

import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.LinkedList;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** Page, list and search services, system reads and user logs through ServiceBean as the host creates it. */
class ServiceBeanPageTest {

    private static final ServiceBean bean = new ServiceBean();

    @BeforeAll
    static void startBean() {
        // Runs once, before any test, so every service call below goes to an initialized bean.
        bean.initializeContext();
    }

    /**
     * A new context per call, so variables a call writes into it, such as "action" after add,
     * never leak into another step's assertions.
     */
    private static RequestContext userContext() {
        RequestContext requestContext = new RequestContext();
        requestContext.setUserId("JSMITH");
        requestContext.setLanguageCode("FRA");
        return requestContext;
    }

    /**
     * Builds both the item to store and, for the list test, the row expected back; the ID doubles
     * as the key the headers look up.
     */
    private static PageBody item(String id, String name) {
        PageBody item = new PageBody();
        item.put("ID", id);
        item.put("NAME", name);
        return item;
    }

    @Test
    void pageServiceAddsReadsChangesCopiesAndDeletesAnItem() throws Exception {
        RequestContext requestContext = userContext();
        PageHeader header = new PageHeader();
        header.put("ID", "P1");

        // Besides storing the item, add is expected to record the action it performed in the
        // context's "action" variable.
        bean.add("CM-PAGE", item("P1", "Ann"), requestContext);
        assertEquals("ADD", requestContext.getVariable("action"));
        assertEquals("Ann", bean.read("CM-PAGE", header, requestContext).getString("NAME"));

        // change replaces the stored NAME; the following copy, given only the header ID, is
        // expected to return the changed item.
        PageBody changed = item("P1", "Bob");
        bean.change("CM-PAGE", changed, requestContext);
        assertEquals("Bob", bean.copy("CM-PAGE", header, requestContext).getString("NAME"));
        // For an item that is already complete, defaultItem is expected to hand back an equal
        // body.
        assertEquals(changed, bean.defaultItem("CM-PAGE", changed, requestContext));
        // A filled item must pass validation without throwing, in contrast to the empty item in
        // the next test.
        bean.validate("CM-PAGE", changed, requestContext);

        bean.delete("CM-PAGE", changed, requestContext);
        // After delete, read is expected to return an empty body with no ID rather than throw.
        assertNull(bean.read("CM-PAGE", header, requestContext).getString("ID"));
    }

    @Test
    void validatingAnEmptyItemReachesTheCallerAsServiceBeanException() {
        // A validation failure is expected to arrive wrapped in ServiceBeanException, with the
        // ApplicationError kept as its original exception.
        ServiceBeanException e = assertThrows(ServiceBeanException.class,
                () -> bean.validate("CM-PAGE", new PageBody(), userContext()));
        assertInstanceOf(ApplicationError.class, e.getOriginalException());
    }

    @Test
    void listAndSearchReturnTheMatchingItems() throws Exception {
        RequestContext requestContext = userContext();
        bean.add("CM-LIST", item("L1", "Ann"), requestContext);
        bean.add("CM-LIST", item("L2", "Bob"), requestContext);
        ListHeader header = new ListHeader();
        // Filtering on NAME = Bob selects one of the two rows added above, the one with ID L2.
        header.put("NAME", "Bob");

        IItemList<? extends IListBody> list = bean.executeList("CM-LIST", header, false, requestContext);
        assertEquals(1, list.size());
        assertEquals("L2", list.getListBodies().get(0).getString("ID"));
        // An empty SearchHeader carries no filter, so both rows added above are expected.
        assertEquals(2, bean.executeSearch("CM-LIST", new SearchHeader(), requestContext).size());
    }

    @Test
    void systemReadsAreAllowedOnlyForTheListedServices() throws Exception {
        PageHeader header = new PageHeader();
        header.put("KEY1", "CM-Echo");
        header.put("KEY2", "F1BS");
        assertTrue(bean.readSystem("SchemaViewService", header, userContext()).getString("F1_SCHEMA_DOC")
                .contains("<text/>"));
        // The security-profile list is permitted, and with an empty header it is expected to
        // return no rows.
        assertEquals(0, bean.executeSystemList("F1-GetUserSecProfile", new ListHeader(), false, userContext()).size());

        // Any service outside the permitted set is refused with a LoggedException; the message
        // begins with "Service" for reads and with "List Service" for lists.
        LoggedException read = assertThrows(LoggedException.class,
                () -> bean.readSystem("CM-PAGE", new PageHeader(), userContext()));
        assertEquals("Service CM-PAGE cannot be called without security checking.", read.getMessage());
        LoggedException list = assertThrows(LoggedException.class,
                () -> bean.executeSystemList("CM-LIST", new ListHeader(), false, userContext()));
        assertEquals("List Service CM-LIST cannot be called without security checking.", list.getMessage());
    }

    @Test
    void userLogHoldsTheLinesOfTheUsersCallsAndTheLoggingConfiguration() throws Exception {
        // Same pattern as the time bounds that getUserLogEntries takes below.
        DateTimeFormatter format = DateTimeFormatter.ofPattern("yyyy-MM-dd-HH.mm.ss");
        // The window opens one minute back, so the read below falls inside it even if the clock
        // ticks over during the test.
        String from = LocalDateTime.now().minusMinutes(1).format(format);
        // Debug logging is on only for this one read; finally clears it even if the read throws,
        // so later tests run without it.
        System.setProperty("spl.log.debug", "true");
        try {
            bean.read("CM-LOG", new PageHeader(), userContext());
        } finally {
            System.clearProperty("spl.log.debug");
        }

        // Expects exactly two lines, oldest first: the start and then the end of the read above.
        LinkedList<String> lines = bean.getUserLogEntries("JSMITH", 2);
        assertEquals(2, lines.size());
        assertTrue(lines.get(0).contains("Start read CM-LOG"), lines.get(0));
        assertTrue(lines.get(1).contains("End read CM-LOG"), lines.get(1));
        // A window around now returns the same two lines, and a window lying wholly in the past
        // returns none.
        assertEquals(lines, bean.getUserLogEntries("JSMITH", 2, from, LocalDateTime.now().plusMinutes(1).format(format)));
        assertTrue(bean.getUserLogEntries("JSMITH", 2, "2000-01-01-00.00.00", "2000-12-31-00.00.00").isEmpty());

        // The command sets JSMITH's logging configuration, which getUserConfigLogEntries is then
        // expected to report as DEBUG.
        bean.executeConfigLogCommand(new AdvancedLoggingCommand("JSMITH", "DEBUG"));
        assertEquals("DEBUG", bean.getUserConfigLogEntries("JSMITH"));
    }
}
