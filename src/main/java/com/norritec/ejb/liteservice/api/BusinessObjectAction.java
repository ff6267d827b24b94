package com.norritec.ejb.liteservice.api;

public enum BusinessObjectAction {
    /**
     * Action to add a new business object.
     */
	ADD,
    /**
     * Action to update an existing business object.
     */
    UPDATE,
    /**
     * Action to replace an existing business object.
     */
    REPLACE,
    /**
     * Action to delete an existing business object.
     */
    DELETE,
    /**
     * Action to read an existing business object.
     */
    READ;
}
