// Stand-in for the framework's display profile (the framework can't be had): read from the
// display-profile columns of the user's row.
package com.norritec.base.domain.common.displayProfile;

import com.norritec.base.api.datatypes.Lookup;
import com.norritec.base.api.lookup.NumberGroupingSymbolLookup;
import com.norritec.base.api.sql.SQLResultRow;

public class DisplayProfile {

  private final SQLResultRow row;

  public DisplayProfile(SQLResultRow row) {
    this.row = row;
  }

  public String getDateDisplayFormat() {
    return row.getString("DATE_FORMAT");
  }

  public String getTimeFormat() {
    return row.getString("TIME_FORMAT");
  }

  public NumberGroupingSymbolLookup getNumberGroupingSymbol() {
    String symbol = row.getString("NUM_GROUP_SYMBOL");
    return symbol == null ? null : new NumberGroupingSymbolLookup(symbol);
  }

  public Lookup getDecimalSymbol() {
    return new Lookup(row.getString("DECIMAL_SYMBOL")) {
    };
  }

  public Format getNegativeNumberFormat() {
    return new Format(row.getString("NEG_NUM_FORMAT"));
  }

  public Format getNegativeCurrenyFormat() {
    return new Format(row.getString("NEG_CURRENCY_FORMAT"));
  }

  /** A negative-number format as the user interface writes it. */
  public static class Format {
    private final String format;

    Format(String format) {
      this.format = format;
    }

    public String asUIFormatString() {
      return format == null ? null : format.trim();
    }
  }
}
