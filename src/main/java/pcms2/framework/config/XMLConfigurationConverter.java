/*
 * Converts a DOM element, recursively, into an XMLConfiguration. The element's attributes become
 * the map, the tag and the given id are added under the framework's namespace keys, and each
 * element child becomes a child configuration. Launcher uses it for component creation and for the
 * rereads behind restartByConfiguration, whose unchanged-check rests on the equals method here.
 */
package pcms2.framework.config;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.w3c.dom.Attr;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

import pcms2.services.XMLConfigurationService;

/**
 * Turns a start file's element into a Configuration: its attributes, its tag as the type, the
 * given id, and a child configuration for each child element.
 */
public class XMLConfigurationConverter implements XMLConfigurationService, ConfigurationNamespace {

	public Configuration convert(Element element, String configId) {
		Map attributes = new HashMap();
		NamedNodeMap nodes = element.getAttributes();
		for (int i = 0; i < nodes.getLength(); i++) {
			Attr attribute = (Attr) nodes.item(i);
			attributes.put(attribute.getName(), attribute.getValue());
		}
		// Put after the element's own attributes, so these two keys always hold the tag and the
		// id.
		attributes.put(TYPE_ATTRIBUTE, element.getTagName());
		attributes.put(ID_ATTRIBUTE, configId);
		List children = new ArrayList();
		for (Node node = element.getFirstChild(); node != null; node = node.getNextSibling())
			if (node instanceof Element)
				children.add(convert((Element) node, configId + "/" + ((Element) node).getTagName()));
		return new XMLConfiguration(attributes, children);
	}

	private static class XMLConfiguration extends AbstractConfiguration {
		private final Map attributes;
		private final List children;

		XMLConfiguration(Map attributes, List children) {
			this.attributes = attributes;
			this.children = children;
		}

		public Map getAttributesMap() {
			return attributes;
		}

		public Collection getChildrenCollection() {
			return children;
		}

		/** Equal attributes and children: a start file read again gives an equal configuration. */
		public boolean equals(Object other) {
			return other instanceof XMLConfiguration
				&& attributes.equals(((XMLConfiguration) other).attributes)
				&& children.equals(((XMLConfiguration) other).children);
		}

		public int hashCode() {
			// Uses attributes alone, which agrees with equals, since equal configurations have
			// equal attribute maps.
			return attributes.hashCode();
		}

		public String toString() {
			return get(ID_ATTRIBUTE);
		}
	}

}
