/*
 * Thin wrapper over java.util.logging: debug maps to FINE, info and warning to their own levels,
 * and error to SEVERE, optionally with the throwable's stack trace.
 */
package pcms2.framework;

import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * A component's log, written through java.util.logging under the component's id.
 */
public class Log {

	private final Logger logger;

	public Log(String name) {
		// Logger.getLogger returns the same logger for the same name, so components with equal ids
		// share one logger.
		logger = Logger.getLogger(name);
	}

	public void debug(String message) {
		logger.fine(message);
	}

	public void info(String message) {
		logger.info(message);
	}

	public void warning(String message) {
		logger.warning(message);
	}

	public void error(String message) {
		logger.severe(message);
	}

	public void error(String message, Throwable exception) {
		logger.log(Level.SEVERE, message, exception);
	}

}
