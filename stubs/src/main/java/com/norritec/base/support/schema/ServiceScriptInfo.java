// Stand-in for the framework's service script info (the framework can't be had): the parsed schema.
package com.norritec.base.support.schema;

import com.norritec.base.support.schema.metadata.SchemaMD;

public class ServiceScriptInfo extends SchemaInfo {

  ServiceScriptInfo(SchemaMD schemaMD) {
    super(schemaMD);
  }
}
