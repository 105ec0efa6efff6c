/*
 * Defines judging outcomes as registered constants plus variants that carry a comment. Each
 * OutcomeImpl constructor puts itself into a static map under both its name and its short name,
 * and parse uses that map to turn either spelling back into the constant. derive wraps an outcome
 * in a DerivedOutcome that adds a comment but takes its name and type from the parent. Outcomes
 * and their Type can be written to and rebuilt from XML through XMLExternalizable.
 */
package pcms2.services;

import java.io.IOException;
import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

public abstract class Outcome implements Serializable, XMLExternalizable{
    public abstract String getName();

    public abstract String getShortName();

    public abstract String getComment();

    public abstract boolean isFail();

    public abstract boolean isUndefined();

    public abstract boolean is(Outcome outcome);

    public abstract Outcome derive(String comment);

    public static Outcome parse(String outcome){
        // Looks the text up as a name or a short name, e.g. "WA" and "wrong-answer" both give
        // WRONG_ANSWER. Unmatched text becomes UNKNOWN with the text as its comment, so "xyz"
        // prints as "unknown (xyz)".
        Outcome result = (Outcome)outcomes.get(outcome);
        return result != null ? result : UNKNOWN.derive(outcome);
    }

    public String toString(){
        String comment = getComment();
        // Registered outcomes have an empty comment and print only their name, e.g. "accepted";
        // derived ones add the comment in parentheses.
        return comment.length() == 0 ? getName() :
            getName() + " (" + comment + ")";
    }

    public static class OutcomeImpl extends Outcome{
        public String getName(){
            return name;
        }

        public String getShortName(){
            return shortName;
        }

        public String getComment(){
            return DEFAULT_COMMENT;
        }

        public boolean isFail(){
            // isFail and isUndefined test the Type, not the name.
            return Type.FAIL.equals(type);
        }

        public boolean isUndefined(){
            return type.equals(Type.UNDEFINED);
        }

        /**
         * Compares names only, so a derived outcome counts as its parent and as any other
         * derivation of that parent.
         */
        public boolean is(Outcome outcome){
            return name.equals(outcome.getName());
        }

        public Outcome derive(String comment){
            return new DerivedOutcome(this, comment);
        }
        /////////////////////////////////////////////////////////////////////
        // XMLExternalizable
        /////////////////////////////////////////////////////////////////////
        public OutcomeImpl(XMLInput input) throws IOException{
            // An outcome read from XML goes through the registering constructor, so the new object
            // replaces any registry entry with the same name or short name.
            this(input.readString("name"),
                input.readString("shortName"),
                (Type)input.readObject("type"));
        }

        /**
         * Writes only the name, short name and type, which are the three keys the XML constructor
         * reads back.
         */
        public void writeXML(XMLOutput output) throws IOException{
            output.writeString("name", name);
            output.writeString("shortName", shortName);
            output.writeObject("type", type);
        }

        /////////////////////////////////////////////////////////////////////
        // Fields
        /////////////////////////////////////////////////////////////////////
        protected OutcomeImpl(String name, String shortName, Type type){
            // A later outcome with the same name or short name overwrites the earlier map entry.
            this.name = name;
            this.shortName = shortName;
            this.type = type;
            outcomes.put(name, this);
            outcomes.put(shortName, this);
        }

        protected static final String DEFAULT_COMMENT = "";

        protected final String name;
        protected final String shortName;
        protected final Type type;
    }

    /**
     * Adds a comment to a parent outcome and hands every other property to the parent.
     */
    private static final class DerivedOutcome extends Outcome{
        public DerivedOutcome(Outcome parent, String comment){
            this.parent = parent;
            this.comment = comment;
        }

        public String getComment(){
            return comment;
        }

        public String getName(){
            return parent.getName();
        }

        public String getShortName(){
            return parent.getShortName();
        }

        public boolean isFail(){
            return parent.isFail();
        }

        public boolean isUndefined(){
            return parent.isUndefined();
        }

        public boolean is(Outcome outcome){
            return parent.is(outcome);
        }

        /**
         * Derives from the parent, not from this object, so comments replace each other instead of
         * nesting. E.g. deriving "b" from WA with comment "a" gives WA with comment "b".
         */
        public Outcome derive(String comment){
            return parent.derive(comment);
        }
        /////////////////////////////////////////////////////////////////////
        // XMLExternalizable
        /////////////////////////////////////////////////////////////////////
        public DerivedOutcome(XMLInput input) throws IOException{
            this(
                (Outcome)input.readObject("parent"),
                input.readString("comment"));
        }

        public void writeXML(XMLOutput output) throws IOException{
            output.writeString("comment", comment);
            output.writeObject("parent", parent);
        }
        /////////////////////////////////////////////////////////////////////
        // Fields
        /////////////////////////////////////////////////////////////////////
        private final Outcome parent;
        private final String comment;
    }

    /**
     * Category of an outcome, identified by one character. Equality and hash code use only that
     * character, so instances read from XML equal the constants FAIL, CUSTOM and UNDEFINED.
     */
    protected final static class Type implements Serializable,
                                                 XMLExternalizable{
        private Type(char type){
            this.type = type;
        }

        public boolean equals(Object o){
            if(!(o instanceof Type))
                return false;
            return type == ((Type)o).type;
        }

        public int hashCode(){
            return (int)type;
        }
        /////////////////////////////////////////////////////////////////////
        // XMLExternalizable
        /////////////////////////////////////////////////////////////////////
        public Type(XMLInput input) throws IOException{
            this(input.readChar("type"));
        }

        public void writeXML(XMLOutput output) throws IOException{
            output.writeChar("type", type);
        }
        /////////////////////////////////////////////////////////////////////
        // Fields
        /////////////////////////////////////////////////////////////////////
        public static final Type FAIL = new Type('F');

        public static final Type CUSTOM = new Type('C');

        public static final Type UNDEFINED = new Type('U');

        private final char type;
    }
    /////////////////////////////////////////////////////////////////////
    // Fields
    /////////////////////////////////////////////////////////////////////
    // must be initialized before the outcomes below register themselves
    private static final Map outcomes = new HashMap();

    /**
     * Among the constants here, only this one has the undefined type and only FAIL has the fail
     * type; every other one is CUSTOM.
     */
    public static final Outcome UNDEFINED =
        new OutcomeImpl("undefined", "UD", Type.UNDEFINED);

    public static final Outcome FAIL = new OutcomeImpl("fail", "FL", Type.FAIL);

    /**
     * Parent for any text that parse cannot match.
     */
    public static final Outcome UNKNOWN =
        new OutcomeImpl("unknown", "??", Type.CUSTOM);

    public static final Outcome ACCEPTED =
        new OutcomeImpl("accepted", "OK", Type.CUSTOM);

    public static final Outcome PARTIALLY_CORRECT =
        new OutcomeImpl("partially-correct", "PC", Type.CUSTOM);

    public static final Outcome COMPILATION_ERROR =
        new OutcomeImpl("compilation-error", "CE", Type.CUSTOM);

    public static final Outcome WRONG_ANSWER =
        new OutcomeImpl("wrong-answer", "WA", Type.CUSTOM);

    public static final Outcome PRESENTATION_ERROR =
        new OutcomeImpl("presentation-error", "PE", Type.CUSTOM);

    public static final Outcome RUNTIME_ERROR =
        new OutcomeImpl("runtime-error", "RE", Type.CUSTOM);

    public static final Outcome CRASH = new OutcomeImpl("crash", "CR",
                                                       Type.CUSTOM);

    public static final Outcome TIME_LIMIT_EXCEEDED =
        new OutcomeImpl("time-limit-exceeded", "TL", Type.CUSTOM);

    public static final Outcome MEMORY_LIMIT_EXCEEDED =
        new OutcomeImpl("memory-limit-exceeded", "ML", Type.CUSTOM);

    public static final Outcome OUTPUT_LIMIT_EXCEEDED =
        new OutcomeImpl("output-limit-exceeded", "OL", Type.CUSTOM);

    public static final Outcome IDLENESS_LIMIT_EXCEEDED =
        new OutcomeImpl("idleness-limit-exceeded", "IL", Type.CUSTOM);

    public static final Outcome SECURITY_VIOLATION =
        new OutcomeImpl("security-violation", "SV", Type.CUSTOM);

    // Short aliases

    public static final Outcome OK = ACCEPTED;

    /**
     * The aliases are the same objects as the constants they name, so they add no registry
     * entries.
     */
    public static final Outcome CE = COMPILATION_ERROR;

    public static final Outcome WA = WRONG_ANSWER;

    public static final Outcome PE = PRESENTATION_ERROR;

    public static final Outcome RE = RUNTIME_ERROR;

    public static final Outcome TL = TIME_LIMIT_EXCEEDED;

    public static final Outcome OL = OUTPUT_LIMIT_EXCEEDED;

    public static final Outcome ML = MEMORY_LIMIT_EXCEEDED;

    public static final Outcome IL = IDLENESS_LIMIT_EXCEEDED;
}
