package pcms2.services.site;

import pcms2.services.client.LanguageInformation;
import pcms2.services.client.LoginData;
import pcms2.services.etc.NoSuchEtcObjectException;

/**
 * Gives access to all of the information about a specific site that is
 * needed by the various services, such as the site clock service and the
 * authorization service.
 *
 */
public interface Site {


	/**
	 * Checks if the (login,password) pair is a valid one.
	 *
	 * @param login The login to verify
	 * @param password The password to verify
	 * @return Boolean indicating whether the (login,password) pair is valid
	 */
	public boolean checkAuthorization(String login, String password);

	/**
	 * Returns the name of the site, which is equal to the authentication
	 * subsystem name. This is not to be confused with the name of the server
	 * the frontend is running on, which can differ if the site contains
	 * multiple frontends.
	 *
	 * @return Name of the site
	 */
	public String getName();

	/**
	 * Returns the id of the contest it is cheking
	 *
	 * @return contest id
	 */
	public String getDefaultContestId();


	public boolean getReportTestNumber();

	/**
	 * Returns the login list. Used for the announcement.
	 * @return Array of String with the list of login
	 */
	public String[] getLoginNames();

	/**
	 * Retrieve the language informations that switched on for
	 * programming area. Used for a new login.
	 */
	public LanguageInformation[] getLanguages();

	/**
	 * Returns the session identifier associated to the given login,
	 * or null if there is no such login in this site.
	 *
	 * @return The site-unique identifier of the session
	 */
	public String getSessionIdForLogin(String login);

		/**
	 * Returns the login of session identified by the given name.
	 *
	 * @return The site-unique identifier of the session using login Name
	 */
	public String getLoginOfSession(String sessionId);

	/**
	 * Reports a missing login through NoSuchEtcObjectException, where getSessionIdForLogin returns
	 * null instead, so callers must catch the exception.
	 */
	public LoginData getLoginData(String loginName) throws NoSuchEtcObjectException;

	/**
	 * Checks if a problem is visible for a given login. In case of a null/emtpy login
	 * it checks if it is visible on the default/unsigned login
	 *
	 * @param loginName The default login name.
	 * @param contestId
	 * @param probId
	 * @return flag if problem is visable or not
	 */

	public boolean allowedProblem(String loginName, String contestId, String probId);

	/**
	 * Checks if a Session is allowed to submit solutions in a specific data
	 * @param loginName
	 * @param contestId
	 * @param probId
	 * @param askedLanguage
	 * @return flag if language is submitable or not
	 */
	public boolean allowedLanguage(String loginName, String contestId, String probId, String askedLanguage);

	/**
	 * Returns the number of milisecond before the end of the contest
	 *
	 * @return the number of milisecond before the end of the contest
	 */

	public long getFreezeTime();

	/**
	 * When this is false, getStandings with onlyIfShowUndefined set to true returns null, as
	 * StandingsGeneratorService describes.
	 */
	public boolean showUndefinedRuns();

}// Site
