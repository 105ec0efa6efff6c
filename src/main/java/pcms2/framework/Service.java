package pcms2.framework;

/**
 * Marker of the interfaces that components register and look up through the framework.
 */
public interface Service {
}
