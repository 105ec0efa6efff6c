package pcms2.services.scoring;

import java.util.Comparator;

/**
 * getComparator returns a raw Comparator, so the types it compares are not checked at compile
 * time; it ranks sessions.
 */
public interface ScoringModel {

	/** Returns the URI that can be listed in the etc, that can be used for referencing the model. */
	public String getURI();

	/** Returns a score calculator for the specified problem, which uses the specified alias
	 * for representing the problem in logs. */
	public ProblemScoreCalculator getProblemCalculator(String problemId);

	/** Returns the score calculator to be used to calculate the combined score for a session. */
	public SessionScoreCalculator getSessionCalculator();

	/** Returns the comparator to be used to compare sessions when ranks are computed. */
	public Comparator getComparator();

}// ScoringModel
