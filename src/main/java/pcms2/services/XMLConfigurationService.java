/*
 * Service that turns a DOM element into a Configuration identified by configId.
 */
package pcms2.services;

import org.w3c.dom.Element;

import pcms2.framework.Service;
import pcms2.framework.config.Configuration;

public interface XMLConfigurationService extends Service{
    public Configuration convert(Element element, String configId);
}
