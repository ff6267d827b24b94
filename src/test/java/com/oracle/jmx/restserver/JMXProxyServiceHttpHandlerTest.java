/*
 * Sends JSON POSTs to JMXProxyServiceHttpHandler on a REST server started fresh for each test, and
 * checks the handler's JSON replies. Each request names a JMX URL, credentials, an MBean interface
 * and an operation. The first test sets up its own RMI registry and JMX connector server that
 * export the PerformanceStatistics singleton, and requires exactly the credentials post() sends.
 * The second points at a port where nothing listens and expects a FAILED answer; all servers and
 * the registry are stopped in finally or @AfterEach.
 */
package com.oracle.jmx.restserver;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.norritec.ejb.service.management.PerformanceStatistics;
import com.norritec.ejb.service.management.ServiceExecutionDataCollector;
import com.norritec.ejb.service.management.ServiceExecutionType;

import java.net.ServerSocket;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.rmi.registry.LocateRegistry;
import java.rmi.registry.Registry;
import java.rmi.server.UnicastRemoteObject;
import java.util.Arrays;
import java.util.Map;

import javax.management.MBeanServer;
import javax.management.MBeanServerFactory;
import javax.management.remote.JMXAuthenticator;
import javax.management.remote.JMXConnectorServer;
import javax.management.remote.JMXConnectorServerFactory;
import javax.management.remote.JMXServiceURL;
import javax.security.auth.Subject;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class JMXProxyServiceHttpHandlerTest {

	private static final ObjectMapper MAPPER = new ObjectMapper();
	/**
	 * The MBean interface name placed in every request body.
	 */
	private static final String MBEAN = "com.norritec.ejb.service.management.PerformanceStatisticsMBean";

	private final HttpServerMain httpServerMain = new HttpServerMain();
	private int httpPort;

	@BeforeEach
	void startRestServer() throws Exception {
		httpPort = freePort();
		// "ouaf/jmx" is the context path that post() sends to.
		httpServerMain.callHttpServer("localhost", String.valueOf(httpPort), "ouaf/jmx", "false", null, null, null, null, null, null,
				null, new JMXProxyServiceHttpHandler());
	}

	@AfterEach
	void stopRestServer() {
		httpServerMain.stopServer();
	}

	@Test
	void dumpsAndResetsPerformanceStatisticsOverRest() throws Exception {
		int rmiPort = freePort();
		Registry registry = LocateRegistry.createRegistry(rmiPort);
		// A private MBeanServer rather than the platform one, holding only the statistics
		// singleton.
		MBeanServer mBeanServer = MBeanServerFactory.newMBeanServer();
		PerformanceStatistics statistics = PerformanceStatistics.getInstance();
		mBeanServer.registerMBean(statistics, statistics.getObjectName());
		String jmxURL = "service:jmx:rmi:///jndi/rmi://localhost:" + rmiPort + "/jmxrmi";
		// Accepts only the user and password pair that post() sends; anything else is refused with
		// SecurityException.
		JMXAuthenticator authenticator = credentials -> {
			if(!Arrays.equals(new String[] {"oem", "s3cret"}, (String[]) credentials)) {
				throw new SecurityException("Invalid credentials");
			}
			return new Subject();
		};
		JMXConnectorServer connectorServer = JMXConnectorServerFactory.newJMXConnectorServer(new JMXServiceURL(jmxURL),
				Map.of(JMXConnectorServer.AUTHENTICATOR, authenticator), mBeanServer);
		connectorServer.start();
		try {
			// Resets the shared singleton, then records two READs of the same service, so the dump
			// is expected to hold one entry with numberOfCalls 2.
			statistics.reset();
			new ServiceExecutionDataCollector("SYSUSER", "CILTUSRP", ServiceExecutionType.READ).endDataCollection();
			new ServiceExecutionDataCollector("SYSUSER", "CILTUSRP", ServiceExecutionType.READ).endDataCollection();

			JsonNode answer = post(jmxURL, "completeExecutionDump");
			assertEquals("SUCCESS", answer.get("result").asText());
			// resultData carries JSON as a string, so it is parsed a second time.
			JsonNode services = MAPPER.readTree(answer.get("resultData").asText());
			assertEquals(1, services.size());
			assertEquals("CILTUSRP", services.get(0).get("serviceName").asText());
			assertEquals("READ", services.get(0).get("serviceType").asText());
			assertEquals(2, services.get(0).get("numberOfCalls").asInt());
			assertEquals("SYSUSER", services.get(0).get("latestUser").asText());

			// A reset sent over REST is expected to empty the same singleton, leaving only the
			// header line in a local dump.
			assertEquals("SUCCESS", post(jmxURL, "reset").get("result").asText());
			assertEquals(1, statistics.completeExecutionDump().split("\n").length);
		} finally {
			connectorServer.stop();
			// Unexports the registry so its port is freed for later tests.
			UnicastRemoteObject.unexportObject(registry, true);
		}
	}

	@Test
	void answersFailedWhenNoJmxServerListens() throws Exception {
		// A freshly freed port with no registry behind it is expected to produce a FAILED result
		// with a fixed message.
		JsonNode answer = post("service:jmx:rmi:///jndi/rmi://localhost:" + freePort() + "/jmxrmi", "completeExecutionDump");
		assertEquals("FAILED", answer.get("result").asText());
		assertEquals("Batch server is down or JMX Setup is not done", answer.get("resultData").asText());
	}

	/**
	 * Sends the request, asserts HTTP 200 and returns the parsed body; failures are reported
	 * inside the body, not through the status code.
	 */
	private JsonNode post(String jmxURL, String operation) throws Exception {
		String body = MAPPER.writeValueAsString(Map.of("jmxURL", jmxURL, "jmxCredentials", Map.of("jmx.username", "oem", "jmx.secret", "s3cret"),
				"mBean", MBEAN, "operation", operation));
		HttpResponse<String> response = HttpClient.newHttpClient().send(HttpRequest.newBuilder(URI.create("http://localhost:" + httpPort + "/ouaf/jmx"))
				.POST(HttpRequest.BodyPublishers.ofString(body)).build(), HttpResponse.BodyHandlers.ofString());
		assertEquals(200, response.statusCode());
		return MAPPER.readTree(response.body());
	}

	/**
	 * Binds port 0 to get a free port from the OS, then closes the socket so the caller can use
	 * that port.
	 */
	private static int freePort() throws Exception {
		try (ServerSocket socket = new ServerSocket(0)) {
			return socket.getLocalPort();
		}
	}
}
