package com.norritec.ejb.liteservice.api;

/**
 * Different XSD schema types can be retrieved using ServiceRemote#getSchema.
 */
public enum SchemaType {
    /** Business Object */
    BUSINESS_OBJECT("F1BO"),
    /** Business Service */
    BUSINESS_SERVICE("F1BS"),
    /** Service Script */
    SERVICE_SCRIPT("F1SC");

    private final String internal;

    private SchemaType(String raw) {
        this.internal = raw;
    }

    public String getInternalRepresentation() {
        return internal;
    }
}
