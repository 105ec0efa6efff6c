/*
 * Snapshot of a Clock: the copying constructor reads the four values once, and writeObject and
 * readObject move them to and from object streams as raw primitives in a fixed order.
 */
package pcms2.local.site;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

import pcms2.services.site.Clock;

/**
 * Copies the four clock values once, so later changes to the source clock are not seen.
 * LoginDataImpl's stream format writes and reads them through writeObject and readObject.
 */
public class SerializableClock implements Clock, Serializable{

    /** An empty clock, filled by readObject. */
    public SerializableClock(){
    }

    /**
     * The source clock must be non-null.
     */
    public SerializableClock(Clock clock){
        this.startTime = clock.getStartTime();
        this.status = clock.getStatus();
        this.time = clock.getTime();
        this.length = clock.getLength();
    }

    public long getStartTime(){
        return startTime;
    }

    public int getStatus(){
        return status;
    }

    public long getTime(){
        return time;
    }

    public long getLength(){
        return length;
    }

    public void writeObject(ObjectOutputStream out) throws IOException{
        // The order is startTime, status, time, length, as long, int, long, long; readObject must
        // read in exactly this order, or the values come back scrambled.
        out.writeLong(startTime);
        out.writeInt(status);
        out.writeLong(time);
        out.writeLong(length);
    }

    public void readObject(ObjectInputStream in) throws IOException{
        // Overwrites all four fields, so it can fill the empty clock made by the no-argument
        // constructor.
        startTime = in.readLong();
        status = in.readInt();
        time = in.readLong();
        length = in.readLong();
    }

    private long startTime;
    private int status;
    private long time;
    private long length;
}
