package pcms2.local.site;

import java.io.Serializable;

import pcms2.services.site.Clock;

/**
 * Copies the four clock values once, so later changes to the source clock are not seen.
 */
class UnboundClock implements Clock, Serializable{

    /**
     * The source clock must be non-null.
     */
    public UnboundClock(Clock clock){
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

    private final long startTime;
    private final int status;
    private final long time;
    private final long length;
}
