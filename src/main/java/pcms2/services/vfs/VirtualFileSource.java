package pcms2.services.vfs;

import java.io.IOException;
import java.io.InputStream;

/**
 * Implement the data of a file in an abstract way.
 *
 */
public interface VirtualFileSource {

	/**
	 * Get the name of the file (independent of the path). The resulting
	 * string must be suitable for creating a file having the same file name.
	 *
	 * @return the requested string
	 */
	public String getName();

	/**
	 * Get an input stream to read out the data.
	 *
	 * @return the InputStream
	 * @throws IOException when some error occurs
	 */
	public InputStream getInputStream() throws IOException;

	/**
	 * Delete the data of the file.
	 * @return success value
	 */
	public boolean delete();

}// VirtualFileSource
