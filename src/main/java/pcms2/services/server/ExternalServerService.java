/*
 * Registers and removes external service providers under base URLs; adding one may throw
 * ServiceAlreadyExistsException.
 */
package pcms2.services.server;

import pcms2.framework.Service;

public interface ExternalServerService extends Service {

	public void addService(String baseURL, ExternalServiceProvider provider) throws ServiceAlreadyExistsException;

	public void removeService(String baseURL);

} // ExternalServerService
