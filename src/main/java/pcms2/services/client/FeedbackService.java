package pcms2.services.client;

import java.io.Serializable;

import pcms2.framework.Service;

/**
 * The service for fetching loop run feedback.
 */
public interface FeedbackService extends Service {
  /**
   * Structure for returning feedback limits for a given
   * problem.
   */
  public static class FeedbackLimits implements Serializable {
    /**
     * Constructor, initializing all the fields.
     * @param totalAttempts how many loop runs are allowed.
     * @param attemptsLeft loop runs remaining.
     * @param timeout feedback provision timeout.
     * @param timeoutLeft timeout remaining till the loop run can be done. 
     */
    public FeedbackLimits(int totalAttempts, int attemptsLeft, long timeout, long timeoutLeft) {
      // Values are stored as given. Nothing checks that attemptsLeft is within totalAttempts or
      // that timeoutLeft is within timeout.
      this.totalAttempts = totalAttempts;
      this.attemptsLeft  = attemptsLeft;
      this.timeout       = timeout;
      this.timeoutLeft   = timeoutLeft;
    }
    
    /**
     * Fields are public and non-final, so any holder can change them after construction. The time
     * fields are long and the attempt counts are int.
     */
    public int  totalAttempts;// how many loops allowed
    public int  attemptsLeft; // loops remaining
    public long timeout;      // total timeout
    public long timeoutLeft;  // timeout remaining

  }
  
  /**
   * Request loop run feedback limits for a given problem.
   * @param login - user's login.
   * @param password - user's password.
   * @param problemAlias - problem alias. 
   * @return feedback limits.
   * @throws AuthorizationFailedException - no authorization provided for login:password.
   */
  FeedbackLimits getFeedbackLimits(
    String login,
    String password,
    String problemAlias
  ) throws AuthorizationFailedException;
  
  
  /**
   * Request an immediate loop run.
   * @param login - user's login.
   * @param password - user's password.
   * @param problemAlias - problem alias.
   * @param runNumber - run to be looped.
   * @return true if loop run succeeded.
   * @throws AuthorizationFailedException - no authorization provided for login:password.
   */
  boolean requestFeedback(
    String login,
    String password,
    String problemAlias,
    int    runNumber
  ) throws AuthorizationFailedException;

  /**
   * Request feedback for the current moment, if it is available.
   * @param login - user's login.
   * @param password - user's password.
   * @return set of RunFeedback containing info for each loop run evaluated so far.
   * @throws AuthorizationFailedException - no authorization provided for login:password.
   */
  RunFeedback[] getFeedback(
    String login,
    String password
  ) throws AuthorizationFailedException;

}
