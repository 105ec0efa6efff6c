package pcms2.framework;

/**
 * Reports an error that has been signalled to the user (an error code is assigned to it).
 */
public class SignalledException extends Exception {
}
