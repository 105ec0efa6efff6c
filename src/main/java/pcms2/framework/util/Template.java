package pcms2.framework.util;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import pcms2.framework.NestingRuntimeException;

/** Represents a string filled with parameter substitutions,
  * for example <code>User {uid} does not exist</code>.
  **/
public final class Template extends Localizer {

    private final Chunk[] chunks;

    /**
     * Only names listed in parameters may appear in braces; unknown names are rejected here, not
     * at resolve time.
     */
    public Template(String template, String[] parameters)
	throws ParseException {
	List params = Arrays.asList(parameters);
	List chunks = new ArrayList();
	// "User {uid} does not exist" splits into the text "User ", the parameter uid and the text "
	// does not exist".
	for (int pindex = 0, len = template.length();
	     pindex != len; ) {
	    // Find left curly brace
	    int index = template.indexOf('{', pindex);
	    // Every '{' starts a parameter and there is no escape for a literal brace; with no brace
	    // left, the rest is one text chunk.
	    if (index < 0) index = len;
	    // Add string chunk from previous string,
	    // or remainder of string
	    if (index != pindex) {
		chunks.add(new TextChunk(template.substring(pindex, index)));
		pindex = index;
	    } else {
		// Find next attrib: skip { and find }
		int index2 = template.indexOf('}', index);
		// An opening brace with no closing one is reported at the position of the '{'.
		if (index2 < 0) throw new ParseException(
		    message("unclosed.curly.brace", new Integer(index)), index);
		// Extract the attribute variable
		String name = template.substring(index + 1, index2);
		// Check validity
		if (!params.contains(name)) throw new ParseException(
		    message("unknown.parameter", new Integer(index2), name), index2);
		// Otherwise add the chunk
		chunks.add(new ParameterChunk(name));
		// Scanning resumes just past the '}'.
		pindex = index2 + 1;
	    }
	}
	// The chunks never change after construction.
	this.chunks = (Chunk[])chunks.toArray(new Chunk[chunks.size()]);
    }

    public String resolve(Map parameters) {
	StringBuffer buffer = new StringBuffer();
	for (int i = 0; i<chunks.length; i++) {
	    buffer.append(chunks[i].resolve(parameters));
	}
	return buffer.toString();
    }

    public static interface Chunk {

	public String resolve(Map parameters);

    }

    private static final class TextChunk implements Chunk {

	private final String text;

	public TextChunk(String text) {
	    this.text = text;
	}

	public String resolve(Map parameters) {
	    return text;
	}

    }

    private static final class ParameterChunk implements Chunk {

	private final String name;

	public ParameterChunk(String name) {
	    this.name = name;
	}

	public String resolve(Map parameters) {
	    Object value = parameters.get(name);
	    // A null value counts as missing, the same as an absent key.
	    if (value == null) throw new ResolvationException("Parameter '"+name+"' not specified ");
	    return value.toString();
	}

    }

    /** Extension of runtime exception which is thrown when a template cannot
      * be resolved
      **/
    public final static class ResolvationException extends NestingRuntimeException {
	public ResolvationException(String message) {
	    super(message);
	}
    }

}
