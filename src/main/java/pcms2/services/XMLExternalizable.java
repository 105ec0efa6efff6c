/*
 * Lets an object write itself as named, typed values and be rebuilt from them. The classes in
 * Outcome pair writeXML with a constructor taking XMLInput that reads the same names, and nested
 * objects go through writeObject and readObject.
 */
package pcms2.services;

import java.io.IOException;

public interface XMLExternalizable{
    /**
     * Source of the values, each asked for by the name it was written under with the matching
     * write method.
     */
    public static interface XMLInput{
        public boolean readBoolean(String name) throws IOException;
        public byte readByte(String name) throws IOException;
        public char readChar(String name) throws IOException;
        public double readDouble(String name) throws IOException;
        public float readFloat(String name) throws IOException;
        public int readInt(String name) throws IOException;
        public long readLong(String name) throws IOException;
        public short readShort(String name) throws IOException;
        public String readString(String name) throws IOException;
        public XMLExternalizable readObject(String name) throws IOException;
    }

    public static interface XMLOutput{
        public void writeBoolean(String name, boolean b) throws IOException;
        public void writeByte(String name, byte b) throws IOException;
        public void writeChar(String name, char c) throws IOException;
        public void writeDouble(String name, double d) throws IOException;
        public void writeFloat(String name, float f) throws IOException;
        public void writeInt(String name, int i) throws IOException;
        public void writeLong(String name, long l) throws IOException;
        public void writeShort(String name, short s) throws IOException;
        public void writeString(String name, String s) throws IOException;
        public void writeObject(String name, XMLExternalizable o)
            throws IOException;
    }

    /**
     * Implementations write every name that their reading constructor will later ask for.
     */
    public void writeXML(XMLOutput out) throws IOException;
}
