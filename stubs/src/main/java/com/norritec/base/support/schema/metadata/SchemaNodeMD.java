// Stand-in for the framework's schema node metadata (the framework can't be had): the base of
// SchemaMD, the parsed schema that the JSON visitors are handed.
package com.norritec.base.support.schema.metadata;

public class SchemaNodeMD {
}
