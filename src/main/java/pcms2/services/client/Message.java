package pcms2.services.client;

import java.io.Serializable;
import java.util.Date;

/**
 * Data, referred to a message from judges.
 */
public class Message implements Serializable {
  
  /**
   * Constructor.
   * @param id message id.
   * @param sessionId session containing the message.
   * @param text message text.
   * @param time time when message was sent.
   * @param confirmed has the message been confirmed by receiver?
   */
  public Message(long id, String sessionId, String text, Date time, boolean confirmed) {
    this.id         = id;
    this.sessionId  = sessionId;
    this.text       = text;
    this.time       = time;
    this.confirmed  = confirmed;
  }
  
  /**
   * MessengerService.confirmMessage takes a long id. Date time is mutable and kept by reference.
   */
  public long    id;
  public String  sessionId;
  public String  text;
  public Date    time;
  public boolean confirmed;

}
