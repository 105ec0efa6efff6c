package pcms2.services.etc;

import pcms2.services.scoring.ScoringModel;

/**
 * Challenge is a set of problems with a single scoring model.
 */
public interface Challenge extends EtcObject {
  /**
   * @return challenge's name
   */
  String getName();
  /**
   * @return problem references
   */
  ProblemRef[] getProblems();
  /**
   * @param alias
   * @return problem by its alias
   */
  ProblemRef getProblemByAlias(String alias);
  /**
   * @param id
   * @return problem by its id
   */
  ProblemRef getProblemById(String id);
  /**
   * @return scoring model of the challenge
   */
  ScoringModel getScoringModel();
}
