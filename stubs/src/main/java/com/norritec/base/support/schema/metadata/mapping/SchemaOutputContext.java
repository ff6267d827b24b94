package com.norritec.base.support.schema.metadata.mapping;

public class SchemaOutputContext {
}
