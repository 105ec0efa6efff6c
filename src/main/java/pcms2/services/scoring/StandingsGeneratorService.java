package pcms2.services.scoring;

import java.rmi.RemoteException;

import pcms2.framework.Service;
import pcms2.services.etc.NoSuchEtcObjectException;

/**
 * Generates a standings object for a contest on a certain field.
 *
 */

public interface StandingsGeneratorService extends Service {

	/**
	 * <p>Generates a standings according of the all runs already acepted per session and
	 * problem of the one contest specified during the time the clock of the contest says
	 * is allowed</p>
	 *
	 * @param contestId The contest for which to obtain the standings information.
	 */
	public Standings getStandings(String contestId) throws RemoteException, NoSuchEtcObjectException;

	/**
	 * <p>Generates a standings according of the runs accepted by the filter per session and
	 * problem of the one contest specified during the time the clock of the contest says
	 * is allowed.</p>
	 *
	 * @param contestId The contest for which to obtain the standings information.
	 * @param filter A filter to select the solutions considered for the standings.
	 */
	public Standings getStandings(String contestId, StandingsFilter filter) throws RemoteException, NoSuchEtcObjectException;

	/**
	 * <p>Generates a standings according of the runs accepted by the filter per session and
	 * problem of the one contest specified during the time the clock of the contest says
	 * is allowed.</p>
	 *
	 * @param contestId The contest for which to obtain the standings information.
	 * @param filter A filter to select the solutions considered for the standings.
	 * @param onlyIfShowUndefined True is you want a null to be returned, when the showUndefined option is false
	 */
	public Standings getStandings(String contestId, StandingsFilter filter, boolean onlyIfShowUndefined) throws NoSuchEtcObjectException;

}// StandingsGeneratorService
