package pcms2.services.vfs;

import java.io.Serializable;

/**
 * Represents a virtual path name.
 *
 */
public final class VFP implements Serializable {

	private final String vfp;

	/**
	 * Creates a new virtual path name. If the provided string does not
	 * end with a '/', it will be added.
	 *
	 * @param fp provides the virtual path name
	 */
	public VFP(String fp) {
		// An empty string becomes "/", so "a" and "a/" end up equal.
		if (!fp.endsWith("/")) {
			fp += "/";
		}
		vfp = fp;
	}

	public VFP(VFP parent, String name) {
		// The parent always ends in '/', so parent "a/" and name "b" give "a/b/".
		this(parent + name);
	}

	public String toString() {
		return vfp;
	}

	public boolean equals(Object o) {
		if (!(o instanceof VFP)) {
			return false;
		}
		VFP vfp = (VFP) o;
		return this.vfp.equals(vfp.vfp);
	}

	public int hashCode() {
		return vfp.hashCode();
	}

} // VFP
