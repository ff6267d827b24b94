package com.norritec.base.messaging.api;

public class XSLTransformer {
}
