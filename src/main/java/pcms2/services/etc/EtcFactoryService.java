package pcms2.services.etc;

import pcms2.framework.Service;

/**
 * This is a type of service, providing access to the given type of ETC objects. 
 */
public interface EtcFactoryService extends Service {
  /**
   * @return ID prefix
   */
  String getIdPrefix();
  /**
   * @return the Class of objects served by given factory
   */
  public Class getObjectsClass();
  /**
   * return object with given ID
   * @param id
   * @return object with given id
   */
  public EtcObject getEtcObject(String id);
  /**
   * @param id
   * @return list of objects with given id
   */
  public EtcObjectList getEtcObjectList(String id);
  /**
   * @param id
   * @return list of IDs, which are children of supplied ID.
   *         The specific means of supplying the subtree are up to implementation.
   */
  public String[] getEtcChildren(String id);
}
