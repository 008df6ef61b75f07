package oracle.AQ;

/**
 * AQOracleMessage implements the AQMessage interface.
 *
 * See AQMessage for javadoc for the AQMessage interface.
**/
 
public class AQOracleMessage implements AQMessage {

  private byte[] msg_id;
  private int pload_type;
  private AQOracleRawPayload r_payload;
  private AQOracleObjectPayload o_payload;
  private AQMessageProperty m_property;


  /**
   * AQOracleMessage
   *
   * pload_type  - one of OBJECT_PAYLOAD/RAW_PAYLOAD
  **/

  AQOracleMessage(int pload_type) throws AQException {
    // Verify payload type
    if (pload_type != AQConstants.OBJECT_TYPE_PAYLOAD && 
	pload_type != AQConstants.RAW_TYPE_PAYLOAD) {
      AQUtil.throwAQEx(129);
    }

    this.pload_type = pload_type; 

    // Default message is empty so leave payloads null
    o_payload = null;
    r_payload = null;

    // Default message has no msg properties until user sets them
    m_property = (AQMessageProperty) null;

    // No message id yet
    msg_id = null;
  }

  /**
   * AQOracleMessage
   *
   * pload_type  - OBJECT_PAYLOAD
   * o_payload   - user specified object payload
   * i_property  - user specified message properties
  **/

  AQOracleMessage(int pload_type, AQOracleObjectPayload o_payload,
		  AQMessageProperty i_property) throws AQException {
    // Verify payload type
    if (pload_type != AQConstants.OBJECT_TYPE_PAYLOAD) {
      AQUtil.throwAQEx(122, 
	       "Payload type must be AQConstants.OBJECT_TYPE_PAYLOAD");
    }

    this.pload_type = pload_type; 

    // Object message leaves rawPayload empty
    this.o_payload = o_payload;
    r_payload = null;

    m_property = i_property;

    // No message id yet
    msg_id = null;
  }

  /**
   * AQOracleMessage
   *
   * pload_type  - RAW_PAYLOAD
   * r_payload   - user specified raw payload
   * i_property  - user specified message properties
  **/

  AQOracleMessage(int pload_type, AQOracleRawPayload r_payload, 
		  AQMessageProperty i_property) throws AQException {
    // Verify payload type
    if (pload_type != AQConstants.RAW_TYPE_PAYLOAD) {
      AQUtil.throwAQEx(122, 
	       "Payload type must be AQConstants.RAW_TYPE_PAYLOAD");
    }

    this.pload_type = pload_type; 

    // Raw message leaves objectPayload empty
    this.r_payload = r_payload;
    o_payload = null;

    m_property = i_property;

    // No message id yet
    msg_id = null;
  }

  //
  // Overriden Methods
  //

  /**
   * Get the message id for the message
   *
   * return  - message id
  **/

  public byte[] getMessageId() throws AQException {
    return msg_id;
  }

  /** 
   * Get the message properties
   * 
   * return  - message property
  **/

  public AQMessageProperty getMessageProperty() throws AQException {
    return m_property;
  }

  /**
   * Get the Object payload.
   *
   * return  - objectpayload
  **/

  public AQObjectPayload getObjectPayload() throws AQException {
    return o_payload;
  }

  /**
   * Get the Raw Payload.
   *
   * return  - raw payload
  **/

  public AQRawPayload getRawPayload() throws AQException {
    return r_payload;
  }

  /**
   * Set message id for the message
   *
   * msg_id  - byte[] which contains the message id
  **/

  void setMessageId(byte[] msg_id) throws AQException {
    this.msg_id = msg_id;
  }

  /** 
   * Set the message properties for the message
   * 
   * param m_property  - message property
  **/

  public void setMessageProperty(AQMessageProperty m_property) 
                                                throws AQException { 
    this.m_property = m_property;
  }
  
  /**
   * Set the object payload for this message
   *
   * payload  - AQOracleObjectPayload as payload
   *
  **/

  public void setObjectPayload(AQObjectPayload payload) throws AQException {
    Class class1 = null;

    // A payload that does not match the message's fixed type is refused; null clears the current
    // payload.
    if (pload_type != AQConstants.OBJECT_TYPE_PAYLOAD)
      AQUtil.throwAQEx(171, "OBJECT");

    if (payload != null) {
      try {
        class1 = Class.forName("oracle.AQ.AQOracleObjectPayload");
      } catch (Exception e) {
	AQUtil.throwAQEx(109);  	
      }

      // Only the AQOracleObjectPayload implementation can be stored, because the field has that
      // concrete type.
      if (class1.isInstance(payload)) {
        o_payload = (AQOracleObjectPayload) payload;
      }
      else {
        AQUtil.throwAQEx(129);  	
      }

    }
    else {
      o_payload = null;
    }
  }

  /**
   * Set the raw payload for this message
   *
   * payload  - AQOracleRawPayload as payload
   *
  **/

  public void setRawPayload(AQRawPayload payload) throws AQException {
    Class class1 = null;

    // A payload that does not match the message's fixed type is refused; null clears the current
    // payload.
    if (pload_type != AQConstants.RAW_TYPE_PAYLOAD) 
      AQUtil.throwAQEx(171, "RAW");

    if (payload != null) {

      try {
        class1 = Class.forName("oracle.AQ.AQOracleRawPayload");
      } catch (Exception e) {
	AQUtil.throwAQEx(109);  	
      }

      // Only the AQOracleRawPayload implementation is accepted, for the same reason.
      if (class1.isInstance(payload)) {
        r_payload = (AQOracleRawPayload) payload;
      }
      else {
        AQUtil.throwAQEx(129);  	
      }

    }
    else {
      r_payload = null;
    }
  }

}
