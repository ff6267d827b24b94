// Stand-in for the framework's user id (the framework can't be had): getEntity() loads the SC_USER row.
package com.norritec.base.domain.security.user;

import com.norritec.base.api.datatypes.Id;
import com.norritec.base.api.sql.PreparedStatement;
import com.norritec.base.api.sql.SQLResultRow;
import com.norritec.base.support.context.SessionHolder;

public class User_Id extends Id {

  public User_Id(String userId) {
    super(userId);
  }

  /** The user, or null when no row has this id. */
  public User getEntity() {
    PreparedStatement statement = SessionHolder.getSession().createPreparedStatement(
        "SELECT * FROM SC_USER WHERE USER_ID = :userId", "User");
    statement.bindString("userId", getIdValue(), "USER_ID");
    SQLResultRow row = statement.firstRow();
    return row == null ? null : new User(row);
  }
}
