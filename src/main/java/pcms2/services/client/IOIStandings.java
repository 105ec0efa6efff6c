package pcms2.services.client;

import java.io.Serializable;

/**
 * Fields, describing IOI standings table.
 */
public class IOIStandings extends TransportStandings implements Serializable {
  /**
   * Constructor from parent object.
   * @param source
   * @param score
   * @param problemSubmitted
   * @param problemScore
   * @param time
   */
  public IOIStandings(TransportStandings source, int score[], boolean[][] problemSubmitted,
                      int[][] problemScore, int[][] time) {
    // Copies the shared header fields from source; score and the per-problem arrays are kept by
    // reference.
    super(source);
    this.score            = score;
    this.problemSubmitted = problemSubmitted;
    this.problemScore     = problemScore;
    this.time             = time;
  }
  
  /**
   * Full constructor.
   * @param contestName
   * @param timePassed
   * @param contestLength
   * @param status
   * @param isFrozen
   * @param aliases
   * @param parties
   * @param problemAliases
   * @param problemNames
   * @param lastAcceptedParty
   * @param lastAcceptedProblem
   * @param lastAcceptedTime
   * @param score
   * @param problemSubmitted
   * @param problemScore
   * @param time
   */
  public IOIStandings
  (String contestName, long timePassed, long contestLength, int status,
   boolean isFrozen, String[] aliases, String[] parties, 
   String[] problemAliases, String[] problemNames,
   int lastAcceptedParty, int lastAcceptedProblem, int lastAcceptedTime,
   int[] score, boolean[][] problemSubmitted, int[][] problemScore, int[][] time)
  {
    // Header arguments are passed on in exactly the order of the TransportStandings constructor.
    super(contestName, timePassed, contestLength, status, 
          isFrozen, aliases, parties, problemAliases, problemNames,
          lastAcceptedParty, lastAcceptedProblem, lastAcceptedTime);
    
    this.score            = score;
    this.problemSubmitted = problemSubmitted;
    this.problemScore     = problemScore;
    this.time             = time;
  }
  
  // total score
  public int[]       score;
  // flag for solution attempt; score for problem 
  public boolean[][] problemSubmitted;
  /**
   * Together with problemSubmitted and time, these are two-dimensional, unlike the one-dimensional
   * total score array.
   */
  public int[][]     problemScore;
  public int[][]     time;

}
