package pcms2.services.etc;

/**
 * Contest: a named object referring to a clock, a challenge and its sessions.
 */
public interface Contest extends EtcObject {
  /**
   * @return name of the contest 
   */
  String getName();
  /**
   * @return reference to clock
   */
  String getClockId();
  /**
   * @return reference to challenge
   */
  String getChallengeId();
  /**
   * @return session links
   */
  SessionRef[] getSessions();
}
