/*
 * Represents a JMS message whose body is a single Oracle object-type payload (CustomDatum or
 * ORAData) and which carries no user properties. Property reads go through getSystemProperty,
 * which builds an oracle.sql.NUMBER or String from inherited message fields, and each typed getter
 * then converts that value. Names that are not system properties, or that map to no value, end in
 * a NullPointerException from the numeric getters and in null from the string and object getters.
 * Property writes first check the read-only flag, reject user properties with error 150, and route
 * to setSystemProperty, which stores only the exception queue, delay and enqueue timestamp. SQL
 * errors become message format error 161 on reads and error 119 on writes.
 */
package oracle.jms;

import java.sql.SQLException;
import java.util.Enumeration;
import java.util.Hashtable;

import javax.jms.Destination;
import javax.jms.JMSException;

import oracle.jdbc.util.RepConversion;
import oracle.sql.CustomDatum;
import oracle.sql.Datum;
import oracle.sql.NUMBER;
import oracle.sql.ORAData;

/**  ADT message
*/
public class AQjmsAdtMessage extends AQjmsMessage implements AdtMessage
{
  /**
   * Holds the object-type payload as set by a constructor or setAdtPayload; it is null after
   * clearBody or the no-argument constructor.
   */
  Object adt_payload;

  /**
   * Puts every inherited header, property and local system-property field into a fixed starting
   * state; both payload constructors call it first and only then store the payload.
   */
  private AQjmsAdtMessage() throws JMSException
  {
    super(false);

    // The following are inherited from AQjmsMessage
    enqueue_time = 0;
    msg_dest = null;
    del_mode = 2;
    corr_id = "";
  
    /* overloaded JMS system properties values */
    redelivered = false;
    expiration = 0;
    priority = 1;
    msg_properties = null;
  
    /* other variables */
    access_mode = 2;
    this.prop_read_only = false;
  
    /* local system properties */
    this.recv_time = 0;
    this.excp_queue = null;
    this.msg_delay = 0;
    this.orig_msg_id = null;
    this.header_ext = null;

    /* ADT payload */
    adt_payload = null;
  }

  AQjmsAdtMessage(CustomDatum payload) throws JMSException
  {
    this();
    adt_payload = payload;
  }

  AQjmsAdtMessage(ORAData payload) throws JMSException
  {
    this();
    adt_payload = payload;
  }

  /**
   * Drops the payload, sets the access mode back to the constructor's value of 2 and clears the
   * property read-only flag, so properties can be set again after the call.
   */
  public void clearBody() throws JMSException
  {
    this.adt_payload = null;
    this.setAccessMode(2);
    this.setPropReadOnly(false);
  }

  public Object getAdtPayload() throws JMSException
  {
    return adt_payload;
  }

  /**
   * A String value is parsed with Boolean.valueOf, so anything but "true" in any letter case gives
   * false, and a Datum supplies its own boolean value. A null name raises error 139; a user
   * property or an unset system property raises NullPointerException, which the SQLException
   * handler does not catch.
   */
  public boolean getBooleanProperty(String name) throws JMSException
  {
    Object system_property = null;
    Datum datum = null;


    // First check name
    if (name == null)
    {
      AQjmsError.throwEx(139);
      return false;
    }
    try
    {
      if (AQjmsMessage.isSystemProperty(name))
      {
        system_property = getSystemProperty(name);
        if (system_property != null) 
        {
          if (system_property instanceof String)
            return (Boolean.valueOf((String)system_property).booleanValue()); 
          else 
          {
            datum = (Datum)system_property;
            return datum.booleanValue();
          }
        }
        else
          throw new NullPointerException();
      }
      else
        throw new NullPointerException();
    }
    catch (SQLException e)
    {
      AQjmsError.throwMsgFormatEx(161,null);
    }

    // to solve compilation errors
    return ((boolean)false);
  }

  /**
   * Follows the same path as getBooleanProperty; a String such as the exception queue name goes
   * through Byte.parseByte, so non-numeric or out-of-range text throws NumberFormatException to
   * the caller.
   */
  public byte getByteProperty(String name) throws JMSException
  {
    Object system_property = null;
    Datum datum = null;

    // First check name
    if (name == null)
    {
      AQjmsError.throwEx(139);
      return 0;
    }
    try
    {
      if (AQjmsMessage.isSystemProperty(name))
      {
        system_property = getSystemProperty(name);
        if (system_property != null)
        {
          if (system_property instanceof String)
            return Byte.parseByte((String)system_property); 
          else
          {
            datum = (Datum)system_property;
            return datum.byteValue();
          }
        }
        else
          throw new NullPointerException();
      }
      else
        throw new NullPointerException();
    }
    catch (SQLException e)
    {
      AQjmsError.throwMsgFormatEx(161,null);
    }
    return ((byte)0);
  }

  public double getDoubleProperty(String name) throws JMSException
  {
    Object system_property = null;
    Datum datum = null;

    // First check name
    if (name == null)
    {
      AQjmsError.throwEx(139);
      return 0.0;
    }
    try
    {
      if (AQjmsMessage.isSystemProperty(name))
      {
        system_property = getSystemProperty(name);
        if (system_property != null) 
        {
          if (system_property instanceof String)
            return (Double.valueOf((String)system_property).doubleValue()); 
          else
          {
            datum = (Datum)system_property;
            return datum.doubleValue();
          }
        }
        else
          throw new NullPointerException();
      }
      else
        throw new NullPointerException();
    }
    catch (SQLException e)
    {
      AQjmsError.throwMsgFormatEx(161,null);
    }
    return ((double)0);
  }

  public float getFloatProperty(String name) throws JMSException
  {
    Object system_property = null;
    Datum datum = null;

    // First check name
    if (name == null)
    {
      AQjmsError.throwEx(139);
      return 0.0F;
    }
    try
    {
      if (AQjmsMessage.isSystemProperty(name))
      {
        system_property = getSystemProperty(name);
        if (system_property != null) 
        {
          if (system_property instanceof String)
            return (Float.valueOf((String)system_property).floatValue()); 
          else
          {
            datum = (Datum)system_property;
            return datum.floatValue();
          }
        }
        else
          throw new NullPointerException();
      }
      else
        throw new NullPointerException();
    }
    catch (SQLException e)
    {
      AQjmsError.throwMsgFormatEx(161,null);
    }
    return ((float)0);
  }

  /**
   * For example, with attempts at 2 the delivery count comes back from getSystemProperty as NUMBER
   * 3, and this returns 3.
   */
  public int getIntProperty(String name) throws JMSException
  {
    Object system_property = null;
    Datum datum = null;

    // First check name
    if (name == null)
    {
      AQjmsError.throwEx(139);
      return 0;
    }
    try
    {
      if (AQjmsMessage.isSystemProperty(name))
      {
        system_property = getSystemProperty(name);
        if (system_property != null) 
        {
          if (system_property instanceof String)
            return Integer.parseInt((String)system_property); 
          else
          {
            datum = (Datum)system_property;
            return datum.intValue();
          }
        }
        else
          throw new NullPointerException();
      }
      else
        throw new NullPointerException();
    }
    catch (SQLException e)
    {
      AQjmsError.throwMsgFormatEx(161,null);
    }
    return ((int)0);
  }

  /**
   * Returns the partial form of the id held by the inherited message_id object.
   */
  public String getJMSMessageID() throws JMSException
  {
    return super.message_id.getPartialJMSMessageID();
  }
  
  /**
   * Reply-to is not available on ADT messages; its getter and setter, like those for the JMS type,
   * raise error 102.
   */
  public Destination getJMSReplyTo() throws JMSException
  {
    AQjmsError.throwEx(102);
    return null;
  }

  /**
   * The JMS timestamp is the inherited enqueue time, the same value that setJMSTimestamp writes.
   */
  public long getJMSTimestamp() throws JMSException
  {
    return getEnqueueTime();
  }

  public String getJMSType() throws JMSException
  {
    AQjmsError.throwEx(102);
    return null;
  }

  public long getLongProperty(String name) throws JMSException
  {
    Object system_property = null;
    Datum datum = null;

    // First check name
    if (name == null)
    {
      AQjmsError.throwEx(139);
      return 0L;
    }
    try
    {
      if (AQjmsMessage.isSystemProperty(name))
      {
        system_property = getSystemProperty(name);
        if (system_property != null) 
        {
          if (system_property instanceof String)
            return Long.parseLong((String)system_property); 
          else
          {
            datum = (Datum)system_property;
            return datum.longValue();
          }
        }
        else
          throw new NullPointerException();
      }
      else
        throw new NullPointerException();
    }
    catch (SQLException e)
    {
      AQjmsError.throwMsgFormatEx(161,null);
    }
    return ((long)0);
  }

  AQjmsMessageHeaderExt getMessageHeaderExt()
  {
    return super.header_ext;
  }
  
  /**
   * Returns Java wrappers only for the six names also listed by getPropertyNames and
   * propertyExists: the receive timestamp as Long, the state, delay and delivery count as Integer,
   * and the exception queue and original message id as the String that getSystemProperty built.
   * JMS_OracleTimestamp and all other names give null, as does a property with no value; a null
   * name raises error 139.
   */
  public Object getObjectProperty(String name) throws JMSException
  {
    Object system_property = null;
    Datum datum = null;
    int int_value = 0;
    long long_value = 0;

    // First check name
    if (name == null)
      AQjmsError.throwEx(139);
    else {
      try {
        if (AQjmsMessage.isSystemProperty(name))
        {
          system_property = getSystemProperty(name);
          if (system_property != null) {
            // The Datum casts below rely on getSystemProperty returning a NUMBER for these four
            // names.
            if (name.equals("JMSXRecvTimestamp"))
              return new Long(((Datum)system_property).longValue());
            else if (name.equals("JMSXState"))
              return new Integer(((Datum)system_property).intValue());
            else if (name.equals("JMS_OracleExcpQ"))
              return system_property;
            else if (name.equals("JMS_OracleDelay"))
              return new Integer(((Datum)system_property).intValue());
            else if (name.equals("JMS_OracleOriginalMessageID"))
              return system_property;
            else if (name.equals("JMSXDeliveryCount"))
              return new Integer(((Datum)system_property).intValue());
            else
              return null;
          }
          else
            return null;
        }
        else
          return null;
      }
      catch (SQLException e)
      {
        AQjmsError.throwMsgFormatEx(161,null);
      }
    }
    return null;
  }

  /**
   * Gives package code the inherited user-property table, which the constructor initialises to
   * null and nothing in this class fills.
   */
  Hashtable getPropertiesHashtable ()
  {
    return msg_properties;
  }

  /**
   * Builds a new table on each call whose keys are the six readable system properties; the values
   * are one shared placeholder datum that is never read, and the enumeration follows Hashtable key
   * order rather than the order of the put calls.
   */
  public synchronized Enumeration getPropertyNames() throws JMSException
  {
    AQjmsPropDatum aqjmsdatum;
    Hashtable      ht;

    aqjmsdatum = new AQjmsPropDatum(27,(String)null);
    ht = new Hashtable();
    ht.put("JMSXRecvTimestamp",aqjmsdatum); 
    ht.put("JMSXState",aqjmsdatum); 
    ht.put("JMSXDeliveryCount",aqjmsdatum); 
    ht.put("JMS_OracleExcpQ",aqjmsdatum);
    ht.put("JMS_OracleDelay",aqjmsdatum); 
    ht.put("JMS_OracleOriginalMessageID",aqjmsdatum); 
    return ht.keys();
  }

  /**
   * Unlike the other numeric getters, it first loads oracle.sql.NUMBER by name, raising error 109
   * with the cause if that fails, and converts a non-String value only when it is a NUMBER; any
   * other Datum raises NullPointerException. The class lookup runs before the null-name check, so
   * error 109 takes precedence over 139.
   */
  public short getShortProperty(String name) throws JMSException
  {
    Object system_property = null;
    NUMBER ora_number = null;
    Class class_obj;

    try
    {
      class_obj = Class.forName("oracle.sql.NUMBER");
    }
    catch(Exception e)
    {
      AQjmsError.throwEx(109, e);
      return 0;
    }

    // First check name
    if (name == null)
    {
      AQjmsError.throwEx(139);
      return 0;
    }
    try
    {
      if (AQjmsMessage.isSystemProperty(name))
      {
        system_property = getSystemProperty(name);
        if (system_property != null) 
        {
          if (system_property instanceof String)
            return Short.parseShort((String)system_property); 
          else
          {
            if (class_obj.isInstance(system_property))
            {
              ora_number = (NUMBER)system_property;
              return ora_number.shortValue();
            }
            else
              throw new NullPointerException();
          }
        }
        else
          throw new NullPointerException();
      }
      else
        throw new NullPointerException();
    }
    catch (SQLException e)
    {
      AQjmsError.throwMsgFormatEx(161,null);
    }
    return ((short)0);
  }

  /**
   * A String value is returned as is and a NUMBER through stringValue, so a delay of 30 reads as
   * "30"; unlike the numeric getters, unknown, user and unset names give null rather than an
   * exception.
   */
  public String getStringProperty(String name) throws JMSException
  {
    Object system_property = null;
    String se = null;
    Datum de = null;

    // First check name
    if (name == null)
    {
      AQjmsError.throwEx(139);
      return null;
    }
    try
    {
      if (AQjmsMessage.isSystemProperty(name))
      {
        system_property = getSystemProperty(name);
        if (system_property != null) 
        {
          if (system_property instanceof String)
            return (String)system_property;
          else
          {
            de = (Datum)system_property;
            return de.stringValue();
          }
        }
        else
          return null;
      }
      else
        return null;
    }
    catch (SQLException e)
    {
      AQjmsError.throwMsgFormatEx(161,null);
    }
    return null;
  }

  /**
   * Maps each readable system-property name to a fresh value built from inherited fields: counts
   * and times become NUMBER, while the exception queue and original message id become String.
   * Standard JMSX names with no backing field, unrecognised JMS names and non-system names all
   * return null.
   */
  Object getSystemProperty(String name) throws SQLException
  {
    Object               ret_obj = null;

    // user properties does not start with JMS_ or JMSX
    String               str_obj = null;
    NUMBER               ora_number = null;

    AQjmsOracleDebug.trace(4, 
          "AQjmsAdtMessage.setSystemProperty", "entry");
    if (AQjmsMessage.isSystemProperty(name))
    {
      if (name.equals("JMSXUserID"))
      {
        return null;
      }
      else if (name.equals("JMSXAppID"))
      {
        return null;
      }
      else if (name.equals("JMSXDeliveryCount"))
      {
        // Reports one more than the stored attempt count, so a message with attempts 0 shows a
        // delivery count of 1.
        ora_number = new NUMBER(attempts+1);
        ret_obj = ora_number;
      }
      else if (name.equals("JMSXGroupID"))
      {
        return null;
      }
      else if (name.equals("JMSXGroupSeq"))
      {
        return null;
      }
      else if (name.equals("JMSXProducerTXID"))
      {
        return null;
      }
      else if (name.equals("JMSXConsumerTXID"))
      {
        return null;
      }
      else if (name.equals("JMSXRecvTimestamp"))
      {
        ora_number = new NUMBER(recv_time);
        ret_obj = ora_number;
      }
      else if (name.equals("JMSXState"))
      {
        ora_number = new NUMBER(msg_state);
        ret_obj = ora_number;
      }
      else if (name.equals("JMS_OracleExcpQ"))
      {
        str_obj = excp_queue;
        ret_obj = str_obj;
      }
      else if (name.equals("JMS_OracleDelay"))
      {
        ora_number = new NUMBER(msg_delay);
        ret_obj = ora_number;
      }
      else if (name.equals("JMS_OracleOriginalMessageID"))
      {
        // The original message id is kept as raw bytes; it is exposed as "ID:" followed by the
        // RepConversion.bArray2String text, or as null when absent.
        if (orig_msg_id == null)
          str_obj = null;
        else
          str_obj = 
             new StringBuffer("ID:").append(
                             RepConversion.bArray2String(orig_msg_id)).toString();
        ret_obj = str_obj;
      }
      else if (name.equals("JMS_OracleTimestamp"))
      {
        // Readable here even though getObjectProperty, propertyExists and getPropertyNames do not
        // list it; getJMSTimestamp gives the same enqueue time.
        ora_number = new NUMBER(getEnqueueTime());
        ret_obj = ora_number;
      }
      else
      {
        AQjmsOracleDebug.trace(5, 
            "AQjmsAdtMessage.setSystemProperty", "returning null");
        return null;
      }
      AQjmsOracleDebug.trace(4, 
          "AQjmsAdtMessage.setSystemProperty", "exit");
      return ret_obj;
    }
    else
    {
      AQjmsOracleDebug.trace(5, 
          "AQjmsAdtMessage.setSystemProperty", 
          "name does not start with JMS, returning null");
      return null;
    }
    
  }

  /**
   * Answers true only for the six readable names; JMS_OracleTimestamp, the JMSX names with no
   * backing field and any user property give false.
   */
  public boolean propertyExists(String name) throws JMSException
  {
    if (AQjmsMessage.isSystemProperty(name))
    {
      if (name.equals("JMSXRecvTimestamp") ||
          name.equals("JMSXState") ||
          name.equals("JMSXDeliveryCount") ||
          name.equals("JMS_OracleExcpQ") ||
          name.equals("JMS_OracleDelay") ||
          name.equals("JMS_OracleOriginalMessageID"))
        return true;
      else
        return false;
    }
    else
      return false;
  }

  public void setAdtPayload(CustomDatum payload) throws JMSException
  {
    setPayload(payload);
  }

  public void setAdtPayload(ORAData payload) throws JMSException
  {
    setPayload(payload);
  }

  /**
   * Wraps the value in a NUMBER and hands it to setSystemProperty, whose only numeric targets are
   * JMS_OracleDelay and JMS_OracleTimestamp. A read-only message raises error 163 and a user
   * property raises 150.
   */
  public void setBooleanProperty(String name, boolean value) throws JMSException
  {
    if (this.isPropReadOnly())
      AQjmsError.throwMsgNotWriteableEx(163);
    try
    {
      if (AQjmsMessage.isSystemProperty(name))
        setSystemProperty(name, new NUMBER(value));
      else
        AQjmsError.throwEx(150);
    }
    catch (SQLException e)
    {
      // Only the boolean, short and string setters attach the SQLException as cause when raising
      // error 119; the other typed setters raise it without the cause.
      AQjmsError.throwEx(119, e);
    }
  }

  public void setByteProperty(String name, byte value) throws JMSException
  {
    if (this.isPropReadOnly())
      AQjmsError.throwMsgNotWriteableEx(163);
    try
    {
      if (AQjmsMessage.isSystemProperty(name))
        setSystemProperty(name, new NUMBER(value));
      else
        AQjmsError.throwEx(150);
    }
    catch (SQLException e)
    {
      AQjmsError.throwEx(119);
    }
  }

  public void setDoubleProperty(String name, double value) throws JMSException
  {
    if (this.isPropReadOnly())
      AQjmsError.throwMsgNotWriteableEx(163);
    try
    {
      if (AQjmsMessage.isSystemProperty(name))
        setSystemProperty(name, new NUMBER(value));
      else
      {
        AQjmsError.throwEx(150);
        throw new AQjmsException("User properties not supported on ADT messages", 0);
      }
    }
    catch (SQLException e)
    {
      AQjmsError.throwEx(119);
    }
  }

  public void setFloatProperty(String name, float value) throws JMSException
  {
    if (this.isPropReadOnly())
      AQjmsError.throwMsgNotWriteableEx(163);
    try
    {
      if (AQjmsMessage.isSystemProperty(name))
        setSystemProperty(name, new NUMBER(value));
      else
      {
        AQjmsError.throwEx(150);
        throw new AQjmsException("User properties not supported on ADT messages", 0);
      }
    }
    catch (SQLException e)
    {
      AQjmsError.throwEx(119);
    }
  }

  /**
   * For example, setIntProperty("JMS_OracleDelay", 30) wraps 30 in a NUMBER and ends with
   * msg_delay set to 30.
   */
  public void setIntProperty(String name, int value) throws JMSException
  {
    if (this.isPropReadOnly()) 
      AQjmsError.throwMsgNotWriteableEx(163);
    try
    {
      if (AQjmsMessage.isSystemProperty(name))
        setSystemProperty(name, new NUMBER(value));
      else
        AQjmsError.throwEx(150);
    }
    catch (SQLException e)
    {
      AQjmsError.throwEx(119);
      throw new AQjmsException("Could not set property value", 0, e);
    }
  }

  public void setJMSReplyTo(Destination replyTo) throws JMSException
  {
    AQjmsError.throwEx(102);
  }

  /**
   * Stores the timestamp as the inherited enqueue time, the value read back by getJMSTimestamp and
   * by the JMS_OracleTimestamp property.
   */
  public void setJMSTimestamp(long timestamp) throws JMSException
  {
    setEnqueueTime(timestamp);
  }

  public void setJMSType(String type) throws JMSException
  {
    AQjmsError.throwEx(102);
  }

  /**
   * setLongProperty("JMS_OracleTimestamp", t) stores t as the enqueue time through
   * setSystemProperty's Datum longValue conversion.
   */
  public void setLongProperty(String name, long value) throws JMSException
  {
    if (this.isPropReadOnly())
      AQjmsError.throwMsgNotWriteableEx(163);

    try
    {
      if (AQjmsMessage.isSystemProperty(name))
        setSystemProperty(name, new NUMBER(value));
      else
        AQjmsError.throwEx(150);
    }
    catch (SQLException e)
    {
      AQjmsError.throwEx(119);
    }
  }

  /**
   * Checks the read-only flag and the name, rejects a null value with format error 119, then
   * dispatches on the wrapper type to the matching typed setter, which repeats the read-only
   * check. Types other than Boolean, the numeric wrappers and String, Character among them, also
   * raise 119.
   */
  public void setObjectProperty(String name, Object value) throws JMSException
  {
    if (this.isPropReadOnly()) 
      AQjmsError.throwMsgNotWriteableEx(163);
    super.checkPropertyName(name);
    if (value == null)
      AQjmsError.throwMsgFormatEx(119,null);
    if (value instanceof Boolean)
      setBooleanProperty(name, ((Boolean)value).booleanValue());
    else if (value instanceof Byte)
      setByteProperty(name, ((Byte)value).byteValue());
    else if (value instanceof Short)
      setShortProperty(name, ((Short)value).shortValue());
    else if (value instanceof Integer)
      setIntProperty(name, ((Integer)value).intValue());
    else if (value instanceof Long)
      setLongProperty(name, ((Long)value).longValue());
    else if (value instanceof Float)
      setFloatProperty(name, ((Float)value).floatValue());
    else if (value instanceof Double)
      setDoubleProperty(name, ((Double)value).doubleValue());
    else if (value instanceof String)
      setStringProperty(name, (String)value);
    else
      AQjmsError.throwMsgFormatEx(119,null);
  }

  /**
   * Shared by both setAdtPayload overloads; a read-only body raises error 163 and the payload is
   * left unchanged.
   */
  private void setPayload(Object payload) throws JMSException
  {
    if (this.isBodyReadOnly())
      AQjmsError.throwMsgNotWriteableEx(163);
    else
      adt_payload = payload;
  }

  public void setShortProperty(String name, short value) throws JMSException
  {
    if (this.isPropReadOnly()) 
      AQjmsError.throwMsgNotWriteableEx(163);
    try
    {
      if (AQjmsMessage.isSystemProperty(name))
        setSystemProperty(name, new NUMBER(value));
      else
        AQjmsError.throwEx(150);
    }
    catch (SQLException e)
    {
      AQjmsError.throwEx(119, e);
    }
  }

  /**
   * Validates the name and value with the inherited checkPropertyValue before routing; only
   * JMS_OracleExcpQ accepts a String in setSystemProperty, and passing one to JMS_OracleDelay
   * raises error 153.
   */
  public void setStringProperty(String name, String value) throws JMSException
  {
    if (this.isPropReadOnly()) 
      AQjmsError.throwMsgNotWriteableEx(163);
    checkPropertyValue(name,value);
    try
    {
      if (AQjmsMessage.isSystemProperty(name))
        setSystemProperty(name, value);
      else
        AQjmsError.throwEx(150);
    }
    catch (SQLException e)
    {
      AQjmsError.throwEx(119, e);
    }
  }

  /**
   * Accepts only three names: JMS_OracleExcpQ needs a String and JMS_OracleDelay a NUMBER,
   * otherwise error 153, while JMS_OracleTimestamp casts any value to Datum and stores its long
   * value as the enqueue time. Receive timestamp, state, delivery count and original message id
   * are read-only and raise error 110 naming the property. The other standard JMSX names raise
   * 150, and unknown or non-system names raise 140.
   */
  void setSystemProperty(String name, Object value)
        throws JMSException, SQLException
  {
    String str_obj = null;
    NUMBER ora_number = null;

    if (AQjmsMessage.isSystemProperty(name))
    {
      if (name.equals("JMSXUserID"))
      {
        AQjmsError.throwEx(150);
      }
      else if (name.equals("JMSXAppID"))
      {
        AQjmsError.throwEx(150);
      }
      else if (name.equals("JMSXDeliveryCount"))
      {
        AQjmsError.throwEx(110, "JMSXDeliveryCount");
      }
      else if (name.equals("JMSXGroupID"))
      {
        AQjmsError.throwEx(150);
      }
      else if (name.equals("JMSXGroupSeq"))
      {
        AQjmsError.throwEx(150);
      }
      else if (name.equals("JMSXProducerTXID"))
      {
        AQjmsError.throwEx(150);
      }
      else if (name.equals("JMSXConsumerTXID"))
      {
        AQjmsError.throwEx(150);
      }
      else if (name.equals("JMSXRecvTimestamp"))
      {
        AQjmsError.throwEx(110, "JMSXRecvTimestamp");
      }
      else if (name.equals("JMSXState"))
      {
        AQjmsError.throwEx(110, "JMSXState");
      }
      else if (name.equals("JMS_OracleExcpQ"))
      {
        if (value instanceof String) {
          str_obj = (String)value;
          this.excp_queue = str_obj;
        }
        else
          AQjmsError.throwEx(153);
      }
      else if (name.equals("JMS_OracleDelay"))
      {
        if (value instanceof NUMBER) 
        {
          ora_number = (NUMBER)value;
          this.msg_delay = ora_number.intValue();
        }
        else
          AQjmsError.throwEx(153);
      }
      else if (name.equals("JMS_OracleOriginalMessageID"))
      {
        AQjmsError.throwEx(110, "JMS_OracleOriginalMessageID");
      }
      else if (name.equals("JMS_OracleTimestamp"))
      {
        setEnqueueTime(((Datum)value).longValue());
      }
      else
      {
        // has JMS or JMSX at the start, but not one we understand.
        AQjmsError.throwEx(140);
      }
    }
    else
    {
      // has some different first characters, so its not a sys property.
      AQjmsError.throwEx(140);
    }
  }
}
