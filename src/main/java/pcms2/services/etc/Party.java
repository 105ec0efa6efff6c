package pcms2.services.etc;

/**
 * Party is an olympiad member: a contestant or a team.
 */
public interface Party extends EtcObject {
  /**
   * @return party's name
   */
  String getName();
  /**
   * @return party's alias 
   */
  String getAlias();
}
