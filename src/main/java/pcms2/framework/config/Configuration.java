/*
 * Read-only view of a component's settings, handed to components as config.
 * XMLConfigurationConverter builds it from start-file elements, and AbstractConfiguration supplies
 * the parsing.
 */
package pcms2.framework.config;

/**
 * A component's settings: named attributes and typed child configurations. The getters without
 * a default throw ConfigurationException when the attribute is missing; every typed getter
 * throws it when the value does not parse.
 */
public interface Configuration {

	/** Returns the attribute's value, or null when it is absent. */
	public String get(String name);

	public String getString(String name) throws ConfigurationException;

	/**
	 * Returns defaultValue only when the attribute is absent.
	 */
	public String getString(String name, String defaultValue);

	public int getInt(String name) throws ConfigurationException;

	/** "true" or "false". */
	public boolean getBoolean(String name) throws ConfigurationException;

	/**
	 * The default covers only an absent attribute; a present but malformed value still throws.
	 */
	public boolean getBoolean(String name, boolean defaultValue) throws ConfigurationException;

	/** A duration such as "5s" or "PT1M" (see pcms2.framework.util.Duration), in milliseconds. */
	public long getDuration(String name) throws ConfigurationException;

	public long getDuration(String name, long defaultValue) throws ConfigurationException;

	public boolean hasAttribute(String name);

	/** Returns the children of the given type (for a start file, the child element's tag). */
	public Configuration[] getChildrenByType(String type);

}
