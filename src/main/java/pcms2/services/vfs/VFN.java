package pcms2.services.vfs;

import java.io.Serializable;

/**
 * Represents a virtual file name below the root of the virtual file system. The
 * VFS does not represent files using only one name: a single file is composed of
 * a name at a specific point of the file system, and the file content.
 *
 */
public final class VFN implements Serializable {

	private final VFP vfp;

	/** @serial - the file name (cached) */
	private final String name;

	/**
	 * Splits at the last '/': "a/b/c.txt" gives path "a/b/" and name "c.txt". With no '/', i is
	 * -1, so the path is "" (stored as "/") and the name is the whole string.
	 */
	public VFN(String fn) {
		int i = fn.lastIndexOf("/");
		vfp = new VFP(fn.substring(0, i + 1));
		name = fn.substring(i + 1);
	}

	public VFN(VFP vfp, String s) {
		int i = s.lastIndexOf("/");
		if (i < 0) {
			this.vfp = vfp;
			name = s;
		} else {
			// A relative directory in s is appended to vfp, so the name never contains '/'.
			this.vfp = new VFP(vfp, s.substring(0, i + 1));
			name = s.substring(i + 1);
		}
	}

	public String getName() {
		return name;
	}

	public VFP getVFP() {
		return vfp;
	}

	public String toString() {
		return vfp + name;
	}

	public boolean equals(Object o) {
		if (!(o instanceof VFN)) {
			return false;
		}
		VFN vfn = (VFN) o;
		return name.equals(vfn.name) && vfp.equals(vfn.vfp);
	}

	public int hashCode() {
		return 29 * vfp.hashCode() + name.hashCode();
	}

}
