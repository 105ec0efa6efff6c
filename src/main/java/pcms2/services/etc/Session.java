package pcms2.services.etc;

/**
 * Session is the participation of a party, referring to a clock and a challenge.
 */
public interface Session extends EtcObject {
  /**
   * The clock, challenge and party are referred to by ID strings, not by objects.
   */
  String getAlias();
  String getClockId();
  String getChallengeId(); 
  /** Party is the referred unit, can be user, can be team. */
  String getPartyId();
}
