/*
 * Holds a fixed Clock snapshot that can be serialized: the constructor takes id, start time,
 * status, current time and length, and each getter returns the stored value unchanged.
 */
package pcms2.local.clock;

import java.io.Serializable;
import java.rmi.RemoteException;

import pcms2.framework.config.Configuration;
import pcms2.services.site.Clock;

public class ExportedClock implements Clock, Serializable{
    public ExportedClock(String id, long startTime, int status, long time, long length){
        this.id = id;
        this.status = status;
        this.time = time;
        this.length = length;
        this.startTime = startTime;
    }

    public long getStartTime(){
        return startTime;
    }

    public Configuration getConfiguration(){
        return null;
    }

    public String getId(){
        return id;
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

    /**
     * The snapshot never changes after construction, so its up-to-date form is this same object.
     */
    public Object getUptodate() throws RemoteException{
        return this;
    }

    private long startTime;
    private int status;
    private long time;
    private long length;
    private String id;
}
