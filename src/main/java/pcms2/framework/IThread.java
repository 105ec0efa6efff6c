/*
 * Handle for a component's thread: interrupt() matches Thread's own method, and joinForce() waits
 * only a bounded time.
 */
package pcms2.framework;

/**
 * A thread started for a component through its context.
 */
public interface IThread {

	public void interrupt();

	/**
	 * Waits for the thread to end, but no longer than a bounded time: a thread that ignores
	 * interrupts does not hold its component's passivation forever.
	 */
	public void joinForce();

}
