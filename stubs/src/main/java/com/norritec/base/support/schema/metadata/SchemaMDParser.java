// Stand-in for the framework's schema parser (the framework can't be had): parses schema XML into
// a SchemaMD under the given schema id.
package com.norritec.base.support.schema.metadata;

import com.norritec.shared.common.Dom4JHelper;

import org.dom4j.DocumentException;

public class SchemaMDParser {

  public static SchemaMD parse(String schemaXml, String schemaId) throws DocumentException {
    return new SchemaMD(schemaId, Dom4JHelper.parseText(schemaXml));
  }
}
