package com.oracle.jmx.restserver;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.logging.Logger;

import javax.management.MBeanServerConnection;
import javax.management.ObjectInstance;
import javax.management.remote.JMXConnector;
import javax.management.remote.JMXConnectorFactory;
import javax.management.remote.JMXServiceURL;

/**
 * Base of the REST bridge's JMX clients: connects to a JMX server and offers the helpers the
 * clients share. Subclasses run the operations in executeMBeanOperation.
 */
public class JMXClient {

	private static final Logger logger = Logger.getLogger(JMXClient.class.getName());

	/**
	 * The connector opened for the request handled on this thread; JMXProxyHttpHandler closes it
	 * once the answer is made.
	 */
	private static final ThreadLocal<JMXConnector> connector = new ThreadLocal<JMXConnector>();

	protected MBeanServerConnection mBeanServerConnection;

	/**
	 * Connects to the JMX server at the URL with the given credentials.
	 * 
	 * @param url the JMX service URL
	 * @param user the JMX user
	 * @param secret the JMX user's password
	 * @throws AmpServiceServerException when no connection can be made
	 */
	public void initializeMbeanServerConnection(String url, String user, String secret) throws AmpServiceServerException {
		try {
			Map<String, Object> environment = new HashMap<String, Object>();
			environment.put(JMXConnector.CREDENTIALS, new String[] {user, secret});
			JMXConnector jmxConnector = JMXConnectorFactory.connect(new JMXServiceURL(url), environment);
			closeConnection();
			connector.set(jmxConnector);
			mBeanServerConnection = jmxConnector.getMBeanServerConnection();
		} catch (Exception e) {
			log("Unable to connect to JMX server " + url + " : " + e);
			throw new AmpServiceServerException("Unable to connect to JMX server " + url);
		}
	}

	/**
	 * Runs the operation of the MBean; the subclasses know the MBeans and do the work.
	 * 
	 * @return the operation's result as text
	 */
	public String executeMBeanOperation(String mbean, String operation, Map<String, String> params) throws AmpServiceServerException {
		log("Executing operation " + operation + " of MBean " + mbean + " with parameters " + params);
		return "";
	}

	/**
	 * Finds the MBean whose object name ends with the given key properties.
	 * 
	 * @param keyProps key properties, such as "type=Performance,name=PerformanceStatistics"
	 * @return the MBean, or null when none is registered under such a name
	 */
	public ObjectInstance getObjectInstance(String keyProps) {
		try {
			for(ObjectInstance objectInstance : mBeanServerConnection.queryMBeans(null, null)) {
				if(objectInstance.getObjectName().toString().endsWith(keyProps)) {
					return objectInstance;
				}
			}
		} catch (IOException e) {
			log("Unable to query MBeans : " + e);
		}
		return null;
	}

	/**
	 * Splits a dump into its lines.
	 */
	public String[] parse(String dump) {
		return dump.split("\n");
	}

	/**
	 * Writes the object as JSON.
	 */
	public String convertObjectToString(Object object) throws AmpServiceServerException {
		try {
			return new ObjectMapper().writeValueAsString(object);
		} catch (JsonProcessingException e) {
			throw new AmpServiceServerException("Unable to write the result as JSON : " + e.getOriginalMessage());
		}
	}

	public void log(String message) {
		logger.info(message);
	}

	/**
	 * Closes the connector opened on this thread, if any.
	 */
	static void closeConnection() {
		JMXConnector jmxConnector = connector.get();
		connector.remove();
		if(jmxConnector != null) {
			try {
				jmxConnector.close();
			} catch (IOException e) {
				logger.info("Unable to close JMX connection : " + e);
			}
		}
	}
}
