package com.norritec.base.messaging.impl.json;

public class XMLToJSONSchemaVisitorForIWSV2 {
}
