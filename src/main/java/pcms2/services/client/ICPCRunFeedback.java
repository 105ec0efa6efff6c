package pcms2.services.client;

import pcms2.services.Outcome;
import pcms2.services.judging.Verdict;

/***
 * Feedback for a single run with ICPC scoring.
 */
public class ICPCRunFeedback extends RunFeedback {
  
  /**
   * Constructor with all necessary arguments.
   * @param problemAlias alias of the problem to which the run refers.
   * @param attempt attempt #.
   * @param time time of the run.
   * @param outcome run's outcome.
   * @param testNo # of test the outcome refers to.
   * @param sources source files attached to the run.
   * @param testVerdicts test-by-test verdicts
   */
  public ICPCRunFeedback(
    String problemAlias, int attempt, long time, Outcome outcome, int testNo,
    SourceFile[] sources, Verdict[] testVerdicts
  ) {
    // The common run fields go to RunFeedback; only the per-test verdicts are kept in this class.
    super(problemAlias, attempt, time, outcome, testNo, sources);
    
    // The array is stored by reference, not copied.
    this.testVerdicts = testVerdicts;
  }
  
  // test-by-test verdicts
  public Verdict[]     testVerdicts;
}
