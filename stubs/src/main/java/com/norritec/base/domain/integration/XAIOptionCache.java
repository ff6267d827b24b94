// Stand-in for the framework's XAI option cache (the framework can't be had): reads CI_XAI_OPTION
// in the current session; null for an option that has no row.
package com.norritec.base.domain.integration;

import com.norritec.base.api.sql.PreparedStatement;
import com.norritec.base.api.sql.SQLResultRow;
import com.norritec.base.support.context.SessionHolder;

public class XAIOptionCache {

  public static String getXAIOptionValue(String option) {
    PreparedStatement statement = SessionHolder.getSession().createPreparedStatement(
        "SELECT OPTION_VALUE FROM CI_XAI_OPTION WHERE OPTION_FLG = :option", "XAI option");
    statement.bindString("option", option, "OPTION_FLG");
    SQLResultRow row = statement.firstRow();
    return row == null ? null : row.getString("OPTION_VALUE");
  }
}
