package pcms2.services.etc;

import pcms2.framework.Service;

/**
 * Service providing access to ETC objects by class and ID.
 */
public interface EtcService extends Service {

  /**
   * @param clazz
   * @param id
   * @return object by given id and class
   * @throws NoSuchEtcObjectException
   */
  EtcObject getObject(Class clazz, String id) throws NoSuchEtcObjectException;
  /**
   * @param clazz
   * @param id
   * @return object by given id and class
   */
  EtcObject getObjectForce(Class clazz, String id);
  /**
   * Get a list of objects of given class and id.
   * @param clazz 
   * @param id 
   */
  EtcObjectList getEtcList(Class clazz, String id);
  /**
   * @param clazz
   * @param id
   * @return list of IDs, which are children of supplied ID. The specific means 
   *         of supplying the subtree are up to implementation.
   */
  String[] getEtcChildren(Class clazz, String id);
}
