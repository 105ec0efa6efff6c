/*
 * Carries the contest-wide part of a standings table as public fields: the contest name, elapsed
 * time and length, status, freeze flag, the party and problem labels, and the last accepted
 * submission. ICPC and IOI standings extend it with their own per-party arrays, and their copy
 * constructors pass an existing base object to the constructor here.
 */
package pcms2.services.client;

import java.io.Serializable;

public class TransportStandings implements Serializable {

  /**
   * Constructor from parent object.
   * @param source
   */
  public TransportStandings(TransportStandings source) {
    // Only references are copied, so the arrays stay shared with source, and changing an element
    // through one object shows through the other. A null source throws NullPointerException at
    // this first read.
    contestName         = source.contestName;
    timePassed          = source.timePassed;
    contestLength       = source.contestLength;
    status              = source.status;
    isFrozen            = source.isFrozen;
    aliases             = source.aliases;
    parties             = source.parties;
    problemAliases      = source.problemAliases;
    problemNames        = source.problemNames;
    lastAcceptedParty   = source.lastAcceptedParty;
    lastAcceptedProblem = source.lastAcceptedProblem;
    lastAcceptedTime    = source.lastAcceptedTime;
  }

  /**
   * Stores each argument exactly as given, without checks or copies.
   */
  public TransportStandings(
      String contestName, long timePassed, long contestLength, int status,
      boolean isFrozen, String[] aliases, String parties[],
      String[] problemAliases, String[] problemNames,
      int lastAcceptedParty, int lastAcceptedProblem, int lastAcceptedTime)
  {
    this.contestName         = contestName;
    this.timePassed          = timePassed;
    this.contestLength       = contestLength;
    this.status              = status;
    this.isFrozen            = isFrozen;
    this.aliases             = aliases;
    this.parties             = parties;
    this.problemAliases      = problemAliases;
    this.problemNames        = problemNames;
    this.lastAcceptedParty   = lastAcceptedParty;
    this.lastAcceptedProblem = lastAcceptedProblem;
    this.lastAcceptedTime    = lastAcceptedTime;
  }
  
  public String    contestName;
  public long      timePassed, contestLength;
  public int       status;
  public boolean   isFrozen;
  
  public String[]  aliases;
  public String[]  parties;
  public String[]  problemAliases;
  public String[]  problemNames;
  public int       lastAcceptedParty, lastAcceptedProblem, lastAcceptedTime;
}
