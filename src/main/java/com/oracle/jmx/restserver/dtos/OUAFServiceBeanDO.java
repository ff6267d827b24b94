package com.oracle.jmx.restserver.dtos;

/**
 * One line of the PerformanceStatistics completeExecutionDump: the statistics of one service and
 * execution type, in the columns of the dump's header
 * (ServiceName, ServiceType, MinTime, MaxTime, Avg Time, # of Calls, Latest Time, Latest Date, Latest User).
 */
public class OUAFServiceBeanDO {

	private static final String COLUMN_SEPARATOR = ", ";

	private String serviceName;
	private String serviceType;
	private double minTime;
	private double maxTime;
	private double avgTime;
	private int numberOfCalls;
	private double latestTime;
	private String latestDate;
	private String latestUser;

	public OUAFServiceBeanDO() {
	}

	/**
	 * Parses one line of the dump into its columns.
	 * 
	 * @param dumpLine a line of completeExecutionDump, without the line end
	 */
	public OUAFServiceBeanDO(String dumpLine) {
		String[] columns = dumpLine.split(COLUMN_SEPARATOR);
		serviceName = columns[0];
		serviceType = columns[1];
		minTime = Double.parseDouble(columns[2]);
		maxTime = Double.parseDouble(columns[3]);
		avgTime = Double.parseDouble(columns[4]);
		numberOfCalls = Integer.parseInt(columns[5]);
		latestTime = Double.parseDouble(columns[6]);
		latestDate = columns[7];
		latestUser = columns[8];
	}

	public String getServiceName() {
		return serviceName;
	}

	public String getServiceType() {
		return serviceType;
	}

	public double getMinTime() {
		return minTime;
	}

	public double getMaxTime() {
		return maxTime;
	}

	public double getAvgTime() {
		return avgTime;
	}

	public int getNumberOfCalls() {
		return numberOfCalls;
	}

	public double getLatestTime() {
		return latestTime;
	}

	public String getLatestDate() {
		return latestDate;
	}

	public String getLatestUser() {
		return latestUser;
	}
}
