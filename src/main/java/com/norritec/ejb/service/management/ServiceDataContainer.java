package com.norritec.ejb.service.management;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

/**
 * Used for containing the statistical data related to service execution for all the services. Also helps to fetch the
 * data containing in the data container based on various criteria.
 * 
 */
public class ServiceDataContainer {

    /**
     * Keyed by service name. Each value holds statistics per execution type for that service.
     */
    private Map<String, ServiceData> serviceDataMap = new HashMap<String, ServiceData>();
    /**
     * Counts are kept as decimal strings. add parses and rewrites them, so "4" becomes "5".
     */
    private Map<ServiceExecutionType, String> typeCountMap = new HashMap<ServiceExecutionType, String>();
    /**
     * Created eagerly. The private constructor makes this the only instance, so getInstance() and
     * this refer to the same data.
     */
    private static final ServiceDataContainer INSTANCE = new ServiceDataContainer();

    /**
     * Gives the instance of the ServiceDataContainer
     * 
     * @return returns the instance for ServiceDataContainer
     */
    public static ServiceDataContainer getInstance() {
        return INSTANCE;
    }

    /**
     * Singleton pattern
     */
    private ServiceDataContainer() {
    }

    /**
     * Gives the stored data for a service, or a new empty data object if the service is not present.
     * 
     * @param serviceName
     *            the service name for which data should be provided.
     * @return returns the service data for the given service.
     */
    protected ServiceData getServiceData(String serviceName) {
        // A service that is not present gets a new, empty ServiceData that is not stored until add
        // is called.
        ServiceData data = new ServiceData();
        if (serviceDataMap.containsKey(serviceName)) {
            data = serviceDataMap.get(serviceName);
        }
        return data;
    }

    /**
     * Used to add a service with its associated data
     * 
     * @param serviceName
     *            the name of the service.
     * @param type
     *            the type for which the service was executed
     * @param serviceData
     *            the statistical data that has to be preserved.
     */
    public synchronized void add(String serviceName, ServiceExecutionType type, ServiceData serviceData) {
        // Replaces the service's entry. The type count rises on every call, so it counts
        // executions of that type across all services.
        serviceDataMap.put(serviceName, serviceData);
        if (typeCountMap.containsKey(type)) {
            typeCountMap.put(type, Integer.toString(Integer.parseInt(typeCountMap.get(type)) + 1));
        } else {
            typeCountMap.put(type, Integer.toString(1));
        }
    }

    /**
     * A display friendly method to give min execution time for a service.
     * 
     * @param serviceName
     *            the service name for with data should be provided.
     * @return returns formatted string data with service name and its multiple executions statistical data.
     */
    public synchronized String getMinTime(String serviceName) {
        StringBuffer buff = new StringBuffer();
        buff.append("ServiceName -> " + serviceName + "\n");
        ServiceData serviceData = ServiceDataContainer.getInstance().getServiceData(serviceName);
        // For an unknown service this set is empty, and the result is the ServiceName line alone.
        Set<ServiceExecutionType> serviceTypes = serviceData.getServiceTypes();
        for (ServiceExecutionType execType : serviceTypes) {
            ServiceTypeData serviceTypeData = serviceData.getServiceTypeData(execType);
            buff.append("ServiceType  -> " + execType + "\n");
            buff.append("MinTime      -> " + serviceTypeData.getMinTime() + "\n");
            buff.append("==============================\n");
        }
        return buff.toString();
    }

    /**
     * A display friendly method to get max execution time for a service.
     * 
     * @param serviceName
     *            the service name for which data should be provided.
     * @return returns formatted string data with service name and its multiple executions statistical data.
     */
    public synchronized String getMaxTime(String serviceName) {
        StringBuffer buff = new StringBuffer();
        buff.append("ServiceName -> " + serviceName + "\n");
        ServiceData serviceData = ServiceDataContainer.getInstance().getServiceData(serviceName);
        Set<ServiceExecutionType> serviceTypes = serviceData.getServiceTypes();
        for (ServiceExecutionType execType : serviceTypes) {
            ServiceTypeData serviceTypeData = serviceData.getServiceTypeData(execType);
            buff.append("ServiceType  -> " + execType + "\n");
            buff.append("MaxTime      -> " + serviceTypeData.getMaxTime() + "\n");
            buff.append("==============================\n");
        }
        return buff.toString();
    }

    /**
     * A display friendly method to get average execution time for a service.
     * 
     * @param serviceName
     *            the service name for which data should be provided.
     * @return returns formatted string data with service name and its multiple executions statistical data.
     */
    public synchronized String getAvgTime(String serviceName) {
        StringBuffer buff = new StringBuffer();
        buff.append("ServiceName -> " + serviceName + "\n");
        ServiceData serviceData = ServiceDataContainer.getInstance().getServiceData(serviceName);
        Set<ServiceExecutionType> serviceTypes = serviceData.getServiceTypes();
        for (ServiceExecutionType execType : serviceTypes) {
            ServiceTypeData serviceTypeData = serviceData.getServiceTypeData(execType);
            buff.append("ServiceType  -> " + execType + "\n");
            buff.append("AvgTime      -> " + serviceTypeData.getAvgTime() + "\n");
            buff.append("===============================\n");
        }

        return buff.toString();
    }

    /**
     * A display friendly method to get all the statistical data for a service.
     * 
     * @param serviceName
     *            the service name for which data should be provided.
     * @return returns formatted string data with service name and its multiple executions statistical data.
     */
    public synchronized String getServiceInfo(String serviceName) {
        StringBuffer buff = new StringBuffer();
        buff.append(getHeader());
        buff.append(constructServiceInfo(serviceName));
        return buff.toString();
    }

    /**
     * A display friendly method to get all the data in the container.
     * 
     * @return pretty formatted string with data for all services.
     */
    public synchronized String getDataDump() {
        // Services come out sorted by name because getAllServices builds a TreeSet. Types within a
        // service follow the hash order of the map.
        Set<String> allServices = ServiceDataContainer.getInstance().getAllServices();
        StringBuffer buff = new StringBuffer();
        buff.append(getHeader());
        for (String serviceName : allServices) {
            buff.append(constructServiceInfo(serviceName));
        }
        return buff.toString();
    }

    /**
     * Used to clear the data in the data container.
     */
    public synchronized void resetData() {
        // Clears all statistics. Afterwards getServiceTypeCount returns null for every type until
        // that type is added again.
        serviceDataMap.clear();
        typeCountMap.clear();
        // Requests finalization and a collection after the maps are emptied. Both are hints that
        // the JVM may ignore.
        System.runFinalization();
        System.gc();

    }

    /**
     * Gives the execution ocunt for various types.
     * 
     * @param type
     *            for which the count has to be returned.
     * @return returns count of the type passed.
     */
    public synchronized String getServiceTypeCount(ServiceExecutionType type) {
        // Returns null for a type that has not been added since the last reset.
        return typeCountMap.get(type);
    }

    /**
     * Used for geting all the services present in the container.
     * 
     * @return returns the set of services present in the data container. These serice names will be alphabetically
     *         sorted but will not be grouped with respect to service types.
     */
    public synchronized Set getServicesList() {
        Set<String> services = getAllServices();
        TreeSet<String> returnSet = new TreeSet<String>();
        String type = "";
        for (String service : services) {
            // Set.toString gives entries such as "SVC [READ, ADD]", and the returned set sorts on
            // that whole string.
            type = serviceDataMap.get(service).getServiceTypes().toString();
            returnSet.add(service + " " + type);
        }
        return returnSet;
    }

    private StringBuffer getHeader() {
        // The column order must match the appends in constructServiceInfo.
        return new StringBuffer("ServiceName, ServiceType, MinTime, MaxTime, Avg Time, "
            + "# of Calls, Latest Time, Latest Date, Latest User\n");
    }

    private Set<String> getAllServices() {
        // Copies the keys, so the result is sorted and later changes to the map do not affect it.
        TreeSet<String> set = new TreeSet<String>();
        set.addAll(serviceDataMap.keySet());
        return set;
    }

    /**
     * Writes one line per execution type of the service, with columns in getHeader order.
     */
    private StringBuffer constructServiceInfo(String serviceName) {
        StringBuffer buff = new StringBuffer();
        ServiceData serviceData = ServiceDataContainer.getInstance().getServiceData(serviceName);
        Set<ServiceExecutionType> serviceTypes = serviceData.getServiceTypes();
        for (ServiceExecutionType execType : serviceTypes) {
            ServiceTypeData serviceTypeData = serviceData.getServiceTypeData(execType);
            buff.append(serviceName + ", ");
            buff.append(execType + ", ");
            buff.append(serviceTypeData.getMinTime() + ", ");
            buff.append(serviceTypeData.getMaxTime() + ", ");
            buff.append(serviceTypeData.getAvgTime() + ", ");
            buff.append(serviceTypeData.getTotalCalls() + ", ");
            buff.append(serviceTypeData.getLatestTime() + ", ");
            buff.append(serviceTypeData.getLatestDate() + ", ");
            buff.append(serviceTypeData.getLatestUser() + "\n");
        }
        return buff;
    }
}
