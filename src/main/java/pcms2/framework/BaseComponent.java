/*
 * Base of every component that the Launcher builds. Launcher.create fills config, log and context;
 * start() then calls configure() and activate() in start-file order. A restart calls passivate(),
 * replaces config, then calls configure() and activate() again. The service and thread helpers
 * forward to context, so using them in a constructor, before context is set, fails with a
 * NullPointerException.
 */
package pcms2.framework;

import pcms2.framework.config.Configuration;
import pcms2.framework.config.ConfigurationException;
import pcms2.framework.util.Localizer;

/**
 * Superclass of the components that the Launcher creates from a start file. The launcher sets
 * the three fields, then calls configure() and activate(); passivate() undoes activate().
 * Messages come from the bundle named after the component's class.
 */
public abstract class BaseComponent extends Localizer {

	protected Configuration config;
	protected Log log;
	protected ComponentContext context;

	protected void configure() throws ConfigurationException {
	}

	protected void activate() throws Exception {
	}

	protected void passivate() {
	}

	protected Object lookupService(String id, Class iface) {
		return context.lookupService(id, iface);
	}

	protected void registerService(String id, Class iface, Object implementation) {
		context.registerService(id, iface, implementation);
	}

	protected IThread startThread(Runnable runnable, String name) {
		return context.startThread(runnable, name, null);
	}

}
