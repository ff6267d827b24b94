// Stand-in for the framework's installation options (the framework can't be had): language and
// currency come from the settings spl.installation.language, spl.installation.currency and
// spl.installation.currency.decimals.
package com.norritec.base.api.installation;

import com.norritec.shared.environ.ApplicationProperties;

import java.math.BigInteger;

public class InstallationHelper {

  public static String getLanguageCode() {
    return setting("spl.installation.language", "ENG");
  }

  public static String getCurrencyCode() {
    return setting("spl.installation.currency", "USD");
  }

  public static Installation getInstallation() {
    return new Installation();
  }

  private static String setting(String name, String defaultValue) {
    String value = ApplicationProperties.getNullableProperty(name);
    return value == null ? defaultValue : value.trim();
  }

  /** The installation record. */
  public static class Installation {
    public Currency getCurrency() {
      return new Currency();
    }
  }

  /** The installation currency. */
  public static class Currency {
    public BigInteger getDecimalPositions() {
      return new BigInteger(setting("spl.installation.currency.decimals", "2"));
    }
  }
}
