package com.norritec.base.messaging.impl.json;

public class XMLToJSONSchemaVisitor {
}
