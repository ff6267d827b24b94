/*
 * Enumerates three schema types, each holding a string equal to its constant name.
 */
package com.norritec.ejb.mdb;

public enum SchemaType {

  F1BO("F1BO"),

  F1BS("F1BS"), 
  
  F1SC("F1SC");
  
  
  private final String schemaType;
  
  private SchemaType(String schemaType){
    this.schemaType = schemaType;
  }
  
  /**
   * Returns the stored string, so F1BS gives "F1BS".
   */
  public String getValue(){
    return schemaType;
  }

}
