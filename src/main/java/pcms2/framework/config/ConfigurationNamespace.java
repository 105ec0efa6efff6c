package pcms2.framework.config;

/**
 * The attribute names that the framework gives every configuration.
 */
public interface ConfigurationNamespace {

	/** The configuration's type: for a start file, the element's tag. */
	public static final String TYPE_ATTRIBUTE = "urn:pcms2:framework:type";

	/** The configuration's id. */
	public static final String ID_ATTRIBUTE = "urn:pcms2:framework:id";

}
