package com.norritec.ejb.service.management;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Used for collecting the data that will be used later for collecting the service data.
 * 
 * 
 */
public class ServiceExecutionDataCollector {
    private String userID = "";
    private String serviceName = "";
    private ServiceExecutionType serviceType;
    private long startTime;
    private long endTime;
    private long elapsedTime;
    private String dateTime = "";
    private static final long NANOS_PER_MILLI = 1000000L;

    /**
     * Hiding the no-argument constructor ensures every collector has a start time, a name and a
     * type.
     */
    private ServiceExecutionDataCollector() {

    }

    /**
     * Used for creating the collector for a particular service execution.
     * 
     * @param userID
     *            the user who executed the service.
     * @param serviceName
     *            the name of the service.
     * @param serviceType
     *            the type of service execution.
     */
    public ServiceExecutionDataCollector(String userID, String serviceName, ServiceExecutionType serviceType) {
        this.userID = userID;
        this.serviceName = serviceName;
        this.serviceType = serviceType;
        // Timing starts at construction. dateTime records the wall-clock start of the execution,
        // not its end.
        startTime = System.nanoTime();
        dateTime = getDateTime();
    }

    /**
     * Used for getting the system date time.
     * 
     * @return returns the date time of the system.
     */
    private String getDateTime() {
        // A new formatter is created on each call because SimpleDateFormat is not thread-safe.
        // Fields are separated by "::" and "-".
        DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd::HH-mm-ss-SSS");
        return dateFormat.format(new Date());
    }

    /**
     * Used for ending or constructing the collected data.
     */
    public void endDataCollection() {
        endTime = System.nanoTime();
        elapsedTime = (endTime - startTime) / NANOS_PER_MILLI;
        // The existing or new data is updated and then stored back, so the first execution of a
        // service or type creates its entries. The container's lock is held throughout, so
        // collectors ending at the same time on other threads do not lose each other's updates.
        synchronized (ServiceDataContainer.getInstance()) {
            ServiceData serviceData = ServiceDataContainer.getInstance().getServiceData(serviceName);
            ServiceTypeData typeData = serviceData.getServiceTypeData(serviceType);
            setTypeData(typeData);
            serviceData.addModify(serviceType, typeData);
            ServiceDataContainer.getInstance().add(serviceName, serviceType, serviceData);
        }
    }

    private void setTypeData(ServiceTypeData typeData) {
        typeData.setLatestDate(dateTime);
        typeData.setLatestTime(elapsedTime);
        typeData.setLatestUser(userID);
        typeData.setMaxTime(Math.max(typeData.getMaxTime(), elapsedTime));
        // Zero means no minimum has been recorded yet. A run under 1 ms also stores 0, so the next
        // run sets the minimum.
        if (typeData.getMinTime() == 0.0) {
            typeData.setMinTime(elapsedTime);
        } else {
            typeData.setMinTime(Math.min(typeData.getMinTime(), elapsedTime));
        }
        typeData.setTotalCalls(typeData.getTotalCalls() + 1);
        typeData.setTotalTime(typeData.getTotalTime() + elapsedTime);
        // The average is stored, not computed on read. For example, 3 calls totalling 30 ms give
        // an average of 10.0.
        typeData.setAvgTime(typeData.getTotalTime() / typeData.getTotalCalls());
    }
}
