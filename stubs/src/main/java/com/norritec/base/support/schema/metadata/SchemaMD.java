// Stand-in for the framework's schema metadata (the framework can't be had): holds a schema's
// parsed XML. The stand-in's schemas include nothing, so the expanded form is the XML itself.
package com.norritec.base.support.schema.metadata;

import com.norritec.base.support.schema.metadata.mapping.SchemaOutputContext;

import org.dom4j.Document;

public class SchemaMD extends SchemaNodeMD {

  private final String schemaId;
  private final Document document;

  public SchemaMD(String schemaId, Document document) {
    this.schemaId = schemaId;
    this.document = document;
  }

  public String getSchemaId() {
    return schemaId;
  }

  public String getName() {
    return schemaId;
  }

  /** A copy, so a caller's changes don't reach the cached schema. */
  public Document toXMLDocument() {
    return (Document) document.clone();
  }

  public Document toXMLDocument(SchemaOutputContext context) {
    return toXMLDocument();
  }

  public Document toExpandedXMLDocument(boolean forDataArea) {
    return toXMLDocument();
  }
}
