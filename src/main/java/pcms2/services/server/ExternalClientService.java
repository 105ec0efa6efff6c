/*
 * Looks up a remote service object by base URL and interface type; lookup may fail with
 * NoSuchServiceException.
 */
package pcms2.services.server;

import pcms2.framework.Service;

public interface ExternalClientService extends Service {

	public Object getService(String baseURL, Class iface) throws NoSuchServiceException;

} // ExternalClientService
