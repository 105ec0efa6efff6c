package pcms2.services.client;

import pcms2.framework.Service;

/**
 * Standings fetching service from client's perspective.
 */
public interface ClientStandingsService extends Service {
  /**
   * Fetch the standings.
   * @param login - user's login.
   * @param password - user's password.
   * @return standings.
   * @throws AuthorizationFailedException
   */
  TransportStandings getStandings(String login, String password) throws AuthorizationFailedException;
}
