package pcms2.services.client;

import pcms2.services.Outcome;
import pcms2.services.judging.Verdict;

/** Feedback for a single run with IOI scoring. */
public class IOIRunFeedback extends RunFeedback {

  /**
   * Constructor with all necessary arguments.
   * @param problemAlias alias of the problem to which the run refers.
   * @param attempt attempt #.
   * @param time time of the run.
   * @param outcome run's outcome.
   * @param testNo # of test the outcome refers to.
   * @param sources source files attached to the run.
   * @param isScored whether the run is scored.
   * @param isFeedbackRequested whether feedback has been requested.
   * @param score run score.
   * @param groupComments comments on test groups.
   * @param groupScores score in test groups.
   * @param runVerdicts verdicts on test groups.
   */
  public IOIRunFeedback(
    String problemAlias, int attempt, long time, Outcome outcome, int testNo,
    SourceFile[] sources, boolean isScored, boolean isFeedbackRequested, int score,
    String[] groupComments, int[] groupScores, Verdict[][] runVerdicts
  ) {
    // The common run fields go to RunFeedback; the IOI scoring fields are kept here.
    super(problemAlias, attempt, time, outcome, testNo, sources);
    
    // All arrays are stored by reference, so later changes by the caller show through this object.
    this.isScored = isScored;
    this.isFeedbackRequested = isFeedbackRequested;
    this.score = score;
    this.groupComments = groupComments;
    this.groupScores = groupScores;
    this.runVerdicts = runVerdicts;
  }
  
  public boolean     isScored;
  public boolean     isFeedbackRequested;
  public int         score;
  public String[]    groupComments;
  public int[]       groupScores;
  /**
   * Two-dimensional, unlike the flat testVerdicts in ICPCRunFeedback.
   */
  public Verdict[][] runVerdicts;
}
