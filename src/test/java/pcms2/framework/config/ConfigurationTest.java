/*
 * Builds Configuration objects from XML strings through XMLConfigurationConverter and checks the
 * typed getters on them. It covers defaults for absent attributes, errors for missing or malformed
 * values, and child lookup by tag.
 */
package pcms2.framework.config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.ByteArrayInputStream;

import javax.xml.parsers.DocumentBuilderFactory;

import org.junit.Test;

public class ConfigurationTest {

	static Configuration parse(String xml) throws Exception {
		// The text is parsed as UTF-8 and only its root element is converted; "test" is passed to
		// convert as it is.
		return new XMLConfigurationConverter().convert(DocumentBuilderFactory.newInstance().newDocumentBuilder()
			.parse(new ByteArrayInputStream(xml.getBytes("UTF-8"))).getDocumentElement(), "test");
	}

	@Test
	public void gettersReadValuesAndDefaults() throws Exception {
		Configuration c = parse("<c name='x' n='42' on='true' period='5s' iso='PT1M'/>");
		assertEquals("x", c.getString("name"));
		assertEquals("d", c.getString("absent", "d"));
		assertNull(c.get("absent"));
		assertTrue(c.hasAttribute("n"));
		assertFalse(c.hasAttribute("absent"));
		assertEquals(42, c.getInt("n"));
		assertTrue(c.getBoolean("on"));
		assertFalse(c.getBoolean("absent", false));
		// Durations come back in milliseconds both from the short form, where 5s gives 5000, and
		// from ISO-8601, where PT1M gives 60000.
		assertEquals(5000L, c.getDuration("period"));
		assertEquals(60000L, c.getDuration("iso"));
		assertEquals(7L, c.getDuration("absent", 7L));
	}

	@Test
	public void missingOrMalformedValuesAreConfigurationErrors() throws Exception {
		Configuration c = parse("<c n='x' on='maybe' period='soon'/>");
		// The index picks the getter. getBoolean and getDuration are given defaults and still
		// fail, because a default covers only an absent attribute, not a malformed one.
		String[] required = {"absent", "n", "on", "period"};
		for (int i = 0; i < required.length; i++) {
			try {
				switch (i) {
				case 0: c.getString(required[i]); break;
				case 1: c.getInt(required[i]); break;
				case 2: c.getBoolean(required[i], true); break;
				default: c.getDuration(required[i], 0L);
				}
				fail(required[i]);
			} catch (ConfigurationException e) {
				// The message must name the attribute at fault.
				assertTrue(e.getMessage(), e.getMessage().contains(required[i]));
			}
		}
	}

	@Test
	public void childrenByTypeAreTheChildElementsOfThatTag() throws Exception {
		Configuration c = parse("<c><properties show-time='true'/><other/><properties show-time='false'/></c>");
		// Only children with this tag are returned, in document order; the other element is
		// skipped.
		Configuration[] properties = c.getChildrenByType("properties");
		assertEquals(2, properties.length);
		assertTrue(properties[0].getBoolean("show-time"));
		assertFalse(properties[1].getBoolean("show-time"));
		// An unknown tag gives an empty array, not null.
		assertEquals(0, c.getChildrenByType("none").length);
	}

}
