package pcms2.services.scoring;

import java.util.List;

/**
 * calculate takes a raw List, so element types are not checked at compile time.
 */
public interface ProblemScoreCalculator {

	/**
	 * Returns the score results for the specified list of runs for which they
	 * must be performed.
	 */
	public CalculationResult calculate(List runs);

}// ProblemScoreCalculator
