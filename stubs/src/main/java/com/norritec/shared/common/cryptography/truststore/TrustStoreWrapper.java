package com.norritec.shared.common.cryptography.truststore;

public class TrustStoreWrapper {
}
