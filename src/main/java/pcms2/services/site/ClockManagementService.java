package pcms2.services.site;

import pcms2.framework.Service;

/**
 * Provides methods to manage the state of the site's clocks.
 *
 */

public interface ClockManagementService extends Service {

	/**
	 * Returns a list of all clocks.
	 */
	public String[] getClocks();

	/**
	 * Creates or resets a clock.
	 *
	 * @param clockId The name of the clock
	 * @param length The new duration of the clock
	 */
	public void createClock(String clockId, long length);

	/**
	 * Removes a clock.
	 *
	 * @param clockId The name of the clock to be removed
	 */
	public void removeClock(String clockId);

	/** Starts a clock. */
	public void startClock(String clockId);

	/** Pauses a clock. */
	public void pauseClock(String clockId);

	/** Adds a given amount of time from a clock. */
	public void rewindClock(String clockId, long amount, long elapsed);

	/** 
	 * Sets a clock to 0 time.
	 */
	public void resetClock(String clockId);


}// ClockManagementService
