// Stand-in for the framework's schema output options (the framework can't be had): the stand-in's
// schemas have nothing to expand, so the choice changes no output.
package com.norritec.base.support.schema.metadata.mapping;

public class SchemaOutputContext {

  public void shouldExpand(boolean expandIncludes, boolean expandDataAreas) {
  }
}
