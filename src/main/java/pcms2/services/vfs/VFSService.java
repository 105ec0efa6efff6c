package pcms2.services.vfs;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

import pcms2.framework.Service;

/**
 * Gives unified access to a virtual file system, mapped to the
 * virtual filesystems of all pcms application services on all machines of
 * possibly multiple pcms sites.
 *
 */
public interface VFSService extends Service {

	/**
	 * Get an input stream from which the file can be read.
	 *
	 * @param f the specified file
	 * @return An input stream that can be used to read the file
	 * @throws NullPointerException if <var>f</var> is <code>null</code>
	 * @throws IOException if an I/O error occurs while opening the InputStream
	 */
	public InputStream getInputStream(VFN f) throws IOException;

	/**
	 * Delete the file.
	 *
	 * @param f the specified file
	 * @return A boolean indicating whether the file was removed or not
	 * @throws NullPointerException if <var>f</var> is <code>null</code>.
	 */
	public boolean delete(VFN f);

	/**
	 * Check if the file exist.
	 *
	 * @param f the specified file
	 * @return boolean true if the file exist
	 */
	public boolean exists(VFN f);

	/**
	 * Return lastModified of the file.
	 *
	 * @param f the specified file
	 * @return long with time referring to  Thu, 01 Jan 1970 00:00:00 GMT
	 */
	public long lastModified(VFN f);

	/**
	 * Return lastModified of the directory. This is according to the pcms
	 * vfs implementation the maximum of the last modified value of all files
	 * recursively in the directory, or 0L if it is an empty directory.
	 *
	 * @param vfp the virtual file path of the directory to check
	 * @return long with time referring to  Thu, 01 Jan 1970 00:00:00 GMT as in java
	 */
	public long lastModified(VFP vfp);

	/**
	 * Copy a file. If a file with the destination name already exists, it is
	 * overwritten.
	 *
	 * @param from specified source file
	 * @param to specified destination file
	 * @throws IOException if something bad happens while copying the file
	 */
	public void copyFile(VFN from, VFN to) throws IOException;

	/**
	 * Moves a file. If a file with the destination name already exists, it is
	 * overwritten.
	 *
	 * @param from specified source file
	 * @param to specified destination file
	 * @throws IOException if something bad happens while moving the file
	 */
	public void moveFile(VFN from, VFN to) throws IOException;

	/**
	 * Copies a file from the PCMS virtual file system to the conventional
	 * file system on the local machine.
	 *
	 * @param source the source file in the virtual file system
	 * @param dest the destination in the local file system
	 * @throws IOException if something bad happens while copying the file
	 */
	public void exportFile(VFN source, File dest) throws IOException;

	/**
	 * Copies a file from the conventional file system to the PCMS virtual
	 * file system.
	 *
	 * @param source the source in the local file system
	 * @param dest the destination file in the virtual file system
	 * @throws IOException if something bad happens while copying the file
	 */
	public void importFile(File source, VFN dest) throws IOException;

	/**
	 * Imports the refered file to the virtual file system, and returns the name of
	 * it. This method must keep the file name of the original file, and while
	 * creating a new one, if one with the same file name exists, must add a
	 * number until there is no conflict.
	 *
	 * @param source the source file
	 * @param vfp the virtual file path to which the file must be uploaded
	 * @return the VFN for the given file
	 */
	public VFN importFile(VirtualFileSource source, VFP vfp) throws IOException;

	/**
	 * Get a lists of all files in the given VFP -- and it's subdirectory
	 *
	 * @param vfp the root where to start the listing
	 * @return The list of all these files as VFN
	 */
	public VFN[] listFiles(VFP vfp);

}// VFSService
