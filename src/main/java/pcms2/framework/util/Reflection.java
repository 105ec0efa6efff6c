package pcms2.framework.util;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

/** Provides utility functions for reflection
  **/
public class Reflection {

    /**
     * Static helpers only; no instances.
     */
    private Reflection() {
    }

    /** Represents a list of object fields.
      *
      * @see #getFieldList
      **/
    public static class FieldList {

	/** The field */
	public final Field field;

	/** The object containing the field */
	public final Object target;

	/** The next pointer of this field list */
	public FieldList next;

	/** Creates a new field list
	  *
	  * @throws NullPointerException If any parameter is null
	  * @throws IllegalArgumentException If the field is static
	  * @throws IllegalArgumentException If the field is not public
	  * @throws IllegalArgumentException If the field is final
	  * @throws IllegalArgumentException If any declaring class of the
	  * field is not public (ie that it will not be possible to read
	  * the field)
	  **/
	public FieldList(Field field,
		  Object target) {
	    if (field == null) throw new NullPointerException("Field is null");
	    if (target == null) throw new NullPointerException("Target is null");
	    int mod = field.getModifiers();
	    // Modifiers are checked up front so that get and set below cannot fail on access.
	    if (Modifier.isFinal(mod)) throw new IllegalArgumentException("Field is final");
	    if (Modifier.isStatic(mod)) throw new IllegalArgumentException("Field is static");
	    if (!Modifier.isPublic(mod)) throw new IllegalArgumentException("Field is not public");
	    // Every enclosing class must be public as well, from the field's class outward.
	    for (Class declaring_class = field.getDeclaringClass();
		 declaring_class != null;
		 declaring_class = declaring_class.getDeclaringClass()) {
		if (!Modifier.isPublic(declaring_class.getModifiers())) throw new IllegalArgumentException("Declaring class is not public");
	    }
	    this.field = field;
	    this.target = target;
	    try {
		// A read probe: a target of the wrong class fails here with IllegalArgumentException
		// rather than on first use.
		field.get(target); // Test the call
	    } catch (IllegalAccessException e) {
		// The checks above rule out access errors, so one is reported as an internal error.
		throw new InternalError("Cannot happen here: "+e);
	    }
	}

	/** Internal use only */
	public FieldList(Field field,
		  Object target,
		  FieldList next) {
	    // next is linked only after all checks have passed.
	    this(field,target);
	    this.next = next;
	}

	public final void set(Object value) {
	    try {
		// A value of the wrong type makes Field.set throw IllegalArgumentException, which is not
		// caught.
		field.set(target, value);
	    } catch (IllegalAccessException e) {
		throw new InternalError("Cannot happen here: "+e);
	    }
	}

	public final Object get() {
	    try {
		return field.get(target);
	    } catch (IllegalAccessException e) {
		throw new InternalError("Cannot happen here: "+e);
	    }
	}

    }

    /** Get the list of public, non-final and non-static fields of a given type present
      * in a given instance. Note that this method does not take into account
      * array types, so one should pass known array types (eg Integer[].class)
      * as the <code>type</code> parameter.
      *
      * @param type The field type to look for
      * @param target The instance to search
      * @param next Internal use only - the next pointer to put at the tail of
      * the list
      * @return The list
      **/
    public static FieldList getFieldList(Class type,
					 Object target,
					 FieldList next) {
	if (type == null) throw new NullPointerException("Type is null");
	if (target == null) throw new NullPointerException("Target is null");

	Class target_class = target.getClass();

	// Only the target's class and its enclosing classes are checked here; each field's own
	// declaring class is checked in FieldList.
	for (Class declaring_class = target_class;
	     declaring_class != null;
	     declaring_class = declaring_class.getDeclaringClass()) {
	    if (!Modifier.isPublic(declaring_class.getModifiers())) throw new IllegalArgumentException("Declaring class is not public");
	}

	// getFields returns public fields only, inherited ones included.
	Field[] fields = target_class.getFields();
	for (int i = 0; i<fields.length; i++) {
	    Field f = fields[i];
	    int mod = f.getModifiers();
	    if (!Modifier.isFinal(mod)         &&
		!Modifier.isStatic(mod)        &&
		 Modifier.isPublic(mod)       &&
		type.isAssignableFrom(f.getType())) {
		// Each match is prepended, so the given next ends up at the tail and lists for several
		// targets can be chained.
		next = new FieldList(f, target, next);
	    }
	}
	return next;
    }

}
