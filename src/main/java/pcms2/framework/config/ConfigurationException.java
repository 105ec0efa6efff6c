/*
 * Checked exception for a missing or malformed setting or start file.
 */
package pcms2.framework.config;

/**
 * A configuration value is missing or malformed.
 */
public class ConfigurationException extends Exception {

	public ConfigurationException(String message) {
		super(message);
	}

}
