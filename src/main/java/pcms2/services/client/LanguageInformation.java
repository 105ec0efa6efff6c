/*
 * Serializable record of a submission language: id, display name and source file mask, all as
 * public mutable fields.
 */
package pcms2.services.client;

import java.io.Serializable;

/**
 * A language that a problem may be submitted in.
 */
public class LanguageInformation implements Serializable {

  public LanguageInformation(String id, String name, String sourcesMask) {
    this.id = id;
    this.name = name;
    this.sourcesMask = sourcesMask;
  }

  public String id;
  public String name;
  /** Pattern of the source file names that the language accepts. */
  public String sourcesMask;
}
