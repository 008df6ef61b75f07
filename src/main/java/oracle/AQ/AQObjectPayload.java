package oracle.AQ;

/**
 * The payload of a message in an object (ADT) queue.
 */
public interface AQObjectPayload
{
  public Object getPayloadData() throws AQException;

  /**
   * Accepts any Object; the interface fixes no type, so each implementation decides what it takes.
   */
  public void setPayloadData(Object payload) throws AQException;
}
