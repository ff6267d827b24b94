/*
 * Checks the two ways the thread pool worker starts. A ThreadPoolWorkerBean started directly in
 * this JVM is expected only to log a warning. Deployed through HostExample, it is expected to run
 * in its own class loader with its own application mode, JMX connector and framework context, and
 * to stop when applicationDestroy is called. Options arrive as tpwArg system properties, which are
 * cleared after each test; a value the worker rejects must abort deployment with a clear
 * root-cause message.
 */
package com.norritec.ejb.tpw;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.norritec.host.HostExample;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Map;

import javax.management.remote.JMXConnector;
import javax.management.remote.JMXConnectorFactory;
import javax.management.remote.JMXServiceURL;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

class ThreadPoolWorkerTest {

	/**
	 * Clears the option after each test, so a value set by one test never reaches the next.
	 */
	@AfterEach
	void clearOptions() {
		System.clearProperty("tpwArg.threads");
	}

	@Test
	void warnsAndStartsNothingBesideTheServiceBean() {
		// Captures stderr to read the startup log, and restores it in finally even if startup
		// throws.
		PrintStream err = System.err;
		ByteArrayOutputStream log = new ByteArrayOutputStream();
		System.setErr(new PrintStream(log, true));
		try {
			new ThreadPoolWorkerBean().applicationStartup();
		} finally {
			System.setErr(err);
		}
		// Started here rather than through HostExample, the worker is expected to warn and skip
		// its own initialization.
		assertTrue(log.toString().contains("WARN ThreadPoolWorkerBean - ThreadPoolWorker will not be started as this is not standalone"));
		assertFalse(log.toString().contains("Initializing ThreadPoolWorker"));
	}

	@Test
	void startsAloneWithItsOptionsAndStops() throws Exception {
		System.setProperty("tpwArg.threads", "2");
		// The deployed worker's class is expected to be a different Class object from the one this
		// test sees, since it lives in its own loader.
		Object worker = HostExample.deployThreadPoolWorker();
		ClassLoader tpwOnly = worker.getClass().getClassLoader();
		assertNotSame(ThreadPoolWorkerBean.class, worker.getClass());
		// Static getters called through the worker's loader read that loader's copies of
		// ApplicationMode and ApplicationProperties, not the ones in this test's loader.
		assertEquals("READ_ONLY", call(tpwOnly, "com.norritec.shared.context.ApplicationMode", "getL2CacheMode").toString());
		assertEquals("WL_TPW", call(tpwOnly, "com.norritec.shared.context.ApplicationMode", "getRunMode").toString());
		String url = ((String[]) call(tpwOnly, "com.norritec.shared.environ.ApplicationProperties", "getJMXConnectorURLs"))[0];
		// The same password-file layout as ManagementTest: second field of the first line.
		String password = Files.readAllLines(Path.of("etc/jmxremote.password")).get(0).split("\\s+")[1];
		try (JMXConnector connector = JMXConnectorFactory.connect(new JMXServiceURL(url), Map.of(JMXConnector.CREDENTIALS, new String[] {"oem", password}))) {
			assertTrue(connector.getMBeanServerConnection().getMBeanCount() > 0);
		}
		// The worker's framework context is expected to be active after deployment and inactive
		// after applicationDestroy.
		Object context = call(tpwOnly, "com.norritec.base.support.context.ContextHolder", "getContext");
		assertEquals(true, context.getClass().getMethod("isActive").invoke(context));

		worker.getClass().getMethod("applicationDestroy").invoke(worker);
		assertEquals(false, context.getClass().getMethod("isActive").invoke(context));
	}

	@Test
	void endsTheStartWhenTheWorkerRejectsItsOptions() {
		// A negative thread count is expected to be rejected during deployment.
		System.setProperty("tpwArg.threads", "-1");
		Throwable failure = assertThrows(Exception.class, HostExample::deployThreadPoolWorker);
		// Unwraps to the deepest cause, however many layers deployment adds, to reach the worker's
		// own message.
		while (failure.getCause() != null) {
			failure = failure.getCause();
		}
		assertEquals("TPW could not initialize - options not valid for Weblogic instance", failure.getMessage());
	}

	/**
	 * Calls a public static method with no arguments on a class loaded by the given loader.
	 */
	private static Object call(ClassLoader loader, String className, String method) throws Exception {
		return loader.loadClass(className).getMethod(method).invoke(null);
	}
}
