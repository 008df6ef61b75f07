package oracle.AQ;

/**
 * The payload of a message in a RAW queue.
 */
public interface AQRawPayload
{
  public byte[] getBytes() throws AQException;

  /**
   * The only accessor here that declares no AQException.
   */
  public int getLength();

  public int getStream(byte[] data, int len) throws AQException;

  public void setStream(byte[] data, int len) throws AQException;
}
