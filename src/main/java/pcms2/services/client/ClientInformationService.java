package pcms2.services.client;

import pcms2.framework.Service;

/**
 * Service holding the user's authorization data.
 */
public interface ClientInformationService extends Service {
  /**
   * Get the login of the user.
   * @return user's login.
   */
  String getLogin();
  /**
   * Get the password of the user.
   * @return user's password.
   */
  String getPassword();
  /**
   * Log in again.
   */
  void reLogin();
}
