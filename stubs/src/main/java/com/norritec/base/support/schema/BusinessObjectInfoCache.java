// Stand-in for the framework's business object info cache (the framework can't be had): F1BO
// schemas from F1_SCHEMA, kept until flushed.
package com.norritec.base.support.schema;

import com.norritec.base.support.schema.metadata.SchemaMD;

public class BusinessObjectInfoCache {

  /** Null when there is no such business object. */
  public static BusinessObjectInfo getBusinessObjectInfo(String name) {
    SchemaMD schemaMD = SchemaInfo.lookup(BusinessObjectInfoCache.class.getSimpleName(), "F1BO", name);
    return schemaMD == null ? null : new BusinessObjectInfo(schemaMD);
  }
}
