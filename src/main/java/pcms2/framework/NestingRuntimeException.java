/*
 * Unchecked exception with the four standard constructors; Launcher.lookupService throws it when
 * no service is registered under the requested key.
 */
package pcms2.framework;

/**
 * Unchecked exception that may carry the exception that caused it.
 */
public class NestingRuntimeException extends RuntimeException {

	public NestingRuntimeException() {
		super();
	}

	public NestingRuntimeException(String reason) {
		super(reason);
	}

	public NestingRuntimeException(Throwable exception) {
		super(exception);
	}

	public NestingRuntimeException(String reason, Throwable exception) {
		super(reason, exception);
	}

}
