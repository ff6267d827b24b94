// Stand-in for the framework's business service info cache (the framework can't be had): F1BS
// schemas from F1_SCHEMA, kept until flushed.
package com.norritec.base.support.schema;

import com.norritec.base.support.schema.metadata.SchemaMD;
import com.norritec.shared.common.ApplicationError;

public class BusinessServiceInfoCache {

  /** Null when there is no such business service. */
  public static BusinessServiceInfo getBusinessServiceInfo(String name) {
    SchemaMD schemaMD = SchemaInfo.lookup(BusinessServiceInfoCache.class.getSimpleName(), "F1BS", name);
    return schemaMD == null ? null : new BusinessServiceInfo(schemaMD);
  }

  public static BusinessServiceInfo getRequiredBusinessServiceInfo(String name) {
    BusinessServiceInfo info = getBusinessServiceInfo(name);
    if (info == null) {
      throw new ApplicationError("Business service " + name + " does not exist.");
    }
    return info;
  }
}
