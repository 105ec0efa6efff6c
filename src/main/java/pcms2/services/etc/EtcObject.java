package pcms2.services.etc;

import java.io.Serializable;

/**
 * An ETC object, identified by its ID and carrying uptodate information.
 */
public interface EtcObject extends Serializable {
  /**
   * @return element's ID 
   */
  String getId();
  /**
   * @return element's uptodate
   */
  Object getUptodate();
}
