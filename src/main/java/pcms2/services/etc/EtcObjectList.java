package pcms2.services.etc;

/**
 * List of EtcObjects (with uptodate information).
 */
public interface EtcObjectList {
  /**
   * @return list's uptodate
   */
  Object getUptodate();
  /**
   * @return objects
   */
  EtcObject[] getObjects();
}
