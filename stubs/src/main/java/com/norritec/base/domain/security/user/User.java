// Stand-in for the framework's user entity (the framework can't be had): one SC_USER row.
package com.norritec.base.domain.security.user;

import com.norritec.base.api.sql.SQLResultRow;
import com.norritec.base.domain.common.displayProfile.DisplayProfile;

public class User {

  private final SQLResultRow row;

  User(SQLResultRow row) {
    this.row = row;
  }

  /** The display profile held in the user's row. */
  public DisplayProfile getDisplayProfileCode() {
    return new DisplayProfile(row);
  }
}
