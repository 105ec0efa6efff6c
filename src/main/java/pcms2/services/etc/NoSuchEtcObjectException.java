package pcms2.services.etc;

/**
 *  Thrown when no ETC object of the given class and id exists.
 */
public class NoSuchEtcObjectException extends Exception {
  /**
   * Constructor.
   * @param clazz
   * @param id
   */
  public NoSuchEtcObjectException(Class clazz, String id) {
    // A null clazz throws NullPointerException here, before the exception is built.
    super(clazz.getName() + ":" + id);
  }
}
