// Stand-in for the framework's service script info cache (the framework can't be had): F1SC
// schemas from F1_SCHEMA, kept until flushed. Its callers use the info without a check, so an
// unknown script raises an ApplicationError.
package com.norritec.base.support.schema;

import com.norritec.base.support.schema.metadata.SchemaMD;
import com.norritec.shared.common.ApplicationError;

public class ServiceScriptInfoCache {

  public static ServiceScriptInfo getServiceScriptInfo(String name) {
    SchemaMD schemaMD = SchemaInfo.lookup(ServiceScriptInfoCache.class.getSimpleName(), "F1SC", name);
    if (schemaMD == null) {
      throw new ApplicationError("Service script " + name + " does not exist.");
    }
    return new ServiceScriptInfo(schemaMD);
  }
}
