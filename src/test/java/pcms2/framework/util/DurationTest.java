/*
 * JUnit tests for Duration. Fixed strings are checked against hand-computed millisecond values,
 * and random millisecond values must survive a toString then parseMillis round trip. Random
 * integers written as plain numbers must parse back as that many seconds, and main prints the
 * parse of a command-line argument.
 */
package pcms2.framework.util;

import java.util.Random;

import junit.framework.TestCase;

/** Testcase for Duration.
  **/
public class DurationTest extends TestCase {

	/**
	 * Number of iterations for each random test.
	 */
	private static final int TEST_CNT = 10000;

	/** Test Durations passed on the command line **/
	static public void main(String[] args) {
		// Reads args[0] without a check; e.g. "90" prints "90 --> PT1M30S (90000ms)".
		Duration d = new Duration(args[0]);
		System.out.println(args[0]+" --> "+d+" ("+d.getMillis()+"ms)");
	}

	public DurationTest(String name) {
		super(name);
	}

	// ***********************************************************************
	// Basic Formats
	// ***********************************************************************

	public void testBasicParsing() {
		// 3 days, 10 hours and 30 minutes: 259200000 + 36000000 + 1800000 = 297000000.
		assertEquals("P3DT10H30M",Duration.parseMillis("P3DT10H30M"),297000000L);
		assertEquals("-P120D", Duration.parseMillis("-P120D"), -10368000000L);
		assertEquals("PT2H",Duration.parseMillis("PT2H"),7200000L);
		assertEquals("PT21H36M48S",Duration.parseMillis("PT21H36M48S"),77808000L);
		assertEquals("PT2H35.467S",Duration.parseMillis("PT2H35.467S"),7235467L);
		// A bare number counts as seconds, so the signed digits are scaled by 1000.
		assertEquals("-392168974",Duration.parseMillis("-392168974"),-392168974000L);
		assertEquals("329328.234",Duration.parseMillis("329328.234"),329328234L);
		assertEquals("35s",Duration.parseMillis("35s"),35000L);

		assertEquals("3289s", Duration.parseSeconds("3289s"),3289);
		assertEquals("678m", Duration.parseMinutes("678m"),678);
		assertEquals("-234h", Duration.parseHours("-234h"),-234);
		assertEquals("975d", Duration.parseDays("975d"),975);

		// Hours and minutes combine: 4*60 + 30 = 270.
		assertEquals("4h30m", Duration.parseMinutes("4h30m"),270);
	}

	/** Round-trip random millisecond values through toString and parseMillis */
	public void testRandomMillis() {
		Random r = new Random();
		for (int i = 0; i<TEST_CNT; i++) {
			long ms = 0L;
			// Nine ranges: any int, whole seconds, sub-second values, their negatives, and values
			// beyond int range with and without a millisecond part.
			switch (r.nextInt(9)) {
			case 0: ms = r.nextInt(); break;
			case 1: ms = r.nextInt(1000) * 1000; break;
			case 2: ms = r.nextInt(1000); break;
			case 3: ms = -r.nextInt(1000) * 1000; break;
			case 4: ms = -r.nextInt(1000); break;
			case 5: ms = r.nextInt() * 1000L; break;
			case 6: ms = r.nextInt() * 1000L + r.nextInt(1000); break;
			case 7: ms = -r.nextInt() * 1000L; break;
			case 8: ms = -r.nextInt() * 1000L - r.nextInt(1000); break;
			}
			String s = Duration.toString(ms);
			assertEquals(s, Duration.parseMillis(s), ms);
		}
	}

	/** Parse random second values given as plain numbers */
	public void testRandomSeconds() {
		Random r = new Random();
		for (int i = 0; i<TEST_CNT; i++) {
			int sec = 0;
			switch (r.nextInt(5)) {
			case 0: sec = r.nextInt(); break;
			case 1: sec = r.nextInt(1000)*3600; break;
			case 2: sec = r.nextInt(1000); break;
			case 3: sec = -r.nextInt(1000)*3600; break;
			case 4: sec = -r.nextInt(1000); break;
			}
			String s = Integer.toString(sec);
			assertEquals(s, Duration.parseSeconds(s), sec);
			long ms = Duration.parseMillis(s);
			// Checks that the seconds are scaled in long arithmetic, with nothing truncated.
			assertEquals(s, ms, ((long)sec) * 1000L);
		}
	}


}
