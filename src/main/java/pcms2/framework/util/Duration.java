package pcms2.framework.util;

import java.io.Serializable;

/**
  * Durations are represented as XML schema duration types (<a
  * href="http://www.w3.org/TR/xmlschema-2/">XML schema type
  * duration</a>), restricted to days, hours, minutes and seconds;
  * a plain number is read as seconds.
  * <pre>
  * DURATION      ::= '-'? 'P'? ( DIGIT+ 'D' )? 'T'?
  *                   ( DIGIT+ 'H' )? ( DIGIT+ 'M' )? ( DIGIT+ ( '.' DIGIT+ )? 'S'? )?
  * </pre>
  **/
public class Duration extends Localizer implements Serializable, Comparable {

	/**
	 * These products are all int; MILLIS_IN_DAY is 86,400,000 and still fits, while
	 * multiplications with parsed counts are done in long.
	 */
	private static final int MILLIS_IN_SECOND = 1000;
	private static final int SECONDS_IN_MINUTE = 60;
	private static final int MILLIS_IN_MINUTE = SECONDS_IN_MINUTE * MILLIS_IN_SECOND;
	private static final int MINUTES_IN_HOUR = 60;
	private static final int MILLIS_IN_HOUR = MINUTES_IN_HOUR * MILLIS_IN_MINUTE;
	private static final int HOURS_IN_DAY = 24;
	private static final int MILLIS_IN_DAY = HOURS_IN_DAY * MILLIS_IN_HOUR;

	/** Largest duration value: Integer.MAX_VALUE seconds, in milliseconds */
	public static final long MAX_VALUE = ((long)Integer.MAX_VALUE) * MILLIS_IN_SECOND;

	// ***********************************************************************
	// Printing support
	// ***********************************************************************

	/** Convert the give duration expressed in milliseconds to the XSD schema format for durations
	  * (<a href="http://www.w3.org/TR/xmlschema-2/">XML schema type duration</a>).
	  **/
	public static String toString(long millis)
	{
		StringBuffer sb = new StringBuffer();
		// The sign is written once and the magnitude formatted, so -90000 gives "-PT1M30S".
		if (millis < 0L) {
			sb.append('-');
			millis = -millis;
		}

		sb.append('P');

		// TODO: handle months & years? Might be hard because many days ...
		int days = getDays(millis);
		if (days > 0) sb.append(days).append('D');

		// Each part is the remainder below the next larger unit: 90,061,001 ms is 1 day, 1 hour, 1
		// minute, 1 second and 1 ms, printed "P1DT1H1M1.001S".
		int hours = getHours(millis) % HOURS_IN_DAY;
		int minutes = getMinutes(millis) % MINUTES_IN_HOUR;
		int seconds = getSeconds(millis) % SECONDS_IN_MINUTE;
		int ms = (int)(millis%MILLIS_IN_SECOND);
		// With no days the time part is always written, so zero comes out as "PT0S" rather than a
		// bare "P".
		if (hours != 0 || minutes != 0 || seconds != 0 || ms != 0 || days == 0) {
			// add time-of-day component only if some exist, or days not specified
			sb.append('T');
			if (hours > 0) sb.append(hours).append('H');
			if (minutes > 0) sb.append(minutes).append('M');

			if (seconds != 0 || ms != 0 || (hours == 0 && minutes == 0)) {
				// Add seconds component only:
				// - if some exist
				// - if nothing more detailed was specified
				sb.append(seconds);
				// Always three digits, zero padded, because the parser weighs fraction digits 100,
				// 10 and 1: 5 ms prints ".005" and reads back as 5.
				if (ms > 0) {
					sb.append('.');
					sb.append((char)('0'+ms/100));
					sb.append((char)('0'+ms/10%10));
					sb.append((char)('0'+ms%10));
				}
				sb.append('S');
			}
		}

		return new String(sb);
	}

	/** Convert the given duration to a String pretty representation
	  * (eg "1 min. 30 sec." for 90000ms)
	  * @param millis The duration, expressed in milliseconds
	  **/
	public static String toHumanReadableString(long millis)
	{
		StringBuffer sb = new StringBuffer();
		if (millis < 0L) {
			sb.append("- ");
			millis = -millis;
		}

		int days = getDays(millis);
		// Same layout in words; zero gives "0 sec." and 90,061,001 ms gives "1 day 1 hour 1 min.
		// 1.001 sec.".
		if (days > 0) sb.append(days).append(" day" + (days > 1 ? "s" : "")).append(' ');

		int hours = getHours(millis) % HOURS_IN_DAY;
		int minutes = getMinutes(millis) % MINUTES_IN_HOUR;
		int seconds = getSeconds(millis) % SECONDS_IN_MINUTE;
		int ms = (int)(millis%MILLIS_IN_SECOND);
		if (hours != 0 || minutes != 0 || seconds != 0 || ms != 0 || days == 0) {
			if (hours > 0) sb.append(hours).append(" hour" + (hours > 1 ? "s" : "")).append(' ');
			if (minutes > 0) sb.append(minutes).append(" min. ");

			if (seconds != 0 || ms != 0 || (hours == 0 && minutes == 0)) {
				sb.append(seconds);
				if (ms > 0) {
					sb.append('.');
					sb.append((char)('0'+ms/100));
					sb.append((char)('0'+ms/10%10));
					sb.append((char)('0'+ms%10));
				}
				sb.append(" sec.");
			}
		}

		return new String(sb);
	}

	// ***********************************************************************
	// Parsing support
	// ***********************************************************************

	/** Parse any duration string, and return the duration in milliseconds.
	  *
	  * <p>Notice that this parser could easily let some things go unnoticed.
	  *
	  * @see #parseDoubleMinutes(String schema)
	  * @see #parseMinutes(String schema)
	  * @see #parseDoubleSeconds(String schema)
	  * @see #parseSeconds(String schema)
	  * @see #parseHours(String schema)
	  * @see #parseDays(String schema)
	  * @exception NumberFormatException If there was a problem with the given <code>schema</code>.
	  **/
	public static long parseMillis(String schema)
		throws NumberFormatException
	{
		// Null and empty input both mean zero and raise no error.
		if (null == schema) return 0L;
		int len = schema.length();
		if (0 == len) return 0L;
		char ch = schema.charAt(0);

		int result_mul = 1;
		int i = 0;

		if (ch == '-') {
			result_mul = -1;
			// A character value of 0 marks the end of input; no test below accepts it, so parsing
			// stops there.
			ch = (++i<len) ? schema.charAt(i) : 0;
		}

		if (ch == 'P' || ch == 'p') {
			ch = (++i<len) ? schema.charAt(i) : 0;
		}

		// A lone "-", "P" or "-P" also yields zero.
		if (i >= len) return 0L;
		long acc = 0L;
		long millis = 0L;

		// First: parse the date (if specified)
		if (ch != 'T' && ch != 't') {
			// Days
			while (ch >= '0' && ch <= '9' && i < len) {
				acc = acc*10 + ch - '0';
				ch = (++i<len) ? schema.charAt(i) : 0;
			}

			// Digits not followed by D stay in acc and take their unit from the letter after them,
			// so "4h30m" and "35s" reach the later checks with acc already set.
			if (ch == 'D' || ch == 'd') {
				// It's days
				millis += acc * MILLIS_IN_DAY;
				acc = 0L;
				// Move on to the T representing the time component, if present
				ch = (++i<len) ? schema.charAt(i) : 0;
				// The T after days is optional, so "P1D2H" equals "P1DT2H".
				if (ch == 'T' || ch == 't') ch = (++i<len) ? schema.charAt(i) : 0;

				// At least minutes, maybe more
				while (ch >= '0' && ch <= '9') {
					acc = acc*10 + ch - '0';
					ch = (++i<len) ? schema.charAt(i) : 0;
				}
			}
		} else {
			// Only times are specified, just move on
			ch = (++i<len) ? schema.charAt(i) : 0;
		}

		// Parse at least hours, then minutes, and then seconds
		// Hours
		while (ch >= '0' && ch <= '9' && i < len) {
			acc = acc*10 + ch - '0';
			ch = (++i<len) ? schema.charAt(i) : 0;
		}

		// M is always read as minutes, never months, so "P1M" is one minute.
		if (ch == 'H' || ch == 'h') {
			// It's hours

			millis += acc * MILLIS_IN_HOUR;
			acc = 0L;

			// At least minutes, maybe more
			ch = (++i<len) ? schema.charAt(i) : 0;
			while (ch >= '0' && ch <= '9') {
				acc = acc*10 + ch - '0';
				ch = (++i<len) ? schema.charAt(i) : 0;
			}
		}

		// Number of minutes, maybe more
		if (ch == 'M' || ch == 'm') {
			// It's minutes
			millis += acc * MILLIS_IN_MINUTE;
			acc = 0L;

			ch = (++i<len) ? schema.charAt(i) : 0;
			while (ch >= '0' && ch <= '9') {
				acc = acc*10 + ch - '0';
				ch = (++i<len) ? schema.charAt(i) : 0;
			}
		}

		// Maybe some seconds? Depends if we saw any numbers space before
		millis += acc * MILLIS_IN_SECOND;

		// Otherwise, try to parse fraction nums
		if (ch == '.') {
			// Up to 3 digits in the fraction of second
			ch = (++i<len) ? schema.charAt(i) : 0;
			// Any leftover number has already been added as seconds, with or without S:
			// "329328.234" gives 329,328,234 ms. Fraction digits weigh 100, 10 and 1 ms; from the
			// fourth on the weight is 0, so ".4679" adds 467 ms and drops the rest without
			// rounding.
			int ms = 100;
			while (ch >= '0' && ch <= '9') {
				millis += ms * (ch-'0');
				ms/=10;
				ch = (++i<len) ? schema.charAt(i) : 0;
			}
		}

		// At least seconds
		if (ch == 'S' || ch == 's') {
			// It's seconds, so that's it
			i++;
		}

		// Any unread character makes the whole string invalid; the message receives the input and
		// the unread tail, e.g. "xyz" for "5xyz".
		if (i < len) {
		        throw new NumberFormatException(getLocalizer(Duration.class).message("duration.invalid", schema, schema.substring(i)));
		}

		// The sign applies to the total: "-P1DT1H" is minus 90,000,000 ms.
		return result_mul*millis;
	}

	/** Parse the schema of a time interval,
	  * and return the resulting <code>Duration</code> in seconds.
	  * @see #parseMillis(String)
	  **/
	public static int parseSeconds(String schema)
		throws NumberFormatException
	{
		return getSeconds(parseMillis(schema));
	}

	/** Parse the schema of a time interval,
	  * and return the resulting <code>Duration</code> in minutes.
	  * @see #parseMillis(String)
	  **/
	public static int parseMinutes(String schema)
		throws NumberFormatException
	{
		return getMinutes(parseMillis(schema));
	}

	/** Parses the schema of a time interval,
	  * and return the resulting <code>Duration</code> in seconds.
	  * @see #parseMillis(String)
	  **/
	public static double parseDoubleSeconds(String schema)
		throws NumberFormatException
	{
		return getDoubleSeconds(parseMillis(schema));
	}

	/** Parse the schema of a time interval,
	  * and return the resulting <code>Duration</code> in minutes.
	  * @see #parseMillis(String)
	  **/
	public static double parseDoubleMinutes(String schema)
		throws NumberFormatException
	{
		return getDoubleMinutes(parseMillis(schema));
	}

	/** Parse the schema of a time interval,
	  * and return the resulting <code>Duration</code> in hours.
	  * @see #parseMillis(String)
	  **/
	public static int parseHours(String schema)
		throws NumberFormatException
	{
		return getHours(parseMillis(schema));
	}

	/** Parse the schema of a time interval,
	  * and return the resulting <code>Duration</code> in days.
	  * @see #parseMillis(String)
	  **/
	public static int parseDays(String schema)
		throws NumberFormatException
	{
		return getDays(parseMillis(schema));
	}

	/** Utility function to get the number of whole seconds in the given milliseconds */
	public static int getSeconds(long millis)
	{
		// The cast truncates toward zero, so -1,500 ms gives -1 second; MAX_VALUE converts to
		// exactly Integer.MAX_VALUE seconds.
		return (int)(millis / MILLIS_IN_SECOND);
	}

	/** Utility function to get the number of whole minutes in the given milliseconds */
	public static int getMinutes(long millis)
	{
		return (int)(millis / MILLIS_IN_MINUTE);
	}

	/** Get the number of hours specified by that duration. */
	public static int getHours(long millis)
	{
		return (int)(millis / MILLIS_IN_HOUR);
	}

	/** Get the number of days specified by that duration. */
	public static int getDays(long millis)
	{
		return (int)(millis / MILLIS_IN_DAY);
	}

	/** Utility function to get the double number of seconds with this duration */
	public static double getDoubleSeconds(long millis)
	{
		return (double) millis / (double) MILLIS_IN_SECOND;
	}

	/** Utility function to get the double number of minutes with this duration */
	public static double getDoubleMinutes(long millis)
	{
		return (double) millis / (double) MILLIS_IN_MINUTE;
	}

	// ***********************************************************************
	// Object parsing support
	// ***********************************************************************

	public Duration(long millis)
	{
		this.millis = millis;
	}

	/** Create a new instance representiong the given duration string.
	  * @param schema Duration string, as accepted by {@link #parseMillis(String)}
	  **/
	public Duration(String schema)
		throws NumberFormatException
	{
		this.millis=parseMillis(schema);
	}

	/** Get the number of milliseconds specified by that duration. */
	public long getMillis()
	{
		return millis;
	}

	/** Get the number of seconds specified by that duration. */
	public int getSeconds()
	{
		return getSeconds(millis);
	}

	/** Get the number of minutes specified by that duration. */
	public int getMinutes()
	{
		return getMinutes(millis);
	}

	/** Get the number of hours specified by that duration. */
	public int getHours()
	{
		return getHours(millis);
	}

	/** Get the number of days specified by that duration. */
	public int getDays()
	{
		return getDays(millis);
	}

	/** Get the double number of seconds with this duration */
	public double getDoubleSeconds()
	{
		return getDoubleSeconds(millis);
	}

	/** Get the double number of minutes with this duration */
	public double getDoubleMinutes()
	{
		return getDoubleMinutes(millis);
	}

	/** Returns the XML schema duration syntax. */
	public String toString()
	{
		return toString(millis);
	}

	/** «Compares» this duration with another duration, ie returns an integer to tell if the given object is
	  * greater than/less than/equal to this Duration. */
	public int compareTo(Duration d) {
	    long this_millis = millis;
	    long another_millis = d.millis;
	    // Compares instead of subtracting, since a long difference could overflow or lose its sign
	    // when narrowed to int.
	    return this_millis<another_millis ? -1 : (this_millis==another_millis ? 0 : 1);
	}

	public int compareTo(Object o) {
	    // A non-Duration argument fails with ClassCastException, as Comparable allows.
	    return compareTo((Duration)o);
	}

	// ***********************************************************************
	// PRIVATES
	// ***********************************************************************

	/** Duration in milliseconds */
	private long millis;

}
