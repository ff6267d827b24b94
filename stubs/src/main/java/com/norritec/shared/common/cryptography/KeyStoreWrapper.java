package com.norritec.shared.common.cryptography;

public class KeyStoreWrapper {
}
