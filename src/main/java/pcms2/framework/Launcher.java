/*
 * Boots a program from one XML start file. start() registers the XML converter as a service, reads
 * the root's element children and instantiates every component before configuring any, then
 * configures and activates them in file order. Services live in one synchronized map, keyed by
 * interface name plus an optional id and shared by all components of this launcher. A failed
 * activation is logged and ends start() with a ConfigurationException, so later components never
 * activate.
 */
package pcms2.framework;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

import pcms2.framework.config.Configuration;
import pcms2.framework.config.ConfigurationException;
import pcms2.framework.config.XMLConfigurationConverter;
import pcms2.framework.util.Localizer;
import pcms2.services.XMLConfigurationService;

/**
 * Starts a program from its start file: an XML document whose root holds one element per
 * component. The element's <tt>class</tt> attribute names the component's class and its
 * optional <tt>id</tt> attribute the component; its attributes and child elements are the
 * component's Configuration. Components are created in file order, then each one in turn is
 * configured and activated; services registered by one are found by the later ones.
 */
public class Launcher extends Localizer {

	private static final String CLASS_ATTRIBUTE = "class";
	private static final String ID_ATTRIBUTE = "id";

	private final File startFile;
	private final XMLConfigurationService converter = new XMLConfigurationConverter();
	private final Map<String, Object> services = new HashMap<String, Object>();

	public Launcher(File startFile) {
		this.startFile = startFile;
	}

	public static void main(String[] args) {
		// Sets a default log line format only when none was given as a system property.
		if (System.getProperty("java.util.logging.SimpleFormatter.format") == null)
			System.setProperty("java.util.logging.SimpleFormatter.format", "%1$tT %4$s %3$s: %5$s%6$s%n");
		// Exit code 2 means a wrong argument count; exit code 1 means a start failure.
		if (args.length != 1) {
			System.err.println(getLocalizer(Launcher.class).message("usage"));
			System.exit(2);
		}
		try {
			new Launcher(new File(args[0])).start();
		} catch (ConfigurationException e) {
			System.err.println(e.getMessage());
			System.exit(1);
		}
	}

	public void start() throws ConfigurationException {
		// Registered first, so any component can look up XMLConfigurationService during its
		// configure or activate.
		registerService(null, XMLConfigurationService.class, converter);
		List<Element> elements = readStartFile();
		List<BaseComponent> components = new ArrayList<BaseComponent>();
		// All instances are created first, so a missing or wrong class stops the launch before any
		// component activates; the index i is kept for readConfiguration.
		for (int i = 0; i < elements.size(); i++)
			components.add(create(elements.get(i), i));
		for (BaseComponent component : components) {
			try {
				component.configure();
				component.activate();
			} catch (Exception e) {
				component.log.error(message("component.failed", component.config, e), e);
				throw new ConfigurationException(message("component.failed", component.config, e));
			}
		}
	}

	private BaseComponent create(Element element, int index) throws ConfigurationException {
		String className = element.getAttribute(CLASS_ATTRIBUTE);
		String id = idOf(element);
		BaseComponent component;
		try {
			// Needs an accessible no-argument constructor. The cast is inside the try, so a class
			// that is not a BaseComponent is also reported as cannot.create.component.
			component = (BaseComponent) Class.forName(className).getDeclaredConstructor().newInstance();
		} catch (Exception e) {
			throw new ConfigurationException(message("cannot.create.component", className, e));
		}
		// All three fields are set here, before configure() runs.
		component.config = converter.convert(element, id);
		component.log = new Log(id);
		component.context = new ComponentContext(this, component, id, index);
		return component;
	}

	/** Reads the start file again and returns the configuration of the component at index. */
	Configuration readConfiguration(int index) throws ConfigurationException {
		// Rereads the file and picks the element by position. If the file now has fewer elements,
		// get throws IndexOutOfBoundsException, which restartByConfiguration catches and logs.
		Element element = readStartFile().get(index);
		return converter.convert(element, idOf(element));
	}

	/** A component without an id attribute is named by its class's simple name. */
	private static String idOf(Element element) {
		String className = element.getAttribute(CLASS_ATTRIBUTE);
		// Example: class pcms2.client.gui.MainWindow with no id attribute gives MainWindow. A name
		// with no dot keeps the whole name, since lastIndexOf returns -1 and -1 + 1 is 0.
		return element.hasAttribute(ID_ATTRIBUTE) ?
			element.getAttribute(ID_ATTRIBUTE) : className.substring(className.lastIndexOf('.') + 1);
	}

	private List<Element> readStartFile() throws ConfigurationException {
		Element root;
		try {
			root = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(startFile).getDocumentElement();
		} catch (Exception e) {
			throw new ConfigurationException(message("bad.start.file", startFile, e.getMessage()));
		}
		List<Element> elements = new ArrayList<Element>();
		// Only element children of the root count, so text, whitespace and comments between
		// components do not shift the indices.
		for (Node node = root.getFirstChild(); node != null; node = node.getNextSibling())
			if (node instanceof Element)
				elements.add((Element) node);
		return elements;
	}

	Object lookupService(String id, Class iface) {
		synchronized (services) {
			Object service = services.get(key(id, iface));
			// A missing service is an unchecked error, never a null result.
			if (service == null)
				throw new NestingRuntimeException(message("no.such.service", key(id, iface)));
			return service;
		}
	}

	void registerService(String id, Class iface, Object implementation) {
		synchronized (services) {
			// A second registration under the same key replaces the first.
			services.put(key(id, iface), implementation);
		}
	}

	private static String key(String id, Class iface) {
		// Example: GUIService with a null id gives the key pcms2.services.gui.GUIService, and with
		// id main it gives pcms2.services.gui.GUIService#main.
		return id == null ? iface.getName() : iface.getName() + "#" + id;
	}

}
