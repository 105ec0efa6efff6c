package pcms2.services.etc;

/**
 * Reference to a session inside a Contest object, linking its alias with the
 * full ID.
 */
public interface SessionRef extends EtcObject {
  /**
   * Unlike Session, this carries no party or clock, only the contest and session IDs.
   */
  String getContestId();
  String getSessionId();
  String getAlias();
}
