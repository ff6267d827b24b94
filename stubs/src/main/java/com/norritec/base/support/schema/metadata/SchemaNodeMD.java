package com.norritec.base.support.schema.metadata;

public class SchemaNodeMD {
}
