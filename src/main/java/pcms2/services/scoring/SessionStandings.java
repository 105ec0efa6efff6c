package pcms2.services.scoring;

import pcms2.services.run.Run;

/**
 * Contains the information to be presented on the standings page for a
 * session.
 *
 */

public interface SessionStandings {

	/**
	 * Returns the id of the session.
	 */
	public String getSessionId();

	/**
	 * Returns the alias of the session.
	 */
	public String getSessionAlias();

	/**
	 * Returns the name of the session party.
	 */
	public String getPartyName();

	/**
	 * Returns the result bean for the given problem.
	 */
	public CalculationResult getCalculationResultProblem(String problemId);

	/**
	 * Returns the calculation result of the session.
	 */
	public CalculationResult getCalculationResult();

	/**
	 * Unlike the other getters, this one takes a scoring model id to select which runs are
	 * returned.
	 */
	public Run[] getRuns(String scoringModelId);

}// SessionStandings
