package com.norritec.ejb.service.management;

/**
 * This interface provides methods to check connectivity with application and business servers and database
 * connectivity.
 * 
 */
public interface ProbeTransactionMBean {
    /**
     * Checks connectivity to the application server.
     * 
     * @return String containing the results of the service
     */
    public abstract String checkApplicationServer();

    /**
     * Checks connectivity to the business application server.
     * 
     * @return String containing the results of the service
     */
    public abstract String checkBusinessApplicationServer();

    /**
     * Checks connectivity to the database.
     * 
     * @return String containing the results of the service
     */
    public abstract String checkDatabaseConnectivity();
}
