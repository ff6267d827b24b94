// Stand-in for the framework's business object info (the framework can't be had): the parsed schema.
package com.norritec.base.support.schema;

import com.norritec.base.support.schema.metadata.SchemaMD;

public class BusinessObjectInfo extends SchemaInfo {

  BusinessObjectInfo(SchemaMD schemaMD) {
    super(schemaMD);
  }
}
