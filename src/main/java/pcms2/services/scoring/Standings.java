package pcms2.services.scoring;

import pcms2.services.etc.ProblemRef;
import pcms2.services.site.Clock;

/**
 * A standings summarizes the competition information on the summary
 * page and the order page of the frontend.
 *
 */

public interface Standings {

	/**
	 * Returns for each session in the contest the standings information
	 */
	public SessionStandings[] getStandings();

	/**
	 * Returns the name of the contest
	 */
	public String getContestName();

	/**
	 * Returns the clock of the contest
	 */
	public Clock getClock();

	/**
	 * Returns the problems that should be presented
	 * in the summary page.
	 */
	public ProblemRef[] getProblems();

	/**
	 * Returns a description of the last Run accepted.
	 */
	public RunDescription getLastAcceptedRun();

	/**
	 * Returns the URI of the scoring model for this standings.
	 */
	public String getScoringModelURI();

}// Standings
