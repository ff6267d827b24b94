// Stand-in for the framework's key store wrapper (the framework can't be had): a key store file, its
// password and its type; getKeyStore() gives an empty store of that type for the caller to load.
package com.norritec.shared.common.cryptography;

import java.security.KeyStore;
import java.security.KeyStoreException;

public class KeyStoreWrapper {

  private final String filename;
  private final String password;
  private final String type;

  protected KeyStoreWrapper(String filename, String password, String type) {
    this.filename = filename;
    this.password = password == null ? "" : password;
    this.type = type == null ? KeyStore.getDefaultType() : type;
  }

  public String getFilename() {
    return filename;
  }

  public char[] getKeyStorePassword() {
    return password.toCharArray();
  }

  public KeyStore getKeyStore() throws KeyStoreException {
    return KeyStore.getInstance(type);
  }
}
