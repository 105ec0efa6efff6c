package pcms2.services.client;

import pcms2.framework.Service;

/**
 * Statistics service from client's perspective.
 */
public interface ClientStatisticsService extends Service {
  /**
   * Report the server.
   * @param result
   */
  void reportServer(String result);
  /**
   * Get the reported server.
   * @return server
   */
  String getServer();
  /**
   * Report connection state.
   * @param result
   */
  void reportConnected(boolean result);
  /**
   * Get connection state.
   * @return connection state
   */
  boolean isConnected();
  
  /**
   * Listener for statistics changes.
   */
  public static interface StatisticsListener {
    /**
     * Called with no arguments, so a listener must re-read the getters such as getSent,
     * getReceived and isConnected to learn what changed.
     */
    void statisticsChanged();
  }
  /**
   * Report data sent statistics.
   * @param type - service name.
   * @param bytes - bytes sent.
   */
  void reportSent(String type, long bytes);  
  /**
   * Report data received statistics. 
   * @param type - service name.
   * @param bytes - bytes received.
   */
  void reportReceived(String type, long bytes);
  /**
   * Report service call. 
   * @param type - service name.
   */
  void reportCall(String type);
  /**
   * Get all service names.
   * @return service names.
   */
  String[] getMethods();
  /**
   * Get data sent statistics.
   * @param type - service name.
   * @return bytes sent.
   */
  long getSent(String type);
  /**
   * Get data received statistics.
   * @param type - service name.
   * @return bytes received.
   */
  long getReceived(String type);
  /**
   * Get service call statistics.
   * @param type - service name.
   * @return service calls quantity.
   */
  int getCallCount(String type);
  /**
   * Add statistics listener.
   * @param statisticsListener.
   */
  void addListener(StatisticsListener statisticsListener);
  
  /**
   * @return total bytes received
   */
  long getReceived();
  
  /**
   * @return total bytes sent
   */
  long getSent();
}
