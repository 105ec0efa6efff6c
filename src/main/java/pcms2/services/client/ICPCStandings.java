package pcms2.services.client;

import java.io.Serializable;

/**
 * Standings structure for ICPC scoring. 
 */
public class ICPCStandings extends TransportStandings implements Serializable {
  /**
   * Constructor from parent object. 
   * @param source
   * @param solved
   * @param penalty
   * @param accepted
   * @param attempts
   * @param time
   */
  public ICPCStandings(TransportStandings source, int[] solved, int[] penalty,
                       int[][] accepted, int[][] attempts, int[][] time) {
    // Copies the shared header fields from source; the scoring arrays passed here are kept by
    // reference.
    super(source);
    this.solved   = solved;
    this.penalty  = penalty;
    this.accepted = accepted;
    this.attempts = attempts;
    this.time     = time;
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
   * @param solved
   * @param penalty
   * @param accepted
   * @param attempts
   * @param time
   */
  public ICPCStandings
  (String contestName, long timePassed, long contestLength, int status,
   boolean isFrozen, String[] aliases, String[] parties, 
   String[] problemAliases, String[] problemNames,
   int lastAcceptedParty, int lastAcceptedProblem, int lastAcceptedTime,
   int solved[], int penalty[], int[][] accepted, int[][] attempts, int[][] time)
  {
    // Header arguments are passed on in exactly the order of the TransportStandings constructor.
    // The C-style int solved[] declares the same type as int[].
    super(contestName, timePassed, contestLength, status, 
          isFrozen, aliases, parties, problemAliases, problemNames,
          lastAcceptedParty, lastAcceptedProblem, lastAcceptedTime);
    
    this.solved   = solved;
    this.penalty  = penalty;
    this.accepted = accepted;
    this.attempts = attempts;
    this.time     = time;
  }
  
  // number of problems solved, penalty
  public int[]   solved;
  public int[]   penalty;
  // per party and problem: accepted, attempts, time
  public int[][] accepted;
  /**
   * Like accepted, these are two-dimensional; first index by party, then by problem, as the
   * comment above states.
   */
  public int[][] attempts;
  public int[][] time;
}
