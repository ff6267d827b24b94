/*
 * Runs the JarVersionValidator and runCmd programs as child JVMs on this test's class path and
 * checks their exit status and combined output. Each test builds its inputs in a temporary
 * directory: either a jar whose manifest has an Implementation-Version, or a list file naming one
 * clean file and one whose text contains "ERROR:". stubs/bin is put first on the child's PATH, so
 * commands the programs start are looked up there before the system's.
 */
import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.jar.Attributes;
import java.util.jar.JarOutputStream;
import java.util.jar.Manifest;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;
import org.junit.jupiter.api.io.TempDir;

/** Runs JarVersionValidator and runCmd as a user would: in their own JVM (they call System.exit), with stubs/bin (cmd) on PATH. */
class CommandLineToolsTest {

	/**
	 * JUnit gives each test a new empty directory, so the files that list() writes in one test
	 * never meet those of another.
	 */
	@TempDir
	Path dir;

	/**
	 * Output is read to its end before waitFor, so a child that writes more than the pipe holds
	 * can't block. ok says whether exit code 0 is expected, and the output becomes the failure
	 * message.
	 */
	private static String run(boolean ok, String... args) throws Exception {
		List<String> cmd = new ArrayList<>(List.of(System.getProperty("java.home") + "/bin/java", "-cp", System.getProperty("java.class.path")));
		cmd.addAll(List.of(args));
		ProcessBuilder pb = new ProcessBuilder(cmd).redirectErrorStream(true);
		pb.environment().put("PATH", Path.of("stubs/bin").toAbsolutePath() + File.pathSeparator + System.getenv("PATH"));
		Process p = pb.start();
		String out = new String(p.getInputStream().readAllBytes());
		assertEquals(ok, p.waitFor() == 0, out);
		return out;
	}

	@Test
	void jarVersionValidatorPrintsTheKeyOrAnError() throws Exception {
		Manifest mf = new Manifest();
		mf.getMainAttributes().put(Attributes.Name.MANIFEST_VERSION, "1.0");
		mf.getMainAttributes().put(Attributes.Name.IMPLEMENTATION_VERSION, "4.5.6");
		String jar = dir.resolve("app.jar").toString();
		new JarOutputStream(new FileOutputStream(jar), mf).close();

		// On success the validator prints only the key's value; trim drops the line end.
		assertEquals("4.5.6", run(true, "JarVersionValidator", jar, "Implementation-Version").trim());
		assertTrue(run(false, "JarVersionValidator", jar, "Built-By").contains("Error: Key Built-By not found in jar " + jar));
		String notJar = Files.writeString(dir.resolve("a.txt"), "x").toString();
		assertTrue(run(false, "JarVersionValidator", notJar, "Built-By").contains("Error: Could not read jar " + notJar));
	}

	private String list() throws Exception {
		Path good = Files.writeString(dir.resolve("good.txt"), "all fine");
		Path bad = Files.writeString(dir.resolve("bad.txt"), "ERROR: broken");
		return Files.writeString(dir.resolve("list.txt"), good + "\n" + bad + "\n").toString();
	}

	@Test
	void runCmdReportsTheFilesWhoseOutputHoldsAnError() throws Exception {
		// The last argument is the thread count. Only bad.txt may be reported, as its path
		// followed by its error line, with a total of one entry.
		String out = run(true, "runCmd", list(), "cat", "2");
		assertTrue(out.contains("..\r\n\r\n1 entries with errors"), out);
		assertTrue(out.contains(dir.resolve("bad.txt") + " - ERROR: broken"), out);
		assertFalse(out.contains("good.txt"), out);
		assertTrue(out.contains("Elapsed time:"), out);
	}

	@Test
	@Timeout(value = 60, threadMode = Timeout.ThreadMode.SEPARATE_THREAD)
	void runCmdReadsALongErrorOutputWithoutBlocking() throws Exception {
		// The shell writes 20000 "Warning:" lines to standard error before cat runs, and the
		// timeout fails the test if the program stalls on a full error pipe. The warnings make
		// good.txt count too, hence two entries.
		String out = run(true, "runCmd", list(), "yes Warning: | head -n 20000 >&2; cat", "2");
		assertTrue(out.contains("2 entries with errors") && out.contains(dir.resolve("bad.txt") + " - ERROR: broken\r\n              Warning:"), out);
	}

	@Test
	void runCmdRunsWithTheDefaultOnABadThreadCountAndNamesAMissingInputFile() throws Exception {
		// "many" is not a number, so the program says "Using default" and runs with 10 threads. A
		// missing list file still ends with exit code 0, as run(true, ...) requires.
		String out = run(true, "runCmd", list(), "cat", "many");
		assertTrue(out.contains("Using default"), out);
		assertTrue(out.contains("with 10 threads") && out.contains("1 entries with errors"), out);
		assertTrue(run(true, "runCmd", "nosuch.txt", "cat").contains("Error: Could not find input file nosuch.txt"));
	}
}
