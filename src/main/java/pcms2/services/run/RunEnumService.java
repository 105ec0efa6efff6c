package pcms2.services.run;

import pcms2.framework.Service;
import pcms2.services.etc.NoSuchEtcObjectException;

/**
 * Methods to supply Pcms with Run objects.
 *
 */

public interface RunEnumService extends Service {

	/**
	 * Return an array with run data of all runs accepted for the given
	 * session, or null if no such session exists.
	 *
	 * @return An array with run data, or null
	 */
	public Run[] getRunsSession(String sessionId);

	/**
	 * Return an array with run data of all runs submitted within the given
	 * session, or null if no such session exists.
	 *
	 * @return An array with run data, or null
	 */
	public Run[] getAllRunsSession(String sessionId);

	/**
	 * Return all sessions of a contest.
	 *
	 * @return An array with run data, or null
	 */
	public Run[][] getRunsContest(String contestId) throws NoSuchEtcObjectException;


}// RunEnumService
