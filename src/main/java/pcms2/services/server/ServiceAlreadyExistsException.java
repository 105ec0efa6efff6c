/*
 * Checked exception whose message is the name of the duplicate service.
 */
package pcms2.services.server;

/**
 * An external service of that name has been added already.
 */
public class ServiceAlreadyExistsException extends Exception {

	public ServiceAlreadyExistsException(String name) {
		super(name);
	}

}
