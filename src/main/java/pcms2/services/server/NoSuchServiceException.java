/*
 * Checked exception that keeps the underlying failure as its cause.
 */
package pcms2.services.server;

/**
 * The named external service can't be reached.
 */
public class NoSuchServiceException extends Exception {

	public NoSuchServiceException(String message, Throwable cause) {
		super(message, cause);
	}

}
