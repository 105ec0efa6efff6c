/*
 * Thrown for an unknown clock id, passed to the parent exception with Clock.class as the kind of
 * object missing.
 */
package pcms2.services.site;

import pcms2.services.etc.NoSuchEtcObjectException;

public class NoSuchClockException extends NoSuchEtcObjectException {

	public NoSuchClockException(String clockId){
		super(Clock.class, clockId);
	}

}// NoSuchClockException
