// Stand-in for the framework's trust store (the framework can't be had): the trust store named by
// the settings spl.truststore.file, spl.truststore.password and spl.truststore.type.
package com.norritec.shared.common.cryptography.truststore;

import com.norritec.shared.common.cryptography.KeyStoreWrapper;
import com.norritec.shared.environ.ApplicationProperties;

public class TrustStoreWrapper extends KeyStoreWrapper {

  private TrustStoreWrapper() {
    super(ApplicationProperties.getNullableProperty("spl.truststore.file"),
        ApplicationProperties.getNullableProperty("spl.truststore.password"),
        ApplicationProperties.getNullableProperty("spl.truststore.type"));
  }

  public static KeyStoreWrapper getInstance() {
    return new TrustStoreWrapper();
  }
}
