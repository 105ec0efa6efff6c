package pcms2.services.client;

import pcms2.framework.Service;

/**
 * Failure is reported by returning false, not by throwing AuthorizationFailedException.
 */
public interface SiteLoginService extends Service {
  /**
   * Log in to the site.
   * @param login
   * @param password
   * @return login successful?
   */
  boolean login(String login, String password);
}
