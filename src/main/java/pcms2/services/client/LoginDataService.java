package pcms2.services.client;

import pcms2.framework.Service;

/**
 * A rejected login and password pair throws AuthorizationFailedException rather than returning
 * null.
 */
public interface LoginDataService extends Service {
  /**
   * Get data about current user.
   * @param login
   * @param password
   * @return data for current user.
   * @throws AuthorizationFailedException
   */
  LoginData getLoginData(String login, String password) throws AuthorizationFailedException;
}
