package pcms2.services.etc;

/**
 * ProblemRef is a reference to problem, linking its alias with the Id
 * inside the challenge. 
 */
public interface ProblemRef {
  /**
   * @return problem's name
   */
  String getName();
  /**
   * @return problem's alias 
   */
  String getAlias();
  /**
   * @return ID of the problem within the current challenge
   */
  String getProblemId();
  /**
   * @return challenge ID 
   */
  String getChallengeId();
}
