package oracle.AQ;

/**
 * An AQ message: message id, message properties and a RAW or object payload.
 */
public interface AQMessage
{
  public byte[] getMessageId() throws AQException;

  public AQMessageProperty getMessageProperty() throws AQException;

  /**
   * Which of the object and RAW payloads applies depends on the queue's payload type (see
   * AQConstants).
   */
  public AQObjectPayload getObjectPayload() throws AQException;

  public AQRawPayload getRawPayload() throws AQException;

  public void setMessageProperty(AQMessageProperty property) throws AQException;

  public void setObjectPayload(AQObjectPayload payload) throws AQException;

  public void setRawPayload(AQRawPayload payload) throws AQException;
}
