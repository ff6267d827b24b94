/*
 * Reads one main-manifest attribute from a jar named on the command line and prints its value. It
 * exits with status -1 on any failure and 0 otherwise. isValidVersion does the work and reports
 * through its returned string: "error" on failure and "" on success, which main compares.
 */
import java.io.IOException;
import java.util.jar.Attributes;
import java.util.jar.JarFile;
import java.util.jar.Manifest;

public class JarVersionValidator {

	public static void main(String[] args) {

		if(args.length != 2) {
			System.out.println("Usage: JarVersionValidator pathToJar keyToRead");
			return;
		}
		String result = isValidVersion(args[0],args[1]);
		if (result.equals("error")) {
			// an error happened.
			System.exit(-1);
		}
		// exit gracefully.
		System.exit(0);

	}



	public static String isValidVersion(String jarPath, String key) {
		String version = "";
		// The try-with-resources closes the jar on every path, including the early "error" return
		// when the key is absent.
		try (JarFile file = new JarFile(jarPath)) {
			Manifest mf = file.getManifest();
			// A jar without a manifest has none of the keys
			Attributes att = mf == null ? new Attributes() : mf.getMainAttributes();
			Attributes.Name name = new Attributes.Name(key);
			if (att.containsKey(name)) {
				version = att.getValue(name);
				System.out.println(version);
			} else {
				System.out.println("Error: Key " + key + " not found in jar "
						+ jarPath);
				return "error";
			}
		} catch (IOException e) {
			System.out.println("Error: Could not read jar " + jarPath);
			return "error";
		} catch (SecurityException securityEx) {
			System.out.println("Error: Access denied to read jar " + jarPath);
			return "error";
		}
		return "";
	}
}
