package pcms2.framework;

/**
 * Marks the party that a notifier connection is held for.
 */
public interface Anchor {
}
