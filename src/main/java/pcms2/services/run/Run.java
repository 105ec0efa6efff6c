package pcms2.services.run;

import pcms2.services.Outcome;
import pcms2.services.judging.Verdict;

/**
 * Contains information and data on a run.
 *
 */

public interface Run {

	/**
	 * Return the unique identifier of the run.
	 *
	 * @return The unique identifier of the run
	 */
	public String getId();

	/**
	 * Return run identifier of the processing job that is currently
	 * judging this run, or null if this run is not being judged.
	 *
	 * @return The identifier of the processing job this run is assigned to
	 */
	public String getJobId();

	/**
	 * Return the identifier of the competing session that launched the run.
	 *
	 * @return The identifier of the competing session that launched the run
	 */
	public String getSessionId();

	/**
	 * Return the identifier of the problem that the Run is trying to solve.
	 *
	 * @return The identifier of the problem that the Run is trying to solve
	 */
	public String getProblemId();

	/**
	 * Return the identifier of the language that the Run is written in.
	 *
	 * @return The identifier of the language that the Run is written in
	 */
	public String getLanguageId();

	/**
	 * Return the frontend where the solution was submitted.
	 *
	 * @return The frontend where the solution was submitted
	 */
	public String getSourceSite();

	/**
	 * Return the receiving time of the run.
	 *
	 * @return The recieving time
	 */
	public long getTime();

	/**
	 * Return the attempt number of this run.
	 *
	 * @return The attempt number of this run
	 */
	public int getAttempt();

	/**
	 * Return a boolean indicating whether the run was accepted or not.
	 *
	 * <p>The isAccepted method is a convenience method which is equivalent to calling
	 * {@link #getOutcome} and calling {@link Outcome#is(Outcome)} with
	 * {@link Outcome#ACCEPTED} as argument.</p>
	 *
	 * @return True, when the run was accepted
	 */
	public boolean isAccepted();

	/**
	 * Return the outcome of the run, usually corresponding to the last tested run.
	 *
	 * @return The outcome of the run
	 */
	public Outcome getOutcome();

	/**
	 * Return data related to the run.
	 *
	 * @return The requested attribute value
	 */
	public Object getAttribute(String name);

	/**
	 * Return all Verdicts for this run (from the crcCalculator).
	 * @return an array of Verdict objects
	 */
	public Verdict[] getTestVerdicts(String crcCalculator);

	/**
	 * Return the number of tests for this run (used to pass on details of remarks).
	 * @return number of tests
	 */
	public int getTestNo();

	/**
	 * Return the score for this run. This scoreModel should also be applied to the
	 * boolean for Correctness if set by pcms. (used to pass on details of remarks).
	 * @return score
	 */
	public int getScore();

	/**
	 * Return the scoring model for this run.
	 * @return scoring model
	 */
	public String getScoringModel();


}// Run
