package pcms2.framework.util;

import java.lang.ref.ReferenceQueue;
import java.lang.ref.SoftReference;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import pcms2.framework.config.AbstractConfiguration;
import pcms2.framework.config.Configuration;
import pcms2.framework.config.ConfigurationNamespace;

/** Creates several filter to match the <code>Configuration</code>s availablity
  * with other criteria.
  **/
public class ConfigurationFilters implements ConfigurationNamespace {
	/** Create a <code>Configuration</code> filter which matches the
	  * children that have an attribute with the given
	  * <code>attribute_name</code> equals to the specified
	  * <code>attribute_value</code>. Filters are cached while still referenced.
	  * @param attribute_name Attribute name to scan for
	  * @param attribute_value Attribute value to match for
	  **/
	public static Configuration getAttributeFilter(String attribute_name,
																		 String attribute_value)
	{
		// Both parts must be non-null because AttributeFilterKey calls equals and hashCode on
		// them; failing here keeps the error at the caller.
		if (null == attribute_name || null == attribute_value) throw new NullPointerException();
		AttributeFilterKey key=new AttributeFilterKey(attribute_name,
																									attribute_value);
		// Lookup, purge and insert share one lock on the map, so callers with equal arguments get
		// the same filter for as long as it stays softly reachable.
		synchronized (attribute_filters) {
			AttributeFilterCache cache=(AttributeFilterCache)attribute_filters.get(key);
			// An entry can still be present after its referent was cleared; that case falls
			// through and the entry is replaced below.
			Configuration result=(null==cache)?null:(Configuration)cache.get();
			if (null!=result)
				return result;
			// Drop the entries whose filters have been collected, unless already replaced
			while ((cache=(AttributeFilterCache)reference_queue.poll()) != null)
				attribute_filters.remove(cache.key, cache);
			result=new AttributeFilter(attribute_name,
																 attribute_value);
			// The cache entry carries its key so the purge loop can remove the map entry once the
			// collector enqueues it.
			cache=new AttributeFilterCache(result,reference_queue,key);
			attribute_filters.put(key,cache);
			return result;
		}
	}

	/** Shortcut for <code>getAttributeFilter(TYPE_ATTRIBUTE,
	  * String)</code>.
	  **/
	public static Configuration getTypeFilter(String type_name)
	{
		return getAttributeFilter(TYPE_ATTRIBUTE,
															type_name);
	}

	/** Shortcut for <code>getAttributeFilter(ID_ATTRIBUTE,
	  * String)</code>.
	  **/
	public static Configuration getIdFilter(String id)
	{
		return getAttributeFilter(ID_ATTRIBUTE,
															id);
	}

	/**
	 * Shared filter with no attributes and no children.
	 */
	static public final Configuration EMPTY_FILTER=new AbstractConfiguration() {
		public String toString()
		{
			return "filter:empty";
		}
		public Map getAttributesMap()
		{
			return Collections.EMPTY_MAP;
		}
		public Collection getChildrenCollection()
		{
			return Collections.EMPTY_LIST;
		}
	};

	private static class AttributeFilter
		extends AbstractConfiguration
	{
		private Map attributes_map;

		public AttributeFilter(String attribute_name,
													 String attribute_value)
		{
			// Single-entry immutable map, so getAttributesMap callers cannot change the filter.
			attributes_map=Collections.singletonMap(attribute_name,
															attribute_value);
		}

		public String toString()
		{
			return "filter:"+attributes_map.toString();
		}

		public Map getAttributesMap()
		{
			return attributes_map;
		}

		public Collection getChildrenCollection()
		{
			return Collections.EMPTY_LIST;
		}
	}

	private static class AttributeFilterKey {
		private final String name;
		private final String value;

		public AttributeFilterKey(String name,
															String value)
		{
			this.name=name;
			this.value=value;
		}

		public boolean equals(Object obj)
		{
			AttributeFilterKey other=(AttributeFilterKey)obj;
			return name.equals(other.name) && value.equals(other.value);
		}

		public int hashCode()
		{
			// Consistent with equals; swapped name and value give the same hash but are still
			// unequal keys.
			return name.hashCode() ^ value.hashCode();
		}
	}

	private static class AttributeFilterCache
		extends SoftReference
	{
		private final AttributeFilterKey key;

		public AttributeFilterCache(Object referent,
																ReferenceQueue q,
																AttributeFilterKey key)
		{
			super(referent,q);
			this.key=key;
		}
	}

	// Filter cache
	private static final HashMap attribute_filters=
		new HashMap();
	/**
	 * Receives AttributeFilterCache entries once their filters are collected; it is drained only
	 * inside getAttributeFilter.
	 */
	private static final ReferenceQueue reference_queue=
		new ReferenceQueue();

}
