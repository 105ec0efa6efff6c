/*
 * Looks up localized message strings in resource bundles named after a class, and falls back along
 * the superclass chain. A Localizer subclass resolves bundles for its own runtime class, while
 * getLocalizer wraps any class in a LocalizerInstance that resolves bundles for that class
 * instead. message fetches the key through getResourceString and the per-class bundle, then
 * formats it with MessageFormat, or returns a bracketed placeholder when the key is missing.
 * Bundles are built once per class under a lock on the shared weak cache, and each one is chained
 * to its superclass's bundle.
 */
package pcms2.framework.util;

import java.text.MessageFormat;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.Locale;
import java.util.MissingResourceException;
import java.util.ResourceBundle;
import java.util.WeakHashMap;

/** Tool for localization.
  * <em>XXX</em>: Would be very useful to be enhanced.
  **/
public class Localizer {

    public static final String RESOURCE_NAME_POSTFIX = "Messages";

    /**
     * Cache of one bundle per Class. Its weak keys let an entry go once its class is no longer
     * reachable, and it is guarded by its own monitor in getResourceBundle(Class).
     */
    private static final WeakHashMap resources = new WeakHashMap();

    private static final Enumeration EMPTY_ENUMERATION
	= new Enumeration() {
	    public boolean hasMoreElements() { return false; }
	    public Object nextElement() { return null; }
	};

    private static final ResourceBundle EMPTY_RESOURCE
	= new ResourceBundle() {
            public Enumeration getKeys() { return EMPTY_ENUMERATION; }
            protected Object handleGetObject(String key) throws MissingResourceException { return null; }
	};

    static {
	// Seeding Object with the empty bundle stops the superclass recursion in
	// getResourceBundle(Class), so Object's direct subclasses see an empty parent.
	resources.put(Object.class, EMPTY_RESOURCE);
    }

    public static Localizer getLocalizer(Class clazz) {
	return new LocalizerInstance(clazz);
    }

    /** Returns a message without any parameter, agiven by the key <blockquote>key</blockquote>. */
    public String message(String key) {
        String msg = getResourceString(key);
        // A missing key yields "[key]" instead of failing, e.g. "[duration.invalid]".
        return null == msg ? "["+key+"]" : msg;
    }

    /** Given a single parameter as a MessageFormat argument. **/
    public String message(String key, Object o0) {
	// The Object[] argument selects the varargs overload, because Object[] is more specific than
	// Object, so these fixed-arity forms do not call themselves.
	return message(key, new Object[] {o0});
    }

    /** Given two parameters as MessageFormat arguments. **/
    public String message(String key, Object o0, Object o1) {
	return message(key, new Object[] {o0, o1});
    }

    /** Given three parameters as MessageFormat arguments. **/
    public String message(String key, Object o0, Object o1, Object o2) {
	return message(key, new Object[] {o0, o1, o2});
    }

    /** Given four parameters as MessageFormat arguments. **/
    public String message(String key, Object o0, Object o1, Object o2, Object o3) {
	return message(key, new Object[] {o0, o1, o2, o3});
    }

    /** Given five parameters as MessageFormat arguments. **/
    public String message(String key, Object o0, Object o1, Object o2, Object o3, Object o4) {
	return message(key, new Object[] {o0, o1, o2, o3, o4});
    }

    /** Given six parameters as MessageFormat arguments. **/
    public String message(String key, Object o0, Object o1, Object o2, Object o3, Object o4, Object o5) {
	return message(key, new Object[] {o0, o1, o2, o3, o4, o5});
    }
    

    /** Given parameters as a MessageFormat argument. **/
    public String message(String key, Object ... o) {
	String msg = getResourceString(key);
	// For a missing key the placeholder lists the key and its arguments, e.g. key "a" with 1 and 2
	// gives "[a, 1, 2]".
	if (null == msg) {
	    StringBuffer sb = new StringBuffer();
	    sb.append('[').append(key);
	    for (int i = 0; i<o.length; i++) sb.append(", ").append(o[i]);
	    sb.append(']');
	    return new String(sb);
	} else {
	    return MessageFormat.format(msg, o);
	}
    }

    // Private Methods

    private String getResourceString(String key) {
	try {
	    ResourceBundle rb = getResourceBundle();
	    // getString throws MissingResourceException when neither this bundle nor its parents hold
	    // the key, and that becomes null for message.
	    return rb.getString(key);
	} catch (MissingResourceException e) {
	    return null;
	}
    }

    public ResourceBundle getResourceBundle() {
	// Uses the runtime class, so a subclass such as Duration reads its own bundle chain;
	// LocalizerInstance overrides this to use its bound class.
	return getResourceBundle(getClass());
    }

    public static ResourceBundle getResourceBundle(Class clazz) {
	ResourceBundle res, parent;

	synchronized (resources) {

	    res = (ResourceBundle)resources.get(clazz);
	    if (null != res) return res;

	    // Recursing while holding the same lock works because Java monitors are reentrant, and the
	    // parent bundle is resolved and cached before this one.
	    parent = getResourceBundle(clazz.getSuperclass());

	    // Resources are named after the outermost class
	    Class outer_class = clazz;
	    // Nested classes share the bundle of their outermost class, e.g.
	    // Localizer.LocalizerInstance would use pcms2.framework.util.LocalizerMessages.
	    for (;;) {
		Class declaring = outer_class.getDeclaringClass();
		if (declaring == null) break;
		outer_class = declaring;
	    }

	    try {
                ClassLoader loader = clazz.getClassLoader();
	        String resource = outer_class.getName()+RESOURCE_NAME_POSTFIX;
		Locale locale = Locale.getDefault();
		// A null loader, as for bootstrap classes, gets the empty bundle; otherwise the bundle is
		// loaded for the default locale.
		res = loader == null ?
		    EMPTY_RESOURCE : ResourceBundle.getBundle(resource, locale, loader);
	    } catch (MissingResourceException e) {
		res = EMPTY_RESOURCE;
	    }

	    if (EMPTY_RESOURCE != parent) {
		// An empty own bundle reuses the parent object directly; otherwise a chain is made so that
		// keys missing here are found in the superclass bundle.
		res = (EMPTY_RESOURCE == res) ? parent : new ChainResourceBundle(parent, res);
	    }

	    resources.put(clazz, res);
	}

	return res;

    }

    private static class LocalizerInstance extends Localizer {
	private Class clazz;

	public LocalizerInstance(Class clazz) {
	    this.clazz = clazz;
	}

	public ResourceBundle getResourceBundle() {
	    return Localizer.getResourceBundle(clazz);
	}

    }

    private static class ChainResourceBundle
	extends ResourceBundle
    {

	private ResourceBundle res;
	private HashSet keys;

	public ChainResourceBundle(ResourceBundle parent, ResourceBundle res) {
	    // Sets the inherited parent field, which ResourceBundle.getObject consults whenever
	    // handleGetObject returns null.
	    this.parent = parent;
	    this.res = res;
	}

	/**
	 * The union of both key sets is built on the first call and reused after that.
	 */
	public synchronized Enumeration getKeys() {
	    if (keys == null) {
		keys = new HashSet();
		for (Enumeration e=parent.getKeys(); e.hasMoreElements(); ) keys.add(e.nextElement());
		for (Enumeration e=res.getKeys();    e.hasMoreElements(); ) keys.add(e.nextElement());
	    }
	    return Collections.enumeration(keys);
	}

	protected Object handleGetObject(String key) {
	    try {
		// A MissingResourceException from res becomes null, so the lookup falls through to parent.
		return res.getObject(key);
	    } catch (MissingResourceException e) {
		return null;
	    }
	}

    }

}
