/*
 * Supplies ExternalClientService by turning a service name into a Hessian proxy under the
 * configured server address. activate reads the address, builds one proxy factory and registers
 * the component, so getService works only after activation; each call creates a new proxy.
 */
package pcms2.client.connect;

import com.caucho.hessian.client.HessianConnectionException;
import com.caucho.hessian.client.HessianProxyFactory;

import java.net.MalformedURLException;

import pcms2.framework.BaseComponent;
import pcms2.framework.config.ConfigurationException;
import pcms2.services.server.ExternalClientService;
import pcms2.services.server.NoSuchServiceException;

public class ExternalServiceClient extends BaseComponent
      implements ExternalClientService {

  // Hessian proxy factory
  HessianProxyFactory proxyFactory;

  /** Configuration attribute holding the URL of the Hessian server. */
  private static final String SERVER_URL_ATTRIBUTE = "server-url";

  /** URL of the Hessian server. */
  private String serverUrl;

  protected void activate() throws ConfigurationException {
    serverUrl = config.getString(SERVER_URL_ATTRIBUTE);
    proxyFactory = new HessianProxyFactory();
    registerService(null, ExternalClientService.class, this);
  }

  public Object getService(String name, Class clazz) throws NoSuchServiceException {
    try {
      // The name is joined with a single slash, so base "b" and name "party" give "b/party"; both
      // factory errors become NoSuchServiceException.
      return proxyFactory.create(clazz, serverUrl + "/" + name);
    } catch (MalformedURLException e) {
      throw new NoSuchServiceException(e.getMessage(), e);
    } catch (HessianConnectionException e) {
      throw new NoSuchServiceException(e.getMessage(), e);
    }
  }

}
