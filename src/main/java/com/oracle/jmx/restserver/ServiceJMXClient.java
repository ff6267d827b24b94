/*
 * Serves performance-statistics operations over the JMX connection held by JMXClient. It reaches
 * the PerformanceStatistics MBean through a typed proxy looked up by PERFSTATISTICSBEAN_NAME.
 * executeMBeanOperation dispatches on the MBean class name and the operation. An empty name allows
 * only getCompleteExecutionDump. PerformanceStatisticsMBean allows completeExecutionDump, returned
 * as a serialized list of OUAFServiceBeanDO, and reset. Unmatched requests yield an empty string,
 * and a missing proxy is signalled by fixed text rather than an exception.
 */
package com.oracle.jmx.restserver;

import com.oracle.jmx.restserver.dtos.OUAFServiceBeanDO;
import com.norritec.ejb.service.management.PerformanceStatisticsMBean;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.management.MBeanServerInvocationHandler;
import javax.management.ObjectInstance;

public class ServiceJMXClient extends JMXClient {
	
	private static final String PERFSTATISTICSBEAN_NAME = "type=Performance,name=PerformanceStatistics";
	
	@Override
	public String executeMBeanOperation(String mbean, String operation,
			Map<String, String> params) throws AmpServiceServerException {
		try{
		
		super.executeMBeanOperation(mbean, operation, params);
		
		// case: if mbean name is not passed
		if(mbean == null || mbean.length() == 0) {
			if("getCompleteExecutionDump".equals(operation)) {
				try{
					return getCompleteExecutionDump();
				}catch(Exception e) {
					throw new AmpServiceServerException("Error while executing getCompleteExecutionDump from JMX connections");
				}
			} 
			return "";
		}  
		
		// An unknown class name raises ClassNotFoundException, which is rethrown below as
		// AmpServiceServerException naming the MBean.
		Class<?> mBeanClass = Class.forName(mbean);
		
		// case: if mbean is PerformanceStatisticsMBean
		if(PerformanceStatisticsMBean.class.equals(mBeanClass)){
			
			if("completeExecutionDump".equals(operation)) {
				String executionDump = getCompleteExecutionDump();
				
				String[] servicesList = parse(executionDump);
				
				// case: if service call statistics MBean not found
				if("Performance Statistics MBEan not found".equals(servicesList[0])) {
					return "";
				}
				
				OUAFServiceBeanDO ouafServiceBeanDO = null;
				List<OUAFServiceBeanDO> calledServicesList = new ArrayList<OUAFServiceBeanDO>();
				// Index 0 is only checked above and never becomes an object; each later element
				// becomes one OUAFServiceBeanDO.
				for(int i=1; i < servicesList.length;i++) {
					ouafServiceBeanDO= new OUAFServiceBeanDO(servicesList[i]);
					calledServicesList.add(ouafServiceBeanDO);
				}
				
				return convertObjectToString(calledServicesList);
			} else if("reset".equals(operation)) {
				PerformanceStatisticsMBean psmb = getPerformanceStatisticsMBeanProxy();
				
				// Unlike the dump path, reset both logs a missing MBean and returns that text as
				// its result.
				if(psmb == null) {
					log("Performance Statistics MBean not found");
					return "Performance Statistics MBean not found";
				}
				psmb.reset();
				return "";
			}
		} 
		
		return "";
		}catch(ClassNotFoundException e) {
			throw new AmpServiceServerException("MBean class " + mbean + " not found");
		}
	}
	
	/**
	 * Returns the complete execution dump of the Performance Statistics MBean,
	 * or an error message if the MBean is not found.
	 */
	private String getCompleteExecutionDump() {
		
		PerformanceStatisticsMBean psmb = getPerformanceStatisticsMBeanProxy();
		
		if(psmb == null) {
			return "Performance Statistics MBEan not found";
		}
		return psmb.completeExecutionDump();
	}

	private PerformanceStatisticsMBean getPerformanceStatisticsMBeanProxy() {
		
		ObjectInstance objInstance = getObjectInstance(PERFSTATISTICSBEAN_NAME);
		
		if(objInstance != null){
			try {
				// Passing true makes the proxy also implement NotificationEmitter. Any failure
				// while building the proxy becomes null, which callers treat the same as a missing
				// MBean.
				return MBeanServerInvocationHandler.newProxyInstance(
						mBeanServerConnection, objInstance.getObjectName(), PerformanceStatisticsMBean.class,
	                            true);
			} catch (Exception e) {
				return null;
			}
		}
		
		return null;
	}

	
}
