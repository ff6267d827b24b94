package com.oracle.jmx.restserver;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.util.HashMap;
import java.util.Map;

/**
 * The JSON body of a REST bridge request:
 * <pre>
 * {"jmxURL": "service:jmx:rmi:///jndi/rmi://localhost:6740/jmxrmi",
 *  "jmxCredentials": {"jmx.username": "...", "jmx.secret": "..."},
 *  "mBean": "com.norritec.ejb.service.management.PerformanceStatisticsMBean",
 *  "operation": "completeExecutionDump"}
 * </pre>
 * A null or empty body leaves every value null and the credentials empty.
 */
public class JsonInputHandler {

	private String jmxURL;
	private Map<String, Object> jmxCredentials = new HashMap<String, Object>();
	private String mBean;
	private String operation;

	/**
	 * @param json the request body
	 * @throws IllegalArgumentException when the body is not a JSON object or a value has the wrong type
	 */
	@SuppressWarnings("unchecked")
	public JsonInputHandler(String json) {
		if(json == null || json.trim().length() == 0) {
			return;
		}
		Map<String, Object> input;
		try {
			input = new ObjectMapper().readValue(json, Map.class);
		} catch (JsonProcessingException e) {
			throw new IllegalArgumentException("Request is not a JSON object: " + e.getOriginalMessage());
		}
		if(input == null) {
			throw new IllegalArgumentException("Request is not a JSON object: null");
		}
		try {
			jmxURL = (String) input.get("jmxURL");
			if(input.get("jmxCredentials") != null) {
				jmxCredentials = (Map<String, Object>) input.get("jmxCredentials");
			}
			mBean = (String) input.get("mBean");
			operation = (String) input.get("operation");
		} catch (ClassCastException e) {
			throw new IllegalArgumentException("Request has a value of the wrong type: jmxURL, mBean and operation are strings,"
					+ " jmxCredentials is an object");
		}
	}

	public String getJmxURL() {
		return jmxURL;
	}

	public Map<String, Object> getJmxCredentials() {
		return jmxCredentials;
	}

	public String getmBean() {
		return mBean;
	}

	public String getOperation() {
		return operation;
	}
}
