/*
 * Starts components from a start file written to a temporary file and records their lifecycle
 * calls. The components log to a shared static list, and a service that one registers is looked up
 * by another. The tests check file-order startup, that a bad file or a missing service ends the
 * start with a ConfigurationException, and that a restart during activation happens only once.
 */
package pcms2.framework;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.io.FileWriter;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

import pcms2.framework.config.ConfigurationException;

public class LauncherTest {

	/**
	 * Shared by every component and test. Tests that read it clear it first, since entries are
	 * compared as one exact string.
	 */
	static final List<String> calls = new ArrayList<String>();

	public interface Greeting extends Service {
	}

	public static class Provider extends BaseComponent implements Greeting {
		protected void configure() {
			calls.add("configure " + config.get("id"));
		}

		protected void activate() {
			calls.add("activate " + config.get("id"));
			// Registered under a null name, which is the same name Consumer looks up.
			registerService(null, Greeting.class, this);
		}
	}

	public static class Consumer extends BaseComponent {
		/**
		 * Static, so it keeps the last value found across tests.
		 */
		static Object found;

		protected void configure() {
			calls.add("configure " + config.get("id"));
		}

		protected void activate() {
			calls.add("activate " + config.get("id"));
			found = lookupService(null, Greeting.class);
		}
	}

	public static class Restarter extends BaseComponent {
		protected void activate() {
			calls.add("activate");
			// Asks for a restart from inside activate; the restart test expects no second
			// "activate" entry.
			context.restartByConfiguration();
		}
	}

	static Launcher launcher(String components) throws Exception {
		// The temporary file is removed when the JVM exits; its name begins with "start".
		File file = File.createTempFile("start", ".xml");
		file.deleteOnExit();
		FileWriter out = new FileWriter(file);
		out.write("<start>" + components + "</start>");
		out.close();
		return new Launcher(file);
	}

	static String component(Class type, String id) {
		// Single quotes keep the attributes from clashing with Java's double quotes.
		return "<component class='" + type.getName() + "' id='" + id + "'/>";
	}

	@Test
	public void componentsStartInFileOrderAndShareServices() throws Exception {
		calls.clear();
		launcher(component(Provider.class, "a") + component(Consumer.class, "b")).start();
		// Component a is configured and activated before b starts, so b's lookup in activate
		// already finds a's service.
		assertEquals("[configure a, activate a, configure b, activate b]", calls.toString());
		assertTrue(Consumer.found instanceof Provider);
	}

	@Test
	public void anUnknownServiceOrABadStartFileEndsTheStart() throws Exception {
		String[] starts = {
			component(Consumer.class, "b"),
			"<component class='no.such.Component'/>",
			"<unclosed>"};
		// Each message must name its cause: the service type nobody provides, the unknown class,
		// and "start", which appears both in the temporary file's name and in the root tag.
		String[] named = {Greeting.class.getName(), "no.such.Component", "start"};
		for (int i = 0; i < starts.length; i++) {
			try {
				launcher(starts[i]).start();
				fail(starts[i]);
			} catch (ConfigurationException e) {
				assertTrue(e.getMessage(), e.getMessage().contains(named[i]));
			}
		}
	}

	@Test
	public void restartByAnUnchangedConfigurationDoesNotLoop() throws Exception {
		calls.clear();
		launcher(component(Restarter.class, "r")).start();
		// Gives a looping restart half a second to add entries before the log is checked.
		Thread.sleep(500);
		assertEquals("[activate]", calls.toString());
	}

}
