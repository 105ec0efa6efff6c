package pcms2.services.client;

/**
 * Authorization failed exception.
 */
public class AuthorizationFailedException extends Exception {
  /**
   * Default constructor.
   */
  public AuthorizationFailedException() {
    // No detail message is set, so getMessage() returns null for this form.
    super();
  }
  
  /**
   * Constructor. The message names the login only; the password is not kept.
   * @param login - failed login.
   * @param password - failed password.
   */
  public AuthorizationFailedException(String login, String password) {
    super(login);
  }
}
