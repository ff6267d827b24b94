/*
 * Handles a JMX proxy request. It connects a ServiceJMXClient using the URL and credentials from
 * the parsed JSON input, then runs the requested MBean operation. The outcome is wrapped in a
 * ResponseDTO that the same client serializes to the returned string.
 */
package com.oracle.jmx.restserver;

import com.oracle.jmx.restserver.dtos.ResponseDTO;

import java.util.Map;

public class JMXProxyServiceHttpHandler extends JMXProxyHttpHandler {

	@Override
	public String  executeOperation(JsonInputHandler jsonInputHandler, Map<String, String> params) throws AmpServiceServerException{
		// init mbeanServerConnection
		JMXClient jmxClient = new ServiceJMXClient();
		
		String resultData = "";
		ResponseDTO responseDTO = new ResponseDTO();
		
		
		// A failed connection is reported as a FAILED response string rather than thrown, so the
		// caller still gets a body.
		try {
			 jmxClient.initializeMbeanServerConnection(jsonInputHandler.getJmxURL(), (String) jsonInputHandler.getJmxCredentials().get("jmx.username"), 
					 (String) jsonInputHandler.getJmxCredentials().get("jmx.secret"));
		} catch (AmpServiceServerException e) {
			responseDTO.setResult("FAILED");
			responseDTO.setResultData("Batch server is down or JMX Setup is not done");
			
			return jmxClient.convertObjectToString(responseDTO);
		}
		
		 // JMX Client will handle args and values
		resultData = jmxClient.executeMBeanOperation(jsonInputHandler.getmBean(), jsonInputHandler.getOperation(),
						params);
		
		responseDTO.setResult("SUCCESS");
		responseDTO.setResultData(resultData);
		
		return jmxClient.convertObjectToString(responseDTO);
		
	}
}
