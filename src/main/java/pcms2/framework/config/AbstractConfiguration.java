/*
 * Implements every Configuration getter on two abstract accessors, the attribute map and the child
 * collection, so a subclass supplies only those. String getters return the raw value. Typed
 * getters trim the value and parse it, and turn a parse failure into a ConfigurationException that
 * names the attribute, the value and this configuration. Getters with a default use it only when
 * the attribute is absent, never when it is malformed.
 */
package pcms2.framework.config;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import pcms2.framework.util.ConfigurationFilters;
import pcms2.framework.util.Duration;
import pcms2.framework.util.Localizer;

/**
 * Builds the Configuration getters on a map of attributes and a collection of children.
 */
public abstract class AbstractConfiguration implements Configuration {

	private static final Localizer localizer = Localizer.getLocalizer(AbstractConfiguration.class);

	public abstract Map getAttributesMap();

	public abstract Collection getChildrenCollection();

	public String get(String name) {
		Object value = getAttributesMap().get(name);
		// Values in the map that are not strings are returned through toString().
		return value == null ? null : value.toString();
	}

	public boolean hasAttribute(String name) {
		return getAttributesMap().containsKey(name);
	}

	public String getString(String name) throws ConfigurationException {
		String value = get(name);
		if (value == null)
			throw new ConfigurationException(localizer.message("missing.attribute", name, this));
		return value;
	}

	public String getString(String name, String defaultValue) {
		String value = get(name);
		return value == null ? defaultValue : value;
	}

	public int getInt(String name) throws ConfigurationException {
		String value = getString(name);
		try {
			// Example: " 42 " gives 42, while "4x" or an empty value raises bad.value.
			return Integer.parseInt(value.trim());
		} catch (NumberFormatException e) {
			throw new ConfigurationException(localizer.message("bad.value", name, value, this));
		}
	}

	public boolean getBoolean(String name) throws ConfigurationException {
		return parseBoolean(name, getString(name));
	}

	public boolean getBoolean(String name, boolean defaultValue) throws ConfigurationException {
		String value = get(name);
		return value == null ? defaultValue : parseBoolean(name, value);
	}

	public long getDuration(String name) throws ConfigurationException {
		return parseDuration(name, getString(name));
	}

	public long getDuration(String name, long defaultValue) throws ConfigurationException {
		String value = get(name);
		return value == null ? defaultValue : parseDuration(name, value);
	}

	/** A child is of the type when it has every attribute of ConfigurationFilters' type filter. */
	public Configuration[] getChildrenByType(String type) {
		// Only the filter's attribute map is used, so the filter must be an AbstractConfiguration;
		// an empty filter matches every child.
		Map filter = ((AbstractConfiguration) ConfigurationFilters.getTypeFilter(type)).getAttributesMap();
		List result = new ArrayList();
		for (Iterator i = getChildrenCollection().iterator(); i.hasNext(); ) {
			Configuration child = (Configuration) i.next();
			boolean matches = true;
			for (Iterator j = filter.entrySet().iterator(); j.hasNext(); ) {
				Map.Entry entry = (Map.Entry) j.next();
				// A child matches only if every filter value equals the child's value under that
				// key. An absent child attribute gives null, which fails the match.
				matches &= entry.getValue().equals(child.get((String) entry.getKey()));
			}
			if (matches)
				result.add(child);
		}
		return (Configuration[]) result.toArray(new Configuration[result.size()]);
	}

	private boolean parseBoolean(String name, String value) throws ConfigurationException {
		// Accepts only exact lower-case true or false after trimming; True or yes is rejected.
		if ("true".equals(value.trim()))
			return true;
		if ("false".equals(value.trim()))
			return false;
		throw new ConfigurationException(localizer.message("bad.value", name, value, this));
	}

	private long parseDuration(String name, String value) throws ConfigurationException {
		try {
			// Duration.parseMillis signals bad text with NumberFormatException, which is turned
			// into bad.value here.
			return Duration.parseMillis(value.trim());
		} catch (NumberFormatException e) {
			throw new ConfigurationException(localizer.message("bad.value", name, value, this));
		}
	}

}
