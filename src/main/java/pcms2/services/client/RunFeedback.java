package pcms2.services.client;

import java.io.Serializable;

import pcms2.services.Outcome;

/**
 * Generic run-by-run feedback.
 */
public class RunFeedback implements Serializable {

  /**
   * Constructor with all necessary arguments.
   * @param problemAlias alias of the problem to which the run refers.
   * @param attempt attempt #.
   * @param time time of the run.
   * @param outcome run's outcome.
   * @param testNo # of test the outcome refers to.
   * @param sources source files attached to the run.
   */
  public RunFeedback(
    String problemAlias, int attempt, long time, Outcome outcome, int testNo,
    SourceFile[] sources
  ) {
    // ICPCRunFeedback and IOIRunFeedback pass these common fields up through this constructor.
    this.problemAlias = problemAlias;
    this.attempt      = attempt;
    this.time         = time;
    this.outcome      = outcome;
    this.testNo       = testNo;
    this.sources      = sources;
  }
  
  public String       problemAlias;
  public int          attempt;
  public long         time;
  public Outcome      outcome;
  public int          testNo;
  
  /**
   * Each file's contents travel as raw bytes inside this object when it is serialized.
   */
  public SourceFile[] sources;
}
