// Stand-in for the framework's cryptography (the framework can't be had): a hash is the
// lowercase hex SHA-256 of the text; nothing here is encrypted.
package com.norritec.shared.common;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class Cryptography {

  public static boolean isAuthentic(String text, String hash) {
    try {
      byte[] digest = MessageDigest.getInstance("SHA-256").digest(text.getBytes(StandardCharsets.UTF_8));
      StringBuilder hex = new StringBuilder();
      for (byte b : digest) {
        hex.append(String.format("%02x", b));
      }
      return hex.toString().equals(hash);
    } catch (NoSuchAlgorithmException e) {
      throw new IllegalStateException(e);
    }
  }

  public static String decryptIfNeeded(String text) {
    return text;
  }
}
