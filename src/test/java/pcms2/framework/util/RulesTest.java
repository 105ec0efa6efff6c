/*
 * Checks, without other components, the behaviour of Template, Outcome and Localizer that others
 * build on. It covers template resolution and parse errors, outcome parsing and derived comments,
 * and localized messages for known and unknown keys.
 */
package pcms2.framework.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.text.ParseException;
import java.util.HashMap;
import java.util.Map;

import org.junit.Test;

import pcms2.services.Outcome;

/** Rules of Template, Outcome and Localizer that the components rest on. */
public class RulesTest {

	@Test
	public void templateResolvesItsParameters() throws Exception {
		// Every name in braces must be declared in the array, or the constructor throws.
		Template template = new Template("User {uid} has {n} runs", new String[] {"uid", "n"});
		Map values = new HashMap();
		values.put("uid", "team1");
		// A non-string value is rendered as text: Integer 3 becomes "3".
		values.put("n", Integer.valueOf(3));
		assertEquals("User team1 has 3 runs", template.resolve(values));
		values.remove("n");
		try {
			// A value missing at resolve time throws ResolvationException naming the parameter.
			template.resolve(values);
			fail();
		} catch (Template.ResolvationException e) {
			assertTrue(e.getMessage().contains("n"));
		}
	}

	@Test
	public void templateRejectsUnclosedBracesAndUnknownParameters() {
		String[] templates = {"a {uid", "a {who}"};
		// For "a {uid" the offset 2 is the unclosed brace. For "a {who}" the offset 6 is the
		// closing brace of the unknown name.
		int[] offsets = {2, 6};
		for (int i = 0; i < templates.length; i++) {
			try {
				new Template(templates[i], new String[] {"uid"});
				fail(templates[i]);
			} catch (ParseException e) {
				assertEquals(offsets[i], e.getErrorOffset());
			}
		}
	}

	@Test
	public void outcomesParseByEitherNameAndDeriveComments() {
		assertSame(Outcome.WRONG_ANSWER, Outcome.parse("WA"));
		assertSame(Outcome.WRONG_ANSWER, Outcome.parse("wrong-answer"));
		Outcome unknown = Outcome.parse("XX");
		// An unknown short name still yields an outcome, which prints as "unknown (XX)".
		assertEquals("unknown (XX)", unknown.toString());
		Outcome derived = Outcome.ACCEPTED.derive("line 3").derive("line 4");
		// Deriving twice keeps only the last comment, while the base outcome stays ACCEPTED.
		assertEquals("accepted (line 4)", derived.toString());
		assertTrue(derived.is(Outcome.ACCEPTED));
		assertFalse(derived.is(Outcome.WRONG_ANSWER));
		assertTrue(Outcome.UNDEFINED.isUndefined());
		assertTrue(Outcome.FAIL.isFail());
		assertFalse(Outcome.ACCEPTED.isFail());
	}

	@Test
	public void localizerChainsSuperclassBundlesAndMarksMissingKeys() {
		// An anonymous subclass of Duration, so the key it asks for must be found through the
		// superclass's bundle.
		Localizer subclass = new Duration(0L) { };
		assertFalse(subclass.message("duration.invalid", "x", "y").startsWith("["));
		assertEquals("[no.such.key]", subclass.message("no.such.key"));
		// A missing key comes back in brackets, followed by its arguments separated by commas.
		assertEquals("[no.such.key, 1, b]", subclass.message("no.such.key", 1, "b"));
	}

}
