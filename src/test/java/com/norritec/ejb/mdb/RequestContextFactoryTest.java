/*
 * Checks how RequestContextFactory maps message user names to user IDs and languages, and that a
 * changed language is seen only after the user cache is flushed.
 */
package com.norritec.ejb.mdb;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.norritec.base.support.context.FrameworkSession;

import java.sql.Connection;

import org.junit.jupiter.api.Test;

/** The user lookups of the message-driven beans: default user, case-insensitive names and the user caches. */
class RequestContextFactoryTest {

  private static void sql(String statement) throws Exception {
    try (Connection connection = FrameworkSession.open()) {
      connection.createStatement().executeUpdate(statement);
      connection.commit();
    }
  }

  @Test
  void resolvesUsersAndCachesTheirLanguageUntilFlushed() throws Exception {
    // Trailing blanks are dropped. With the second argument true the upper-case name matches,
    // while with false the mixed-case name is refused.
    assertEquals("JSMITH", RequestContextFactory.create("john.smith  ", false).getUserId());
    // A blank name resolves to the default user SYSUSER.
    assertEquals("SYSUSER", RequestContextFactory.create(" ", false).getUserId());
    assertEquals("JSMITH", RequestContextFactory.create("JOHN.SMITH", true).getUserId());
    assertThrows(InvalidMessageException.class, () -> RequestContextFactory.create("John.Smith", false));

    // The language is changed and committed outside the factory, so the next lookup still returns
    // the cached FRA until flushUserCachedEntries is called.
    sql("UPDATE SC_USER SET LANGUAGE_CD = 'DEU' WHERE USER_ID = 'JSMITH'");
    assertEquals("FRA", RequestContextFactory.create("john.smith", false).getLanguageCode());
    RequestContextFactory.flushUserCachedEntries();
    assertEquals("DEU", RequestContextFactory.create("john.smith", false).getLanguageCode());
  }
}
