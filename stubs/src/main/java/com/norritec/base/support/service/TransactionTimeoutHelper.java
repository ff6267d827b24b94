package com.norritec.base.support.service;

public class TransactionTimeoutHelper {
}
