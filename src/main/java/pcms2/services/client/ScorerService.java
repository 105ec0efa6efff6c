package pcms2.services.client;

import pcms2.framework.Service;

/**
 * Scorer interface.
 */
public interface ScorerService extends Service {
  /**
   * These values differ from SubmitService, where CONTEST_NOT_RUNNING is 1 and INVALID_REQUEST is
   * 2.
   */
  int SUCCESS = 0;
  int INVALID_REQUEST = 1;
  int CONTEST_NOT_RUNNING = 2;
  
  /**
   * Mark a run as scoring.
   * @param login - login of the scoring user.
   * @param password - password of the scoring user.
   * @param problemAlias - problem of the run.
   * @param run - run number.
   * @return 0 on success, code of error otherwise.
   * @throws AuthorizationFailedException
   */
  int setScoringRun(String login, String password, String problemAlias, int run)
      throws AuthorizationFailedException;
 
}
