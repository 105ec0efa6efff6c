package pcms2.services.scoring;

/**
 * Implementations must accept null entries in problemResults, as the method comment requires.
 */
public interface SessionScoreCalculator {

	/**
	 * Computes a session score with respect to the specified problem calculation results.
	 * Note that the input array may have null elements.
	 */
	public CalculationResult calculate(CalculationResult[] problemResults);

}// SessionScoreCalculator
