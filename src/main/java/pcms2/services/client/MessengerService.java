package pcms2.services.client;

import java.util.List;

import pcms2.framework.Service;

/**
 * Service, getting messages and providing confirmations from users.
 */
public interface MessengerService extends Service {
  /**
   * Get messages from judges.
   * @param login
   * @param password
   * @return list of messages.
   * @throws AuthorizationFailedException
   */
  List<Message> getMessages(String login, String password) throws AuthorizationFailedException;
  /**
   * Confirm a message. 
   * @param login
   * @param password
   * @param messageId
   * @throws AuthorizationFailedException
   */
  void confirmMessage(String login, String password, long messageId) throws AuthorizationFailedException;
}
