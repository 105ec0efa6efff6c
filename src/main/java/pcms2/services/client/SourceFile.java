package pcms2.services.client;

import java.io.Serializable;

/**
 * Source file, containing file name and contents.
 */
public class SourceFile implements Serializable {
  /**
   * Constructor.
   * @param name
   * @param contents
   */
  public SourceFile(String name, byte[] contents) {
    // The contents array is stored by reference; no copy is made.
    this.name     = name;
    this.contents = contents;
  }
  
  public String name;
  public byte[] contents;
}
