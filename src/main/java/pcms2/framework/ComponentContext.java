/*
 * Gives one component its link to the Launcher: service lookup and registration pass straight
 * through, and threads start as daemons named after the component id. A restart, either with the
 * current configuration or with one reread from the start file at the component's index, runs
 * passivate, the config swap, configure and activate on a separate thread named id/restart.
 * Failures on that thread are logged, not thrown.
 */
package pcms2.framework;

import pcms2.framework.config.Configuration;
import pcms2.framework.util.Localizer;

/**
 * A component's link to the launcher that created it: services, threads and restarts.
 */
public class ComponentContext extends Localizer {

	/** How long joinForce waits for a thread that does not end. */
	private static final long JOIN_TIMEOUT = 5000L;

	private final Launcher launcher;
	private final BaseComponent component;
	private final String id;
	private final int index;

	ComponentContext(Launcher launcher, BaseComponent component, String id, int index) {
		this.launcher = launcher;
		this.component = component;
		this.id = id;
		this.index = index;
	}

	public Object lookupService(String serviceId, Class iface) {
		return launcher.lookupService(serviceId, iface);
	}

	public void registerService(String serviceId, Class iface, Object implementation) {
		launcher.registerService(serviceId, iface, implementation);
	}

	/**
	 * Starts a daemon thread named after the component; the group argument is not used.
	 */
	public IThread startThread(Runnable runnable, String name, Object group) {
		// Example: component id Monitor and name refresh give the thread name Monitor/refresh; as
		// a daemon thread it does not keep the JVM running on its own.
		ComponentThread thread = new ComponentThread(runnable, id + "/" + name);
		thread.setDaemon(true);
		thread.start();
		return thread;
	}

	/**
	 * Passivates, configures and activates the component again with its configuration. The
	 * restart runs on a thread of its own, since the caller is usually inside the component.
	 */
	public void restartNow() {
		restart(component.config);
	}

	/**
	 * Reads the component's configuration from the start file again and restarts the component
	 * with it. An unchanged configuration is not restarted, so a bad one cannot loop.
	 */
	public void restartByConfiguration() {
		try {
			Configuration fresh = launcher.readConfiguration(index);
			// Relies on XMLConfiguration.equals, which compares attributes and children, so only
			// an edited element leads to a restart.
			if (fresh.equals(component.config)) {
				component.log.error(message("configuration.unchanged"));
				return;
			}
			restart(fresh);
		} catch (Exception e) {
			component.log.error(message("restart.failed", e.getMessage()), e);
		}
	}

	private void restart(final Configuration configuration) {
		new Thread(new Runnable() {
			public void run() {
				component.log.info(message("restarting"));
				component.passivate();
				// Assigned before configure(), which reads config.
				component.config = configuration;
				try {
					component.configure();
					component.activate();
				} catch (Exception e) {
					component.log.error(message("restart.failed", e.getMessage()), e);
				}
			}
		}, id + "/restart").start();
	}

	private static class ComponentThread extends Thread implements IThread {

		ComponentThread(Runnable runnable, String name) {
			super(runnable, name);
		}

		public void joinForce() {
			try {
				join(JOIN_TIMEOUT);
			} catch (InterruptedException e) {
				// Restores the interrupt flag, so the caller still sees the interruption after
				// joinForce returns early.
				Thread.currentThread().interrupt();
			}
		}
	}

}
