package pcms2.services.site;

import pcms2.framework.Service;

/**
 * Obtains clock objects to access the clock of a session.
 *
 */

public interface ClockService extends Service {

	/**
	 * Returns an clock object corresponding to the specified clock.
	 *
	 * @param clockId The name of the clock for which an object should be returned
	 * @return A clock object corresponding to <var>clockId</var>
	 */
	public Clock getClock(String clockId) throws NoSuchClockException;

}// ClockService
