/*
 * Serializable record of a problem: alias, id, name, submit method code and the accepted
 * languages, as public fields.
 */
package pcms2.services.client;

import java.io.Serializable;

/**
 * A problem of the contest, as the client sees it in its LoginData.
 */
public class ProblemInformation implements Serializable {

  /**
   * The last argument is not kept: no caller passes anything but null.
   */
  public ProblemInformation(String alias, String id, String name, int submitMethod,
      LanguageInformation[] languages, Object unused) {
    this.alias = alias;
    this.id = id;
    this.name = name;
    this.submitMethod = submitMethod;
    // The languages array is stored as passed, not copied.
    this.languages = languages;
  }

  public String id;
  public String alias;
  public String name;
  public int submitMethod;
  public LanguageInformation[] languages;
}
