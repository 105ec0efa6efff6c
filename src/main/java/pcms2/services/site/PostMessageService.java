package pcms2.services.site;

import pcms2.framework.Service;
import pcms2.framework.SignalledException;

/**
 * Post messages to sessions such as the announcement or PostIt messages
 * registered in the etc.
 *
 */

public interface PostMessageService extends Service {

	/**
	 * Delivers a message to one or multiple logins.
	 *
	 * @param to The list of logins separated element list of logins or '*' if the message must be delivered to all logins
	 * @param message The string message to deliver
	 * @throws SignalledException if some error occurred (an error code will be assigned)
	 */
	public void postMessage(String to, String message) throws SignalledException;

}// PostMessageService
