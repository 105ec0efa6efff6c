/*
 * Test helper that boots server or client start files through Launcher from temporary files and
 * lets tests reach services inside them. serviceElement adds a Lookup component to a start file;
 * its activate stores the service it finds in a static map, which service() reads. start()
 * rewrites stubs/server.xml for a free port and appends one such element.
 */
package pcms2;

import java.io.File;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;

import pcms2.framework.BaseComponent;
import pcms2.framework.Launcher;
import pcms2.services.server.ExternalServerService;

/**
 * Test support: starts the stand-in contest server from stubs/server.xml, and clients, with the
 * Launcher. Every start is a new server, with the site data as in the file, on a free local port.
 */
public class StandInServer {

	/**
	 * Starts a stand-in server and returns its base URL, the client's server-url (the party
	 * service is "party"). Its ExternalServerService is then
	 * service(ExternalServerService.class).
	 */
	public static String start() throws Exception {
		int port;
		// Binds port 0 to get a free port, then closes the socket so the server can bind that
		// port.
		try (ServerSocket socket = new ServerSocket(0)) {
			port = socket.getLocalPort();
		}
		String xml = new String(Files.readAllBytes(new File("stubs/server.xml").toPath()), StandardCharsets.UTF_8);
		// The Lookup element goes last, just before </server>, so every server component has
		// registered its services before it activates.
		launch(xml.replace("port-number=\"8081\"", "port-number=\"" + port + "\"")
			.replace("</server>", serviceElement(ExternalServerService.class) + "</server>"));
		return "http://localhost:" + port + "/pcms2";
	}

	/** Starts the components of a start file with the given text. */
	public static void launch(String startFile) throws Exception {
		File file = File.createTempFile("start", ".xml");
		// The temporary file is deleted when the JVM exits, not after the launch.
		file.deleteOnExit();
		Files.write(file.toPath(), startFile.getBytes(StandardCharsets.UTF_8));
		new Launcher(file).start();
	}

	/** A start file element whose component keeps the service of that interface for service(). */
	public static String serviceElement(Class iface) {
		return "<component class=\"" + Lookup.class.getName() + "\" service=\"" + iface.getName() + "\"/>";
	}

	/** The service of that interface that the last component from serviceElement(iface) found. */
	public static <T> T service(Class<T> iface) {
		return iface.cast(Lookup.services.get(iface));
	}

	/** Keeps the service named by its <tt>service</tt> attribute. */
	public static class Lookup extends BaseComponent {
		static final Map<Class, Object> services = new HashMap<Class, Object>();

		protected void activate() throws Exception {
			// Looks up under the null id; a missing service makes activate throw, which fails the
			// whole launch.
			Class iface = Class.forName(config.getString("service"));
			services.put(iface, lookupService(null, iface));
		}
	}
}
