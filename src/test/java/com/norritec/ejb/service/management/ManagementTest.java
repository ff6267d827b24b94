/*
 * Starts ServiceBean once by calling its initializeContext reflectively, then logs in over JMX
 * with the password from etc/jmxremote.password and checks the performance MBeans, the probe MBean
 * and shutdown. PerformanceStatistics is a process-wide singleton that the service calls feed, so
 * the tests that measure reset it first and afterwards. The probe test points the probe at its own
 * HTTP and HTTPS servers through system properties and clears them in finally. @AfterAll closes
 * the client connection, releases ServiceBeanContext and then checks that the JMX connector and
 * the REST port no longer accept connections.
 */
package com.norritec.ejb.service.management;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.norritec.base.api.businessObject.BusinessObjectAction;
import com.norritec.base.api.service.PageHeader;
import com.norritec.base.api.service.RequestContext;
import com.norritec.ejb.service.impl.ServiceBean;
import com.norritec.ejb.service.impl.ServiceBeanContext;
import com.norritec.shared.environ.ApplicationProperties;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.FileInputStream;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.KeyStore;
import java.util.Map;

import javax.management.JMX;
import javax.management.MBeanServerConnection;
import javax.management.ObjectName;
import javax.management.remote.JMXConnector;
import javax.management.remote.JMXConnectorFactory;
import javax.management.remote.JMXServiceURL;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Starts the service as the host example does (ServiceBean's @PostConstruct) and manages it over JMX with the shipped credentials. */
class ManagementTest {

	private static final ServiceBean SERVICE_BEAN = new ServiceBean();
	private static JMXConnector connector;
	private static MBeanServerConnection jmx;

	/**
	 * A fresh directory for each test, which holds the generated keystore.
	 */
	@TempDir
	Path dir;

	@BeforeAll
	static void startServiceAndLogIn() throws Exception {
		// Reached through reflection with setAccessible, because this test sits outside the bean's
		// package.
		var initializeContext = ServiceBean.class.getDeclaredMethod("initializeContext");
		initializeContext.setAccessible(true);
		initializeContext.invoke(SERVICE_BEAN);
		// A wrong password must be refused with SecurityException before the real login is tried.
		assertThrows(SecurityException.class, () -> connect("wrong"));
		// The password is the second whitespace-separated field on the file's first line; connect
		// fixes the user name.
		connector = connect(Files.readAllLines(Path.of("etc/jmxremote.password")).get(0).split("\\s+")[1]);
		jmx = connector.getMBeanServerConnection();
	}

	@AfterAll
	static void releaseStopsConnectorAndRestServer() throws Exception {
		// The client connection is closed before release; after release, a new connection is
		// expected to fail with IOException and the REST port to refuse sockets.
		connector.close();
		ServiceBeanContext.release();
		assertThrows(IOException.class, () -> connect("any"));
		// If the property is missing, parseInt fails with NumberFormatException before the port is
		// checked.
		int restPort = Integer.parseInt(ApplicationProperties.getNullableProperty("oracle.ouaf.jmx.rest.port.service"));
		assertThrows(IOException.class, () -> new Socket("localhost", restPort).close());
	}

	private static JMXConnector connect(String password) throws IOException {
		// Uses only the first configured connector URL.
		return JMXConnectorFactory.connect(new JMXServiceURL(ApplicationProperties.getJMXConnectorURLs()[0]),
				Map.of(JMXConnector.CREDENTIALS, new String[] {"oem", password}));
	}

	@Test
	void measuresServiceCallsWhileThePerformanceMBeanIsEnabled() throws Exception {
		PerformanceMBeanControllerMBean controller = JMX.newMBeanProxy(jmx,
				new ObjectName("oracle.ouaf.performance:type=Performance,name=PerformanceMBeanController"), PerformanceMBeanControllerMBean.class);
		PerformanceStatisticsMBean statistics = JMX.newMBeanProxy(jmx, PerformanceStatistics.getInstance().getObjectName(),
				PerformanceStatisticsMBean.class);
		assertTrue(jmx.isRegistered(new ObjectName("oracle.ouaf.performance:name=OEMTargetsBean")));
		// Enabling comes first: the calls made later while the MBean is disabled are expected to
		// leave no trace.
		assertEquals("Successfully Enabled", controller.enableMBean());
		statistics.reset();
		// Two reads of CILTUSRP and one executeBO ADD. Counts are kept per entry point: read count
		// "2", executeBO count "1", and no add count at all (null, not "0") for the ADD made
		// inside executeBO.
		SERVICE_BEAN.read("CILTUSRP", new PageHeader(), RequestContext.buildSystemRequestContext());
		SERVICE_BEAN.read("CILTUSRP", new PageHeader(), RequestContext.buildSystemRequestContext());
		SERVICE_BEAN.executeBO("<CM-Person><personId>MT1</personId><name>Ann</name></CM-Person>", "CM-Person", BusinessObjectAction.ADD,
				RequestContext.buildSystemRequestContext(), false);

		assertEquals("2", statistics.getReadCount());
		assertEquals("1", statistics.getExecuteBOCount());
		assertNull(statistics.getAddCount());
		assertTrue(statistics.minTime("CILTUSRP").contains("ServiceType  -> READ\nMinTime      -> "));
		assertTrue(statistics.maxTime("CILTUSRP").contains("MaxTime      -> "));
		assertTrue(statistics.avgTime("CILTUSRP").contains("AvgTime      -> "));
		// A header line plus one line per service and type, so 3 lines here: the header, CILTUSRP
		// READ with 2 calls, and CM-Person EXECUTE_BO with 1 call, each ending with the last user,
		// SYSUSER.
		String[] dump = statistics.completeExecutionDump().split("\n");
		assertEquals(3, dump.length);
		assertTrue(dump[1].matches("CILTUSRP, READ, .*, 2, .*, SYSUSER"), dump[1]);
		assertTrue(dump[2].matches("CM-Person, EXECUTE_BO, .*, 1, .*, SYSUSER"), dump[2]);
		// The name is given with surrounding spaces and is still expected to match CILTUSRP's
		// line.
		assertEquals(dump[1], statistics.executionInfo(" CILTUSRP ").split("\n")[1]);
		assertEquals("CILTUSRP [READ]\nCM-Person [EXECUTE_BO]\n", statistics.calledServicesList());
		statistics.reset();
		// After reset only the header line is left.
		assertEquals(1, statistics.completeExecutionDump().split("\n").length);

		assertEquals("Successfully Disabled", controller.disableMBean());
		SERVICE_BEAN.read("CILTUSRP", new PageHeader(), RequestContext.buildSystemRequestContext());
		// Read through the singleton directly, since it is the same object the MBean proxy reports
		// on.
		assertEquals(1, PerformanceStatistics.getInstance().completeExecutionDump().split("\n").length);
	}

	@Test
	void dumpsStatisticsWhileCallsAreMeasuredOnAnotherThread() throws Exception {
		PerformanceStatistics statistics = PerformanceStatistics.getInstance();
		statistics.reset();
		// Produces 3000 distinct names, SVC0 to SVC2999, spread over the first three
		// ServiceExecutionType values, so each call becomes its own dump line.
		Thread calls = new Thread(() -> {
			for (int i = 0; i < 3000; i++) {
				new ServiceExecutionDataCollector("SYSUSER", "SVC" + i, ServiceExecutionType.values()[i % 3]).endDataCollection();
			}
		});
		calls.start();
		try {
			// Dumps repeatedly while the other thread records; any exception from concurrent
			// access would fail the test here.
			while (calls.isAlive()) {
				statistics.completeExecutionDump();
			}
		} finally {
			// In finally, so the recording thread has always ended before the count is checked or
			// another test begins.
			calls.join();
		}
		// 3000 data lines plus the header gives 3001.
		assertEquals(3001, statistics.completeExecutionDump().split("\n").length);
		statistics.reset();
	}

	@Test
	void probesTheDatabaseTheBusinessServerAndTheWebServer() throws Exception {
		ProbeTransactionMBean probe = JMX.newMBeanProxy(jmx, new ObjectName("oracle.ouaf.performance:name=ProbeTransactionMBean"),
				ProbeTransactionMBean.class);
		assertTrue(probe.checkDatabaseConnectivity().matches("Successfully connected to database in \\d+ ms"));
		// Points the database URL at port 1 on localhost, where no database is expected to listen;
		// the probe is expected to read the property on each call.
		System.setProperty("spl.db.url", "jdbc:h2:tcp://localhost:1/x");
		try {
			assertTrue(probe.checkDatabaseConnectivity().startsWith("Error connecting to database: "));
		} finally {
			System.clearProperty("spl.db.url");
		}
		assertTrue(probe.checkBusinessApplicationServer().matches("Executed service in \\d+ ms"));

		// Port 0 takes a free port, and the /ouaf handler answers 200 with no body (length -1).
		HttpServer web = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
		web.createContext("/ouaf", exchange -> {
			exchange.sendResponseHeaders(200, -1);
			exchange.close();
		});
		web.start();
		// Tells the probe which port the web server listens on.
		System.setProperty("WEB_WLPORT", String.valueOf(web.getAddress().getPort()));
		try {
			assertTrue(probe.checkApplicationServer().matches("Response code: 200 in \\d+ ms"));
			// With the server stopped, the same check is expected to report a connection error.
			web.stop(0);
			assertTrue(probe.checkApplicationServer().startsWith("Error connecting to web server: "));

			Path keyStore = dir.resolve("web.p12");
			// Uses the running JDK's keytool to make a one-day, self-signed RSA key whose CN and
			// SAN are localhost, so the host name matches. The same file is the server's keystore
			// and, below, the probe's truststore.
			Process keytool = new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool", "-genkeypair", "-alias", "web", "-keyalg",
					"RSA", "-dname", "CN=localhost", "-ext", "san=dns:localhost", "-validity", "1", "-storetype", "PKCS12", "-keystore",
					keyStore.toString(), "-storepass", "secret1").inheritIO().start();
			assertEquals(0, keytool.waitFor());
			// Reassigning web makes the finally block stop the HTTPS server; the HTTP server was
			// already stopped above.
			web = HttpsServer.create(new InetSocketAddress("localhost", 0), 0);
			((HttpsServer) web).setHttpsConfigurator(new HttpsConfigurator(sslContext(keyStore)));
			web.createContext("/ouaf", exchange -> {
				exchange.sendResponseHeaders(200, -1);
				exchange.close();
			});
			web.start();
			// WEB_WLPORT still names the stopped HTTP server, so a 200 here means the probe is
			// expected to use the SSL port once it is set.
			System.setProperty("WEB_WLSSLPORT", String.valueOf(web.getAddress().getPort()));
			System.setProperty("spl.truststore.file", keyStore.toString());
			System.setProperty("spl.truststore.password", "secret1");
			assertTrue(probe.checkApplicationServer().matches("Response code: 200 in \\d+ ms"));
		} finally {
			web.stop(0);
			// Clears every property the test set, whichever step failed.
			for (String name : new String[] {"WEB_WLPORT", "WEB_WLSSLPORT", "spl.truststore.file", "spl.truststore.password"}) {
				System.clearProperty(name);
			}
		}
	}

	/**
	 * Builds the HTTPS server's TLS context from the PKCS12 keystore; null trust managers and
	 * random source select the JDK defaults.
	 */
	private static SSLContext sslContext(Path keyStorePath) throws Exception {
		KeyStore keyStore = KeyStore.getInstance("PKCS12");
		try (FileInputStream in = new FileInputStream(keyStorePath.toFile())) {
			keyStore.load(in, "secret1".toCharArray());
		}
		KeyManagerFactory keyManagers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		keyManagers.init(keyStore, "secret1".toCharArray());
		SSLContext context = SSLContext.getInstance("TLS");
		context.init(keyManagers.getKeyManagers(), null, null);
		return context;
	}
}
