package com.norritec.ejb.service.management;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

/**
 * Service data defines the service name and its various sub types for which the service was executed.
 * 
 * 
 */
public class ServiceData {

    /**
     * Iteration over this map, and therefore the order of types in every report, follows HashMap
     * hashing, not enum declaration order.
     */
    private Map<ServiceExecutionType, ServiceTypeData> dataContainer =
            new HashMap<ServiceExecutionType, ServiceTypeData>();

    /**
     * Gives the current set of service types. This method should be used within a synchronized block.
     * 
     * @return returns the Set of service types.
     */
    public Set<ServiceExecutionType> getServiceTypes() {
        // This is the live key set. ServiceDataContainer iterates it holding its lock, which
        // ServiceExecutionDataCollector also holds around addModify.
        return dataContainer.keySet();
    }

    /**
     * Gives the data object containing data for a service type.
     * 
     * @param executionType
     *            the type for which data has to be returned.
     * @return returns the service type data for the given type.
     */
    public ServiceTypeData getServiceTypeData(ServiceExecutionType executionType) {
        // An unknown type gets a new, zeroed object that is not stored; the caller must pass it to
        // addModify to keep it.
        ServiceTypeData data = new ServiceTypeData();
        if (dataContainer.containsKey(executionType)) {
            data = dataContainer.get(executionType);
        }
        return data;
    }

    /**
     * Used for adding or modifying a service type data for an existing type.
     * 
     * @param execType
     *            the type for which service type data will be modified
     * @param typeData
     *            the new or modiified data for a service type.
     */
    public void addModify(ServiceExecutionType execType, ServiceTypeData typeData) {
        // Replaces any entry already held for the type.
        dataContainer.put(execType, typeData);
    }
}
