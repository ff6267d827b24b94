package com.norritec.ejb.service.management;

/**
 * Defines the various ways in which a service can execute.
 * 
 */
public enum ServiceExecutionType {
    /**
     * Per-type statistics and counts are keyed by these constants, and their names appear in the
     * reports.
     */
    READ, READ_SYSTEM, ADD, CHANGE, COPY, DEFAULT_ITEM, DELETE, EXECUTE_BO, EXECUTE_BS, EXECUTE_LIST, EXECUTE_SEARCH, 
    EXECUTE_SS, INVOKE_FUNCTION, VALIDATE;
}
