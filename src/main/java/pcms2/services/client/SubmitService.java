package pcms2.services.client;

import java.io.IOException;
import java.util.List;

import pcms2.framework.Service;

/**
 * Run submitting interface.
 */
public interface SubmitService extends Service {
  /**
   * The names match ScorerService but the values differ. Compare results only against these
   * constants, not against literal numbers.
   */
  int SUBMIT_OK = 0;
  int CONTEST_NOT_RUNNING = 1;
  int INVALID_REQUEST = 2;

  /**
   * Submit the run to server.
   * @param login - user's login.
   * @param password - user's password.
   * @param problemAlias - problem being solved.
   * @param language - program language alias.
   * @param sources - list of source files.
   * @return SUBMIT_OK on success, non-zero code of failure otherwise.
   * @throws AuthorizationFailedException
   * @throws IOException
   */
  int submit(
    String login,
    String password,
    String problemAlias,
    String language,
    List<SourceFile> sources) throws AuthorizationFailedException, IOException;
}
