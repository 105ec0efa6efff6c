package pcms2.services.client;

import pcms2.services.site.Clock;

/** LoginData is the bundle of data returned on login: site, session,
 *  party, contest, clock and problems. */
public interface LoginData {
  /**
   * @return site
   */
  public String         getSite();
  
  /**
   * These accessors carry no documentation of their own. Each returns one item of the login
   * bundle.
   */
  public String         getLogin();
  public String         getSessionId();
  public String         getPartyName();
  public String         getDefaultContestId();
  public String         getDefaultContestScoringModel();
  public String         getContestName();

  /**
   * Clock is the type from pcms2.services.site.
   */
  public Clock          getClock();

  public ProblemInformation[] getProblems();
}
