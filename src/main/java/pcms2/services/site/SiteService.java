package pcms2.services.site;

import pcms2.framework.Service;

/**
 * Gives access to the site objects. This service is used by all
 * frontend servlets.
 *
 */

public interface SiteService extends Service {

	/**
	 * Returns the site object associated with a login. It calls the
	 * <code>getSiteByName</code> method after determining the proper
	 * site name by searching the site entries in the etc.
	 *
	 * @param login The login for which the site object will be looked up
	 * @return Site The site whom the login belongs, or null if none
	 */
	public Site getSiteByLogin(String login);

	/**
	 * Returns an object representing a site with a specific name.
	 *
	 * @param siteName The name of the site to lookup
	 * @return Site The corresponding site
	 */
	public Site getSiteByName(String siteName);

}// SiteService
