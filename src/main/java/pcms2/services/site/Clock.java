package pcms2.services.site;

/**
 * Gives access to the state of a clock.
 *
 */

public interface Clock {

	/** Indicates that the clock has not yet been set. */
	public final static int UNKNOWN = 0;

	/** Indicates that the clock has been set but not yet started. */
	public final static int BEFORE = 1;

	/** Indicates that the clock has been started and is running. */
	public final static int RUNNING = 2;

	/** Indicates that the clock has been started and is paused. */
	public final static int PAUSED = 3;

	/** Indicates that the clock has run out. */
	public final static int OVER = 4;

	/**
	 * Returns the state of the clock, one of UNKNOWN, BEFORE,
	 * RUNNING, PAUSED or OVER.
	 */
	public int getStatus();

	/**
	 * Returns the real time at which the clock was started
	 */
	public long getStartTime();

	/**
	 * Returns the time on the clock.
	 */
	public long getTime();

	/**
	 * Returns the time at which the clock will have run out.
	 */
	public long getLength();

}// Clock
