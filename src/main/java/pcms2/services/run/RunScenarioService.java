package pcms2.services.run;

import pcms2.framework.Service;

public interface RunScenarioService extends Service {

	/**
	 * Applies the named scenario to each id in runIds; an unknown name raises
	 * NoSuchScenarioException.
	 */
	public void applyScenario(String name, String[] runIds) throws NoSuchScenarioException;

	/**
	 *  Thrown when an attempt is made to apply a scenario that doesn't exist.
	 */

	public final static class NoSuchScenarioException extends Exception{

		public NoSuchScenarioException(String s){
			super(s);
		}

	}//NoSuchScenarioException

}//RunScenarioService
