// Stand-in for the framework's business service info (the framework can't be had): the parsed schema.
package com.norritec.base.support.schema;

import com.norritec.base.support.schema.metadata.SchemaMD;

public class BusinessServiceInfo extends SchemaInfo {

  BusinessServiceInfo(SchemaMD schemaMD) {
    super(schemaMD);
  }
}
