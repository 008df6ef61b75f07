package oracle.jms;

import java.io.ByteArrayInputStream;
import java.io.StringWriter;
import java.sql.Connection;
import java.sql.SQLException;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Properties;
import java.util.Vector;

import javax.jms.Destination;
import javax.jms.JMSException;
import javax.jms.Message;

import oracle.AQ.AQQueueProperty;
import oracle.jdbc.OracleConnection;
import oracle.jdbc.util.RepConversion;
import oracle.sql.Datum;
import oracle.sql.NUMBER;
import oracle.sql.ORAData;

/** This class implements the Message interface defined in JMS.
 */
  
public class AQjmsMessage implements Message 
{
  static final Class m_boolClass = new Boolean(false).getClass();
  static final Class m_byteClass = new Byte((byte)0).getClass();
  static final Class m_shortClass = new Byte((byte)0).getClass();
  static final Class m_intClass = new Integer(0).getClass();
  static final Class m_longClass = new Long((long)0L).getClass();
  static final Class m_floatClass = new Float(0.0f).getClass();
  static final Class m_doubleClass = new Double(0.0d).getClass();
  static final Class m_strClass = new String(" ").getClass();
  // Hashtable of system properties and their types
  static Hashtable m_systemProperties = null;
  static HashSet m_settableSystemProperties = null;
  AQjmsMessageHeaderExt header_ext;
  AQjmsMessageID        message_id;
  long                  enqueue_time; // Time message was enqueued
  String                corr_id; // Correlation id
  Destination           msg_dest;
  int                   del_mode;
  boolean               redelivered; // Is this message being redelivered
                                   // Also see JMSXDeliveryCount property
  long                  expiration;
  int                   priority;
  Hashtable             msg_properties;  // User defined properties
  int                   access_mode; // readWrite,read-only,write-only
  boolean               prop_read_only; // are the properties of this
                                        // message read-only?
  long                  recv_time;
                            
  int                   msg_state;
                        // Message state. Possible values are 
                        // READY, WAITING, PROCESSED & EXPIRED
  String                excp_queue;
  int                   msg_delay;
  byte[]                orig_msg_id;
  AQjmsAgent            sender_id;
  
  int                   attempts; // number of times this message has been
                                  // delivered; JMSXDeliveryCount is
                                  // attempts + 1
  AQjmsSignature        m_signature;
  
  AQjmsSession    session;
  boolean         m_hdrOnly;
  boolean         m_isjmsbody;
  
  boolean 	      compliant;
  
  private static final String JMS_REPLY_TO="JMSReplyTo";
  
  /**
   * The class constants above are declared earlier in the file, so they are already initialized
   * when this block builds the type table.
   */
  static
  {
    initSystemPropertyTypeTable();
  }
  /**
   *  Constructs a JMS message copying the header and properties of
   *  another message.
   *
   *  @param other the message to copy into this message
   */
  AQjmsMessage(AQjmsMessage other)
  {
    // compliant and the default fields are recomputed from the session first, then overwritten
    // below.
    this(other.session, other.m_isjmsbody);
    this.header_ext = other.header_ext;
    this.message_id = other.message_id;
    this.enqueue_time =other.enqueue_time;
    this.corr_id = other.corr_id;
    this.msg_dest = other.msg_dest;
    this.del_mode = other.del_mode;
    this.redelivered = other.redelivered;
    this.expiration = other.expiration;
    this.priority = other.priority;
    // The property table, header extension, message id and signature are shared by reference, so
    // changes made through either message are seen by both.
    this.msg_properties = other.msg_properties;
    this.access_mode = other.access_mode;
    this.prop_read_only = other.prop_read_only;
    this.recv_time = other.recv_time;
    this.msg_state = other.msg_state;
    this.excp_queue = other.excp_queue;
    this.msg_delay = other.msg_delay;
    this.orig_msg_id = other.orig_msg_id;
    this.sender_id = other.sender_id;
    this.attempts = other.attempts;
    this.m_signature = other.m_signature;
    this.m_hdrOnly =other.m_hdrOnly;
  }

  /**
   *  Constructs an JMS message.
   *  @param     s          session used to create this message
   *  @param     isJmsBody  indicates whether this message can hold
   *                        a body
   */
  AQjmsMessage(AQjmsSession s, boolean isJmsBody)
  {
    session = s;
    init(isJmsBody);
  }

  /**
   *  Constructs an JMS message.
   *  @param     isJmsBody indicates whether this message can hold a body
   */
  AQjmsMessage( boolean isJmsBody)
  {
    init(isJmsBody);
  }
  /**
   * Converts a byte array to a lowercase hex string; null gives "".
   */
  static String ByteArraytoString(byte[] b1)
    {
    StringBuffer sb = new StringBuffer();
    
		if (b1 != null)
	        for (int i = 0; i < b1.length; i++)
	        {
	            // Masking with 0xFF makes negative bytes print as 80 to ff instead of a
	            // sign-extended int.
	            int k = b1[i] & 0xFF;
	            if (k < 0x10)
	                sb.append("0" + Integer.toHexString(k));
	            else
	                sb.append(Integer.toHexString(k));
	        }
		else
			sb.append("");
    return sb.toString();
    }
  
  /**
   * Commits all retrieved messages in the session when it uses
   * client acknowledgement.
   */
  public void acknowledge() throws JMSException
  {
    Connection dbconn=null;
    if (session.getAcknowledgeMode() == AQjmsSession.CLIENT_ACKNOWLEDGE)
      {
        dbconn = session.getDBConnection();
        try
        {
          dbconn.commit();
        }
        catch (SQLException ex)
          {
            throw new AQjmsException(ex);
          }
      }
  }

  /**
   * Rejects a null or empty name with an unchecked IllegalArgumentException rather than a
   * JMSException, and names longer than 100 characters with error 148. Every property setter calls
   * this before storing anything.
   */
  void checkPropertyName(String propertyName) throws JMSException
  {
    if (propertyName == null || propertyName.equals(""))
      throw new IllegalArgumentException(
         "Property name can not be null or empty string");
    if (propertyName.length() > 100)
      AQjmsError.throwEx(148);
  }

  /**
   * A null value is never checked. The four JMSX identity names (compared ignoring case) are
   * limited to 100 characters; every other name allows up to 2000. Either limit raises error 165.
   */
  void checkPropertyValue(String propertyName, String propertyValue) 
    throws JMSException
  {
    if (propertyValue!=null)
    {
      if (propertyName.equalsIgnoreCase("JMSXAppID") ||
          propertyName.equalsIgnoreCase("JMSXUserID") ||
          propertyName.equalsIgnoreCase("JMSXGroupID") ||
          propertyName.equalsIgnoreCase("JMSXType"))
      {
        if (propertyValue.length() > 100) 
           AQjmsError.throwEx(165);
      }
      else if (propertyValue.length() >2000) 
        AQjmsError.throwEx(165);
    }
  }
  
  /**
   *  Clears a message's body. 
   *
   */
  public void clearBody() throws JMSException
  {
  }
  
  /**
   * Each property kept in the header extension is cleared in its own try block so that a failure
   * in one does not skip the rest. Header fields are kept; the JMS_Oracle values such as delay and
   * exception queue are properties and are reset to their defaults.
   */
  public void clearProperties() throws JMSException
  {
    if (msg_properties != null)
    {
      // JMSTimestamp is a header field, kept in this table as JMS_OracleTimestamp
      Object timestamp = msg_properties.get("JMS_OracleTimestamp");
      msg_properties.clear();
      if (timestamp != null) msg_properties.put("JMS_OracleTimestamp", timestamp);
    }
    if (header_ext != null)
    {
      try {
          header_ext.setUserid(null);
      } catch (Exception e) {}
      try {
          header_ext.setAppid(null);
      } catch (Exception e) {}
      try {
          header_ext.setGroupid(null);
      } catch (Exception e) {}
      try {
          header_ext.setGroupseq(null);
      } catch (Exception e) {}
      try {
          header_ext.setProperties(null);
      } catch(Exception e)
      {
        AQjmsOracleDebug.traceEx(3, "AQjmsMessage.clearProperties", e);
      }
    }
    recv_time = 0;
    excp_queue = null;
    msg_delay = 0;
    orig_msg_id = null;
    m_signature = null;
    // Clearing makes the properties writable again.
    setPropReadOnly(false);
  }
  
  protected void closeContainer()
  {
    // Nothing to be done here
  }
  /**
   * Builds the property list from the two enumerations, keys() and elements(), walked side by
   * side. This relies on a Hashtable giving both in the same entry order, so the table must not
   * change during the loop. String values become type 100 and NUMBER values type 200; the Java
   * type code is carried along unchanged. An empty table gives an empty list.
   */
  static AQjmsPropertyList convertHashtableToPropertyList(Hashtable propTable)
    throws JMSException
  {
    AQjmsPropDatum temp_prop = null;
    AQjmsProperty[] temp_properties = null;
    int                 i, num_props = 0;

    Object nextValue = null;
    Object nextKey = null;

    num_props = propTable.size();
    AQjmsOracleDebug.println("Num props "+num_props);
    temp_properties = new AQjmsProperty[num_props];
    // Convert Hashtable to AQjmsPropertyList
    Enumeration  e = propTable.keys();
    Enumeration  p = propTable.elements();
    AQjmsOracleDebug.trace(4,
      "AQjmsMessage.convertHashtableToPropertyList", "entry");
    try {
      for (i = 0; e.hasMoreElements();)
	    {
	      nextKey = e.nextElement();
	      // The element enumeration is advanced once per key, which keeps each value paired with
	      // the key just read.
	      temp_prop = (AQjmsPropDatum) p.nextElement();
	      nextValue = temp_prop.getValue();
	      temp_properties[i] = new AQjmsProperty();
	      
	      AQjmsOracleDebug.println("Property: "+i);
	      AQjmsOracleDebug.println("Name: "+(String) nextKey+"  Type: "+
	           temp_prop.getType());
	      if (nextValue instanceof String)
        {
          temp_properties[i].setName((String) nextKey);
          temp_properties[i].setType(new Integer(100));
          temp_properties[i].setStrValue((String) nextValue);
          temp_properties[i].setNumValue(null);
          temp_properties[i].setJavaType(new Integer(temp_prop.getType()));
          AQjmsOracleDebug.println("Name: "+(String) nextKey+"  Value: "+
               (String) nextValue+"  Str Type: "+temp_prop.getType());
        }
        else if (nextValue instanceof NUMBER)
        {
          temp_properties[i].setName((String) nextKey);
          temp_properties[i].setType(new Integer(200));
          temp_properties[i].setStrValue(null);
          temp_properties[i].setNumValue(
            ((oracle.sql.Datum)nextValue).bigDecimalValue());
          temp_properties[i].setJavaType(new Integer(temp_prop.getType()));
          AQjmsOracleDebug.println("Name: "+(String) nextKey+"  Value: "+
               ((oracle.sql.Datum)nextValue).bigDecimalValue()+"  Num Type: "+
               temp_prop.getType());
        }
        else
        {
          AQjmsOracleDebug.trace(1, 
            "AQjmsMessage.convertHashtableToPropertyList",
            "Internal error - invalid datum value");
          // Only String and NUMBER values can be stored; anything else is reported as internal
          // error 122.
          AQjmsError.throwEx(122);
        }
      i++;
	    }
	  }
	  catch (SQLException sqlex)
	  {
      AQjmsOracleDebug.traceEx(3, 
        "AQjmsMessage.convertHashtableToPropertyList", sqlex);
      throw new AQjmsException(sqlex);
	  }
    AQjmsPropertyList property_list = new AQjmsPropertyList(temp_properties);
    AQjmsOracleDebug.trace(4,
      "AQjmsMessage.convertHashtableToPropertyList", "exit"); 
    return property_list;
  }  
  /**
   * Reverses convertHashtableToPropertyList. Type 100 rebuilds a String datum and type 200 a
   * NUMBER datum, each with its stored Java type code. Any other type raises error 122. A later
   * element with the same name replaces the earlier one.
   */
  static Hashtable convertPropertyListToHashtable(AQjmsPropertyList propList)
    throws JMSException
  {
    AQjmsPropDatum temp_prop = null;
    AQjmsProperty[] temp_properties = null;
    int                 num_props = 0;

    AQjmsOracleDebug.trace(4,
        "AQjmsMessage.convertPropertyListToHashtable", "entry"); 
    try
    {
      num_props = propList.length();
      Hashtable table = new Hashtable();
      AQjmsOracleDebug.trace(4,
        "AQjmsMessage.convertPropertyListToHashtable",
        "num_props: "+num_props);
      temp_properties = new AQjmsProperty[num_props];
      for (int i = 0; i < num_props; i++)
      {
        temp_properties[i] = propList.getElement(i);
	      String name = temp_properties[i].getName();
	      Integer Type = temp_properties[i].getType();
        int jType = temp_properties[i].getJavaType();
        if (Type.intValue() == 100)
        {
          String value = temp_properties[i].getStrValue();
          temp_prop = new AQjmsPropDatum(jType, (String) value);
        }
        else if (Type.intValue() == 200)
        {
          NUMBER value = new NUMBER(temp_properties[i].getNumValue());
          temp_prop = new AQjmsPropDatum(jType, value);
        }
        else
        {
          AQjmsOracleDebug.trace(1,
            "AQjmsMessage.converPropertyListToHashtable",
            "Internal error - invalid datum value");
          AQjmsError.throwEx(122);
        }
        table.put((String)name, temp_prop);
      }
      AQjmsOracleDebug.trace(4,
        "AQjmsMessage.convertPropertyListToHashtable", "exit"); 
      return(table);
	  }
	  catch (SQLException sqlex)
	  {
      AQjmsOracleDebug.traceEx(3,
        "AQjmsMessage.convertPropertyListToHashtable", sqlex);
      throw new AQjmsException(sqlex);
	  }
  }
  
  /**
   * Parses the text from serializeDest. A missing or malformed key, including a missing "secure"
   * entry, ends up as error 147 instead of a partial destination. A null input gives a null
   * destination.
   */
  private static AQjmsDestination 
               deserializeDest(String serializedDest) throws JMSException 
  {
    if (serializedDest == null)
      return null;
    
    ByteArrayInputStream bais = null;
    AQjmsDestination dest = null;
    try 
    {
      // Uses the platform default charset, on the same basis as the StringWriter output it reads
      // back.
      bais = new ByteArrayInputStream(serializedDest.getBytes());
      Properties props = new Properties();
      props.load(bais);
      AQjmsDestinationProperty destProp = new AQjmsDestinationProperty();
      destProp.setQueueType(
                 Integer.parseInt(props.getProperty("property.queue_type")));
      destProp.setMaxRetries(
                 Integer.parseInt(props.getProperty("property.max_retries")));
      destProp.setRetryInterval(
                 (new Double((props.getProperty("property.retry_interval")))).
                   doubleValue());
      destProp.setRetentionTime((new Double((
                    props.getProperty("property.retention_time")))).
                       doubleValue());
      destProp.setComment(props.getProperty("property.comment"));
      int type = Integer.parseInt(props.getProperty("type"));
      String queue_owner = props.getProperty("owner");
      String queue_name = props.getProperty("name");
      String tableName = props.getProperty("table");
      int pload_type = Integer.parseInt(props.getProperty("pload_type"));
      String adtType = props.getProperty("adt_type");
      String s = props.getProperty("secure");
      boolean istrue = false;
      if (s.equalsIgnoreCase("true")) istrue = true;
      dest = new AQjmsDestination(queue_owner, queue_name, type, pload_type, 
                                  adtType, destProp, tableName, istrue);
    }
    catch(Exception ex) {
      AQjmsError.throwEx(147);
    }
    finally
    {
      try {
        if (bais != null) bais.close();
      } catch(Exception e) {}      
    }
    return dest;
  }
    
  /**
   *  Gets an integer value containing the number of attempts to deliver this message.
   *
   *  @return   the number of attempts to deliver this message
   */
  public int getAttempts() throws JMSException
  {
    return this.attempts;
  }
  /**
   *  Returns the value of the boolean property with the specified name. 
   *
   *  @param name   the name of the boolean property
   *  @return   	  next	boolean property value with the specified name
   *  @exception jms.MessageFormatException if the value cannot be converted
   */
  public boolean getBooleanProperty(String name) throws JMSException
  {
    Object      value = null;
    AQjmsPropDatum temp = null;

    if (name == null)
    {
      AQjmsError.throwEx(139);
    }
    try
    {
      // System property names are looked up in the static type table first. Only names not in that
      // table fall through to the user property table.
      Class type = (Class) m_systemProperties.get(name);     
      if (type != null)
      {
        value = getSystemProperty(name);
        if (value != null)
        {
          if (type == m_strClass)
            return (new Boolean((String) value)).booleanValue();
        }
      }
      else
      {
        temp = (AQjmsPropDatum) msg_properties.get(name);
        // A boolean property that was never set reads as false rather than raising an error.
        if (temp == null) return false;
        value = temp.getValue();
        switch (temp.getType())
        {
          // A boolean is stored as a NUMBER, and any nonzero value reads as true here.
          case 20:
            return ((oracle.sql.Datum)value).
                      intValue() != 0;
          case 27:
            return (new Boolean((String) value)).booleanValue();
          default:
          break;
        }
      }
    }
    catch (SQLException sqlex)
    {
       throw new AQjmsMessageFormatException(sqlex);
    }
    catch (Exception ex)
    {
     AQjmsError.throwMsgFormatEx(117, ex.getMessage());
    }
    // Reached only when no conversion applied. A value that is present but of the wrong type gives
    // a format error, and a missing value gives NullPointerException.
    if (value != null)
    {
      AQjmsError.throwMsgFormatEx(117, null);
    }
    throw new NullPointerException();
  }

  /**
   * Returns the value of the byte property with the specified name. 
   *
   * @param name   the name of the Byte property
   *
   * @return       the next byte property value with the specified name 
   *
   */
  public byte getByteProperty(String name) throws JMSException
  {
    Object      value = null;
    AQjmsPropDatum temp = null;

    if (name == null)
    {
      AQjmsError.throwEx(139);
    }
    try
    {
      Class type = (Class) m_systemProperties.get(name);     
      if (type != null)
      {
        value = getSystemProperty(name);
        if (value != null)
        {
          if (type == m_strClass)
            return Byte.parseByte((String)value);
        }
      }
      else
      {
        temp = (AQjmsPropDatum) msg_properties.get(name);
        // A missing user property raises NumberFormatException, as Byte.valueOf(null) would. The
        // catch below rethrows it unchanged instead of wrapping it.
        if (temp == null) throw new NumberFormatException("getByteProperty() -> null");
        
        value = temp.getValue();
        switch (temp.getType())
        {
          // Only byte-typed or String-typed properties convert to byte; wider numeric types fall
          // through to the format error.
          case 21:
            return (byte)((oracle.sql.Datum)value).intValue();
          case 27:
            return Byte.parseByte((String)value);
          default:
          break;
        }
      }
    }
    catch (SQLException sqlex) 
    {
       throw new AQjmsMessageFormatException(sqlex);
    }
    catch (NumberFormatException ex1)
    {
      throw ex1;
    }
    catch (Exception ex)
    {
        AQjmsError.throwMsgFormatEx(117, ex.getMessage());
    }

    if (value != null)
    {
      AQjmsError.throwMsgFormatEx(117, null);
    }
    throw new NullPointerException();
  }
  
  int getDelay()
  {
    return msg_delay;
  }

  /**
   *  Returns the value of the double property with the specified name. 
   *
   *  @param     name   the name of the double property
   *  @return    value 	  next	double property value with the specified name 
   */
  public double getDoubleProperty(String name) throws JMSException
  {
    Object      value = null;
    AQjmsPropDatum temp = null;

    if (name == null)
    {
      AQjmsError.throwEx(139);
    }
    try
    {
      Class type = (Class) m_systemProperties.get(name);     
      if (type != null)
      {
        value = getSystemProperty(name);
        if (value != null)
        {
          if (type == m_strClass)
          {
            String s = (String) value;
            return (new Double(s)).doubleValue();
          }
        }
      }
      else
      {
        temp = (AQjmsPropDatum) msg_properties.get(name);
        // Unlike the int, long, short and byte getters, a missing double property reaches the
        // NullPointerException at the end instead of a NumberFormatException.
        if (temp != null)
        {
          value = temp.getValue();
          switch (temp.getType())
          {
            // A float-typed property widens to double; integer types are not converted.
            case 25:
              return ((oracle.sql.Datum)value).
                        floatValue();
            case 26:
              return ((oracle.sql.Datum)value).
                        doubleValue();
            case 27:
              String s = (String) value;
              return (new Double(s)).doubleValue();
            default:
            break;
          }
        }
      }
    }
    catch (SQLException sqlex)
    {
       throw new AQjmsMessageFormatException(sqlex);
    }
    catch (Exception ex)
    {
      AQjmsError.throwMsgFormatEx(117, ex.getMessage());
    }
    if (value != null)
    {
      AQjmsError.throwMsgFormatEx(117, null);
    }
    throw new NullPointerException();
  }

  /**
   *  Get the enqueue time of the message.
   *  @return the enqueue time in millisecs since Jan 1st 1970
   */
  long getEnqueueTime()
  {
    return enqueue_time;
  }

  String getExceptionQueue()
  {
    return excp_queue;
  }

  /**
   *  Returns the value of the float property with the specified name.
   *
   *  @param name       name of the float property
   *  @return the next  float property value with the specified name.
   *  @exception jms.MessageFormatException if the value cannot be converted
   */
  public float getFloatProperty(String name) throws JMSException
  {
    Object      value = null;
    AQjmsPropDatum temp = null;

    if (name == null)
    {
      AQjmsError.throwEx(139);
    }
    try
    {
      Class type = (Class) m_systemProperties.get(name);     
      if (type != null)
      {
        value = getSystemProperty(name);
        if (value != null)
        {
          if (type == m_strClass)
          {
            String s = (String) value;
            return (new Float(s)).floatValue();
          }
        }
      }
      else
      {
        temp = (AQjmsPropDatum) msg_properties.get(name);
        if (temp != null)
        {
          value = temp.getValue();
          switch (temp.getType())
          {
            // Only float- and String-typed properties convert to float.
            case 25:
              return ((oracle.sql.Datum)value).
                        floatValue();
            case 27:
              String s = (String) value;
              return (new Float(s)).floatValue();
            default:
            break;
          }
        }
      }
    }
    catch (SQLException sqlex)
    {
       throw new AQjmsMessageFormatException(sqlex);
    }
    catch (Exception ex)
    {
      AQjmsError.throwMsgFormatEx(117, ex.getMessage());
    }
    if (value != null)
    {
      AQjmsError.throwMsgFormatEx(117, null);
    }
    throw new NullPointerException();
  }

  /**
   *  Returns the value of the int property with the specified name.
   *
   *  @param name       name of the int property
   *  @return the 	    next int property value with the specified name.
   *  @exception jms.MessageFormatException if the value cannot be converted
   *  @exception jms.NumberFormatException if value isn't a valid int 
   */
  public int getIntProperty(String name) throws JMSException
  {
    Object      value = null;
    AQjmsPropDatum temp = null;

    if (name == null)
    {
      AQjmsError.throwEx(139);
    }
    try
    {
      Class type = (Class) m_systemProperties.get(name);     
      if (type != null)
      {
        value = getSystemProperty(name);
        if (value != null)
        {
          // A system property that is not a string is held as a NUMBER datum, so it is read
          // through Datum.
          if (type == m_strClass)
            return Integer.parseInt((String) value);
          else
            return ((oracle.sql.Datum)value).intValue();
        }
      }
      else
      {
        temp = (AQjmsPropDatum) msg_properties.get(name);
        if (temp == null)
          throw new NumberFormatException("getIntProperty() -> null");
        
        value = temp.getValue();
        switch (temp.getType())
        {
          // Byte, short and int properties all widen to int; long, float and double do not
          // convert.
          case 21:
          case 22:
          case 23:
            return ((oracle.sql.Datum)value).intValue();
          case 27:
            return Integer.parseInt((String) value);
          default:
          break;
        }
      }
    }
    catch (SQLException sqlex)
    {
       throw new AQjmsMessageFormatException(sqlex);
    }
    catch (NumberFormatException ex1)
    {
       throw ex1;
    }
    catch (Exception ex)
    {
      AQjmsError.throwMsgFormatEx(117, ex.getMessage());
    }
    if (value != null)
    {
      AQjmsError.throwMsgFormatEx(117, null);
    }
    throw new NullPointerException();
  }
  
  /**
   *  Get the message's correlation ID.
   *
   *  @return the correlation id of a message as String.
   *
   */
  public String getJMSCorrelationID() throws JMSException
  {
    return corr_id;
  }

  /**
   *  Gets the message's correlation ID as an array of bytes. 
   *  @return   the correlation id of a message as byte[].
   */
  public byte[] getJMSCorrelationIDAsBytes() throws JMSException
  {
    // Uses the platform default charset, matching setJMSCorrelationIDAsBytes.
    return corr_id == null ? null : corr_id.getBytes();
  }
  
  /**
   *  Get the DeliveryMode value specified for this message.
   *  @return the delivery mode
   */
  public int getJMSDeliveryMode() throws JMSException
  {
    return del_mode;
  }

  /**
   *  Get the destination for this message.
   *
   *  @return jms.Destination
   */
  public Destination getJMSDestination() throws JMSException
  {
    return msg_dest;
  }
  
  /**
   *  Get the message's expiration value.
   *
   *  @return the message's expiration time in milliseconds
   */
  public long getJMSExpiration() throws JMSException
  {
    return expiration;
  }
  
  /**
   *  Get the message ID.
   *
   *  @return jms message id as String.
   */
  public String getJMSMessageID() throws JMSException
  {
    return message_id.getJMSMessageID();
  }

  /**
   *  Gets the message ID as a byte array.
   */
  public byte[] getJMSMessageIDAsBytes() throws JMSException
  {
    return message_id.getJMSMessageIDAsBytes();
  }

  /**
   *
   *  Get the message priority level.
   *
   *  @return priority value of the message.
   */
  public int getJMSPriority() throws JMSException
  {
    return priority;
  }
  
  /**
   *
   *  Get the redelivered state of the message.
   *
   *  @return boolean
   */
  public boolean getJMSRedelivered() throws JMSException
  {
    return redelivered;
  }
  
  /**
   *  Get the destination to which replies should be sent. 
   *
   *  @return jms.Destination
   */
  public Destination getJMSReplyTo() throws JMSException
  {
    Destination dest = null;
    
    try
    {
      dest = (Destination) header_ext.getReplyto();
      if (dest != null)
      {
        String name = ((AQjmsAgent)dest).getName();
        // no need to check the protocol, just the name
         if (name != null && name.equalsIgnoreCase(JMS_REPLY_TO))
         {
            dest = deserializeDest(((AQjmsAgent)dest).getAddress());
         }
         if (dest instanceof AQjmsAgent)
         {
           String address = ((AQjmsAgent)dest).getAddress();
           // An agent with a blank name and no address is treated as no reply-to.
           if ((name == null || name.equals("") || name.equals(" ")) &&
               (address == null || address.equals(""))) dest = null;
         }
      }
    }
    catch (SQLException e)
    {
       throw new AQjmsException(e);
    }
    return  dest;
  }
  
  /**
   *  Get the message timestamp. 
   *
   *  @return message timestamp as long.
   */
  public long getJMSTimestamp() throws JMSException
  {
    // The timestamp lives in the JMS_OracleTimestamp property. When it is absent, or is not
    // returned as a Long, the enqueue time is used instead; a new message returns 0.
    Object t = getObjectProperty("JMS_OracleTimestamp");
    long time;
    if ((t != null) && (t instanceof Long)) {
      time = ((Long)t).longValue();
      AQjmsOracleDebug.trace(5,
                             "AQjmsMessage.getJMSTimestamp", 
                             "JMSTimestamp from property:"+time);
    }
    else { // JMS_OracleTimestamp not set
      time = getEnqueueTime();
      AQjmsOracleDebug.trace(5,
                             "AQjmsMessage.getJMSTimestamp", 
                             "JMSTimestamp from AQ enqueue_time:"+time);
    }
    return time;
  }
  
  /**
   *
   *  Get the message type identifier that is supplied by the client when it is sent.
   */  
  public String getJMSType() throws JMSException
  {
    try
    {
      return (String) header_ext.getType();
    }
    catch (SQLException e)
    {
       throw new AQjmsException(e);
    }
  }
  
  /**
	 *  Returns the value of the long property with the specified name.
	 */
  public long getLongProperty(String name) throws JMSException
  {
    Object      value = null;
    AQjmsPropDatum temp = null;
    if (name == null)
    {
      AQjmsError.throwEx(139);
    }
    try
    {
      Class type = (Class) m_systemProperties.get(name);     
      if (type != null)
      {
        value = getSystemProperty(name);
        if (value != null)
        {
          if (type == m_strClass)
            return Long.parseLong((String)value);
        }
        if (type == m_intClass)
          return ((oracle.sql.Datum)value).intValue();
        if (type == m_longClass)
          return ((oracle.sql.Datum)value).longValue();
      }
      else
      {
        temp = (AQjmsPropDatum) msg_properties.get(name);
        if (temp == null)
          throw new NumberFormatException("getLongProperty() -> null");
        
        value = temp.getValue();
        switch (temp.getType())
        {
          // Byte, short and int widen through intValue; only type 24 uses longValue.
          case 21:
          case 22:
          case 23:
            return ((oracle.sql.Datum)value).intValue();
          case 24:
            return ((oracle.sql.Datum)value).longValue();
          case 27:
            return (Long.parseLong((String)value));
          default:
          break;
        }
      }
    }
    catch (SQLException sqlex)
    {
       throw new AQjmsMessageFormatException(sqlex);
    }
    catch (NumberFormatException ex1)
    {
       throw ex1;
    }
    catch (Exception ex)
    {
     AQjmsError.throwMsgFormatEx(117, ex.getMessage());
    }
    if (value != null)
    {
      AQjmsError.throwMsgFormatEx(117, null);
    }
    throw new NullPointerException();
  }

  /**
   *  Returns the message container; this class has none.
   *
   *  @return null
	 */
  protected ORAData getMessageCont()
  {
    return null;
  }

  AQjmsMessageHeaderExt getMessageHeaderExt()
  {
    return header_ext;
  }

  int getMsgState()
  {
    return msg_state;
  }

  /**
   * Any value other than 0, 1 or 2 is reported as EXPIRED.
   */
  String getMsgStateAsString()
  {
    if (msg_state == 0)
      return "READY";
    else if (msg_state == 1)
      return "WAITING";
    else if (msg_state == 2)
      return "PROCESSED";
    else
      return "EXPIRED";
  }
  
  /**
   *  Returns the value of the Java object property with the specified name.
   *
   *  @param name   the name of the Java object property
   *
   *  @return       the nextJava object property value with the specified name,
   *                in objectified format (ie. if the property was set as an 
   *                int, an Integer is returned). If there is no property by
   *                this name, a null value is returned.
   */
  public Object getObjectProperty(String name) throws JMSException
  {
    // Unlike the typed getters, a name that is set nowhere returns null instead of raising an
    // error.
    Object      value = null;
    AQjmsPropDatum temp = null;
    if (name == null)
    {
      AQjmsError.throwEx(139);
    }
    try
    {
      Class type = (Class) m_systemProperties.get(name);     
      if (type != null)
      {
         if (type == m_strClass)
         {
           value = getSystemProperty(name);
           if (value != null)
             return value;
         }
         // Integer-typed system values come back as NUMBER and are boxed to Integer; long-typed
         // ones are boxed to Long. This lets getJMSTimestamp test for Long.
         if (type == m_intClass)
         {
           value = getSystemProperty(name);
           if (value != null)
             return new Integer(((oracle.sql.Datum)value).intValue());
         }
         if (type == m_longClass)
         {
           value = getSystemProperty(name);
           if (value != null)
             return new Long(((oracle.sql.Datum)value).longValue());
         }
      }
      else
      {
        temp = (AQjmsPropDatum) msg_properties.get(name);
        if (temp != null)
        {
          value = temp.getValue();
          switch (temp.getType())
          {
            case 20:
            { 
              int i = ((oracle.sql.Datum)value).intValue();
              // A boolean reads true only for a stored value above zero.
              return (i > 0 ? new Boolean(true) : new Boolean(false));
            }
            case 21:
            {
              int i = ((oracle.sql.Datum)value).intValue();
              return new Byte((byte)i);
            }
            case 22:
            { 
              int i = ((oracle.sql.Datum)value).intValue();
              return new Short((short)i);
            }
            case 23:
            { 
              int i = ((oracle.sql.Datum)value).intValue();
              return new Integer(i);
            }
            case 24:
            {
              long l = ((oracle.sql.Datum)value).longValue();
              return new Long(l);
            }
            case 25:
            {
              float f = ((oracle.sql.Datum)value).floatValue();
              return new Float(f);
            }
            case 26:
            { 
              double d = ((oracle.sql.Datum)value).doubleValue();
              return new Double(d);
            }
            // String values are returned as stored.
            case 27:
              return value;
            default:
              break;
          }
        }
      }
    }
    catch (SQLException sqlex)
    {
       throw new AQjmsMessageFormatException(sqlex);
    }
    catch (Exception ex)
    {
        AQjmsError.throwMsgFormatEx(117, ex.getMessage());
    }
    if (value != null)
    {
      AQjmsError.throwMsgFormatEx(117, null);
    }
    return null;
  }

  Hashtable getPropertiesHashtable()
  {
    return msg_properties;
  }

  /**
	 *  Returns every property name in this message. User defined, system and JMSX 
	 *  property names are returned if they are set for this message. 
   */
  public synchronized Enumeration getPropertyNames() throws JMSException
  {
    // In compliant mode only system properties that currently have a value are listed. Otherwise
    // every known system name is listed, whether set or not.
    Vector props;
    props = new Vector(msg_properties.size() + m_systemProperties.size());
    
    Enumeration e = m_systemProperties.keys();
    while (e.hasMoreElements())
    {
      String s = (String) e.nextElement();
      try 
      {
        if (compliant)
        {
          Object obj = getSystemProperty(s);
          if (obj != null) props.addElement(s);
        }
        else props.addElement(s);
      }
      catch (SQLException sex) 
      {
        AQjmsOracleDebug.traceEx(2, "AQjmsMessage.getPropertyNames", sex);
        AQjmsError.throwEx(122, sex);
      }
    }
    Enumeration ep = msg_properties.keys();
    while (ep.hasMoreElements())
    {
       String s = (String) ep.nextElement(); 
       // System names kept in msg_properties were listed by the loop above.
       if (!m_systemProperties.containsKey(s)) props.addElement(s);
    }
    return props.elements();
  }
  
  /**
   *  Gets the name of the agent originating this message.
   *
   *  If a sender agent was not set for the message, returns null.
   *  @return sender ID as Agent 
   */
  public AQjmsAgent getSenderID() throws JMSException
  {
    return sender_id;
  }

  /**
   *  Returns the value of the short property with the specified name.
   * 
   *  @param name   the name of the Short property
   *
   *  @return       the Short property value with the specified name
   */
  public short getShortProperty(String name) throws JMSException
  {
    Object      value = null;
    AQjmsPropDatum temp = null;
    if (name == null)
    {
      AQjmsError.throwEx(139);
    }
    try
    {
      Class type = (Class) m_systemProperties.get(name);     
      if (type != null)
      {
        value = getSystemProperty(name);
        if (value != null)
        {
          if (type == m_strClass)
            return Short.parseShort((String)value);
        }
      }
      else
      {
        temp = (AQjmsPropDatum) msg_properties.get(name);
        if (temp == null)
          throw new NumberFormatException("getShortProperty() -> null");
        value = temp.getValue();
        switch (temp.getType())
        {
          // Only byte and short widen to short.
          case 21:
          case 22:
            return (short)((oracle.sql.Datum)value).intValue();
          case 27:
            return(short) Short.parseShort((String)value);
          default:
          break;
        }
      }
    }
    catch (SQLException sqlex)
    {
       throw new AQjmsMessageFormatException(sqlex);
    }
    catch (NumberFormatException ex1)
    {
       throw ex1;
    }
    catch (Exception ex)
    {
       AQjmsError.throwMsgFormatEx(117, ex.getMessage());
    }
    if (value != null)
    {
      AQjmsError.throwMsgFormatEx(117, null);
    }
    throw new NullPointerException();
  }
  
  public AQjmsSignature getSignature()
  {
    return m_signature;
  }

  /**
   *  Returns the value of the String property with the specified name.
   *
   *  @param name   the name of the String property
   *
   *  @return       the String property value with the specified name
   */
  public String getStringProperty(String name) throws JMSException
  {
    Object      value = null;
    AQjmsPropDatum temp = null;
    if (name == null)
    {
      AQjmsError.throwEx(139);
    }
    try
    { 
      Class type = (Class) m_systemProperties.get(name);     
      if (type != null)
      {
        value = getSystemProperty(name);
        if (value != null)
        {
          if (type == m_strClass)
            return (String) value;
          else
            return ((oracle.sql.Datum)value).stringValue();
        }
      }
      else
      {
        temp = (AQjmsPropDatum) msg_properties.get(name);
        if (temp != null)
        {
          value = temp.getValue();
          switch (temp.getType())
          {
            // A boolean converts to the text "true" or "false" from its stored number.
            case 20:
            { 
              int i = ((oracle.sql.Datum)value).intValue();
              if (i>0) return "true";
              return "false";
            }
            case 21:
            case 22:
            case 23:
            case 24:
            case 25:
            case 26:
              return ((oracle.sql.Datum)value).stringValue();
            // String-typed values are returned as stored.
            default:
              return (String)value;
          }
        }
      }
    }
    catch (SQLException sqlex)
    {
       throw new AQjmsMessageFormatException(sqlex);
    }
    catch (Exception ex)
    {
      AQjmsError.throwMsgFormatEx(117, ex.getMessage());
    }
    if (value != null)
    {
      AQjmsError.throwMsgFormatEx(117, null);
    }
    return null;
  }

  /**
   * Returns the current value of a known system property, or null when the name is unknown or the
   * value is unset. Most values come from header fields; the JMS_Oracle connection, delivery-mode,
   * header-only and timestamp values are kept in msg_properties. Numeric values are returned as
   * NUMBER datums.
   */
  Object getSystemProperty(String name) throws SQLException
  {
    Object propValue = null;
    try
    {
      // Cannot use m_systemProperties.get(name) == null as that returns
      // null for non-existing as well as properties having null value.
      if (!m_systemProperties.containsKey(name))
        return null;
  
      if (name.equals("JMSXUserID")) 
      {
          propValue = header_ext.getUserid();
      }
      else if (name.equals("JMSXAppID")) 
      {
        propValue = header_ext.getAppid();
      }
      else if (name.equals("JMSXDeliveryCount"))
      {
        // JMSXDeliveryCount is one more than attempts; for example, attempts 2 gives a count of 3.
        propValue = new NUMBER(attempts+1);
      }
      else if (name.equals("JMSXGroupID"))
      {
        propValue = header_ext.getGroupid();
      }
      else if (name.equals("JMSXGroupSeq"))
      {
        // An unset group sequence reads as absent rather than as zero.
        if (header_ext.getGroupseq() == null)
          return null;
        else
        {
          int groupseq = header_ext.getGroupseq().intValue();
          propValue = new NUMBER(groupseq);
        }
      }
      else if (name.equals("JMSXProducerTXID"))
      {
        // Transaction ids are always reported as unset.
        return null;
      }
      else if (name.equals("JMSXConsumerTXID"))
      {
        return null;
      }
      else if (name.equals("JMSXRecvTimestamp"))
      {
        propValue = new NUMBER(recv_time);
      }
      else if (name.equals("JMSXState"))
      {
        propValue = new NUMBER(msg_state);
      }
      else if (name.equals("JMS_OracleExcpQ"))
      {
        propValue = excp_queue;
      }
      else if (name.equals("JMS_OracleDelay"))
      {
        propValue = new NUMBER(msg_delay);
      }
      else if (name.equals("JMS_OracleOriginalMessageID"))
      {
        // The original id is shown as "ID:" followed by the text form of its bytes.
        if (orig_msg_id == null) 
          propValue = null;
        else propValue = "ID:"+RepConversion.
           bArray2String(orig_msg_id);
      }
      else if (name.equals("JMS_OracleHeaderOnly"))
      {
        // Only the presence of this entry matters; the stored value is ignored and "yes" is
        // reported.
        if (msg_properties.get(name) != null) propValue = "yes";
        else propValue = null;
      }
      else if (name.equals("JMS_OracleConnectionID"))
      {
        AQjmsPropDatum prop = (AQjmsPropDatum)msg_properties.get(name);    
        if (prop != null) propValue = prop.getValue();
        else propValue = null;
      }
      else if (name.equals("JMS_OracleDeliveryMode"))
      {
        AQjmsPropDatum prop = (AQjmsPropDatum)msg_properties.get(name);    
        if (prop != null) propValue = prop.getStringValue();
        else propValue = null;
      }
      else if (name.equals("JMS_OracleTimestamp"))
      {
        AQjmsPropDatum prop = (AQjmsPropDatum)msg_properties.get(name);    
        if (prop != null) propValue = prop.getDatumValue();
        else propValue = null;    
      }
      else
      {
        return null;
      }
      return(propValue);
    }
    catch (SQLException sqlex)
    {
      AQjmsOracleDebug.traceEx(3, "AQjmsMessage.getSystemProperty-sqlex", sqlex);
      throw sqlex;
    }
  }
  
  /**
	 *  Returns every property name in this message. The enumeration includes only 
	 *  User defined property names and not system and JMSX property names.
   */
  public synchronized Enumeration getUserPropertyNames() throws JMSException
  {
    Vector props;
    props = new Vector(msg_properties.size());
    Enumeration ep = msg_properties.keys();
    while (ep.hasMoreElements())
    {
       String s = (String) ep.nextElement(); 
       // Entries with a JMSX or JMS_Oracle prefix kept in msg_properties are left out.
       if (!isSystemProperty(s)) props.addElement(s);
    }
    return props.elements();
  }

  private void init(boolean isJmsBody)
  {
    message_id      = new AQjmsMessageID();
    enqueue_time    = 0;
    msg_dest        = null; 
    // Delivery mode 2 is PERSISTENT in javax.jms.DeliveryMode.
    del_mode        = 2;
    corr_id         = ""; // Default correlation id
    redelivered     = false;
    expiration      = 0;
    // Without a session, the global compliance setting is used.
    compliant = (session==null)?AQjmsConstants.IS_COMPLIANT:session.getCompliant();
    // Default priority is 4 only for body-carrying messages in compliant mode, otherwise 1.
    priority        = (!isJmsBody || !compliant)?1:4; 
    msg_properties  = new Hashtable();
    access_mode     = 2;
    // A new message starts with writable properties and a read-write body (access mode 2).
    prop_read_only  = false;
    recv_time       = 0;
    excp_queue      = null;
    msg_delay       = 0;
    orig_msg_id     = null;
    m_signature     = null;
    m_hdrOnly       = false;
    m_isjmsbody     = isJmsBody;
    header_ext        = new AQjmsMessageHeaderExt();
  }

  /**
   * Each system property name is mapped to the Java type it is read as. Only the two group
   * properties may be set through JMS in the settable set; the rest are managed by the provider or
   * through setSystemProperty.
   */
  private static void initSystemPropertyTypeTable()
  {
    m_systemProperties  = new Hashtable();
    m_systemProperties.put("JMSXAppID",m_strClass);
    m_systemProperties.put("JMSXUserID",m_strClass);
    m_systemProperties.put("JMSXRecvTimestamp",m_longClass);
    m_systemProperties.put("JMSXState",m_intClass);
    m_systemProperties.put("JMSXDeliveryCount",m_intClass);
    m_systemProperties.put("JMSXGroupID",m_strClass);
    m_systemProperties.put("JMSXGroupSeq",m_intClass);
    m_systemProperties.put("JMS_OracleExcpQ",m_strClass);
    m_systemProperties.put("JMS_OracleDelay",m_longClass);
    m_systemProperties.put("JMS_OracleOriginalMessageID",m_strClass);
    m_systemProperties.put("JMS_OracleHeaderOnly",m_strClass);
    m_systemProperties.put("JMS_OracleDeliveryMode",m_strClass);
    m_systemProperties.put("JMS_OracleConnectionID",m_strClass);
    m_systemProperties.put("JMS_OracleTimestamp",m_longClass);
    m_settableSystemProperties = new HashSet();
    m_settableSystemProperties.add("JMSXGroupID");
    m_settableSystemProperties.add("JMSXGroupSeq");
  }
  
  /**
   * Caps a table at 1000 entries. The size is checked before put, so replacing an existing key in
   * a full table is also rejected with error 132.
   */
  void insertPropertyIntoTable(Hashtable t, String f, AQjmsPropDatum i)
       throws JMSException
  {
    if (t.size() < 1000)
      t.put(f, i);
    else AQjmsError.throwEx(132);
  }

  boolean isBodyReadOnly()
  {
    if (access_mode == 0)
      return true;
    else
      return false;
  }

  boolean isBodyReadWrite()
  {
    if (access_mode == 2)
      return true;
    else
      return false;
  }

  boolean isBodyWriteOnly()
  {
    if (access_mode == 1)
      return true;
    else
      return false;
  }

  boolean isHeaderOnly()
  {
    return m_hdrOnly;
  }

  boolean isJMSBody()
  {
    return m_isjmsbody;
  }

  boolean isPropReadOnly()
  {
    return prop_read_only;
  }
  static  boolean isSettableSystemProperty(String propName)
  {
    if (!m_settableSystemProperties.contains(propName))
        return false;
    return true;
  }
  /**
   * Decided by prefix alone, so names absent from the type table still count as system names.
   */
  static boolean isSystemProperty(String propName)
  {
    if (propName != null &&
        (propName.startsWith("JMSX") || propName.startsWith("JMS_Oracle")))
      return true;
    return false;
  }
  protected void populateMessageContainer(oracle.jdbc.OracleConnection conn,
      boolean isPublish) throws JMSException, SQLException 
  {
    // Nothing to be done here.
  }
  /**
   * Logs each property and raises error 122 on a type other than 100 or 200.
   */
  static void printPropertyList(AQjmsProperty[] propList)
    throws JMSException
  {
    int                 i;

    AQjmsOracleDebug.println("[PropertyList]");
    try {
      int propCnt = propList.length;
      for (i = 0; i < propCnt; i++)
	    {
	      propList[i].getName();
	      Integer Type = propList[i].getType();
        AQjmsOracleDebug.print("Prop:"+i+"  Type: "+Type);
        if (Type.intValue() == 100)
        {
          AQjmsOracleDebug.println("  StrVal: "+propList[i].getStrValue());
        }
        else if (Type.intValue() == 200)
        {
          AQjmsOracleDebug.println("  NumVal: "+propList[i].getNumValue());
        }
        else
        {
          AQjmsOracleDebug.println("Internal error - invalid datum value");
          AQjmsError.throwEx(122);
        }
        propList[i].getJavaType().intValue();
      }
	  }
	  catch (SQLException sqlex)
	  {
      AQjmsOracleDebug.traceEx(3, 
        "AQjmsMessage.convertPropertyListToHashtable", sqlex);
      throw new AQjmsException(sqlex);
	  }
  }  
  public void printSystemProperties()
  {
    AQjmsOracleDebug.trace(5, "printSystemProperties", "SYSTEM PROPERTIES");

    try {

    if (propertyExists("JMSXAppID"))
              AQjmsOracleDebug.trace(5, "  JMSXAppID: ",
                                            getStringProperty("JMSXAppID"));
    if (propertyExists("JMSXUserID"))
              AQjmsOracleDebug.trace(5, "  JMSXUserID: ",
                                            getStringProperty("JMSXUserID"));
    if (propertyExists("JMSXRecvTimestamp"))
              AQjmsOracleDebug.trace(5, "",
              "  JMSXRecvTimestamp: "+getLongProperty("JMSXRecvTimestamp"));
    if (propertyExists("JMSXState"))
              AQjmsOracleDebug.trace(5, "",
                    "  JMSXState: "+getIntProperty("JMSXState"));
    if (propertyExists("JMSXDeliveryCount"))
              AQjmsOracleDebug.trace(5, "",
                    "  JMSXDeliveryCount: "+getIntProperty("JMSXDeliveryCount"));
    if (propertyExists("JMSXGroupID"))
              AQjmsOracleDebug.trace(5, "  JMSXGroupID: ",
                    getStringProperty("JMSXGroupID"));
    if (propertyExists("JMSXGroupSeq"))
              AQjmsOracleDebug.trace(5, "  JMSXGroupSeq: ",
                                            getStringProperty("JMSXGroupSeq"));
    if (propertyExists("JMS_OracleExcpQ"))
              AQjmsOracleDebug.trace(5, "  JMS_OracleExcpQ: ",
                 getStringProperty("JMS_OracleExcpQ"));
    if (propertyExists("JMS_OracleDelay"))
              AQjmsOracleDebug.trace(5, "",
        "  JMS_OracleDelay: "+getLongProperty("JMS_OracleDelay"));
    if (propertyExists("JMS_OracleOriginalMessageID"))
              AQjmsOracleDebug.trace(5, "  JMS_OracleOriginalMessageID: ",
                              getStringProperty("JMS_OracleOriginalMessageID"));
    if (propertyExists("JMS_OracleDeliveryMode"))
              AQjmsOracleDebug.trace(5, "  JMS_OracleDeliveryMode: ",
                              getStringProperty("JMS_OracleDeliveryMode"));
    if (propertyExists("JMS_OracleConnectionID"))
              AQjmsOracleDebug.trace(5, "  JMS_OracleConnectionID: ",
                              getStringProperty("JMS_OracleConnectionID"));
    if (propertyExists("JMS_OracleTimestamp"))
              AQjmsOracleDebug.trace(5, "",
                  "  JMS_OracleTimestamp: "+getLongProperty("JMS_OracleTimestamp"));
    }
    catch (JMSException jex) {
              AQjmsOracleDebug.trace(5, "PrintSystemPropertied", "Caught JMSException "+jex);
    }
  }

  /**
   * Exceptions while reading a system property are swallowed, and that property then reads as
   * absent.
   */
  public boolean propertyExists(String propName) throws JMSException
  {
    boolean result = false;
    Object obj;

    if (m_systemProperties.containsKey(propName))
    {
      try {
        obj = (Object) getSystemProperty(propName);
        if (obj != null) result = true;
      } catch (Exception ex){}
    }
    else
      result = msg_properties.containsKey(propName);
    return result;
  }
  /**
   * Writes the destination as lines of key=value in Properties format. The keys must match those
   * read back by deserializeDest. Queues use type 10 and topics use type 20.
   */
  private static String serializeDest(AQjmsDestination dest) throws JMSException
  {
    StringWriter sw = new StringWriter();
    try
    {
      int type = (dest.isQueue()?10:20);
      sw.write("type="+type+"\n");    
      String queue_owner = (dest.isQueue()?dest.getQueueOwner():dest.getTopicOwner());
      sw.write("owner="+queue_owner+"\n");    
      String queue_name = (dest.isQueue()?dest.getQueueName():dest.getTopicName());
      sw.write("name="+queue_name+"\n");    
      sw.write("table="+dest.getQueueTableName()+"\n");    
      sw.write("pload_type="+dest.getPloadType()+"\n");    
      sw.write("adt_type="+dest.getAdtType()+"\n");
      if (dest.isSecure()) sw.write("secure=true\n");
      else sw.write("secure=false\n");
      AQQueueProperty prop = dest.getProperty();
      sw.write("property.queue_type="+prop.getQueueType()+"\n");
      sw.write("property.max_retries="+prop.getMaxRetries()+"\n");
      sw.write("property.retry_interval="+prop.getRetryInterval()+"\n");
      sw.write("property.retention_time="+prop.getRetentionTime()+"\n");
      sw.write("property.comment="+prop.getComment()+"\n");
      sw.flush();
    }
    catch(Exception ex) {
      AQjmsError.throwEx(147);
    }
    return sw.toString();
  }
  /**
   * Access modes: 0 read-only, 1 write-only, 2 read-write. Any other value raises error 152.
   */
  void setAccessMode(int mode) throws JMSException
  {
    if (mode != 0 &&
        mode != 1 &&
        mode != 2)
      AQjmsError.throwEx(152);
    else
      this.access_mode = mode;
  }

  void setAttempts(int attempts) throws JMSException
  {
    this.attempts = attempts;
  }

  /**
   *  Sets a boolean property value with the specified name into the message.
   *
   *  @param     name             name of the boolean property
   *  @param     value		      boolean property value to set in the message.
   */
  public void setBooleanProperty(String name, boolean value) throws JMSException
  {
    NUMBER num = null;

    if (isPropReadOnly())
    {
      AQjmsError.throwMsgNotWriteableEx(163);
    }
    checkPropertyName(name);
    try
    {
      num = new NUMBER(value);

      // Names with a system prefix never go into msg_properties directly; they are routed so that
      // type and writability rules apply.
      if (isSystemProperty(name))
        setSystemProperty(name, num);
      else
      {
        // User property type codes used throughout this class: 20 boolean, 21 byte, 22 short, 23
        // int, 24 long, 25 float, 26 double, 27 String. The getters switch on these same codes, so
        // the numbers must stay in step.
        AQjmsPropDatum temp = new AQjmsPropDatum(20, num);
        insertPropertyIntoTable(msg_properties, name, temp);
      }
    }
    catch (SQLException sqlex)
    {
      AQjmsError.throwEx(119, sqlex);
    }
  }
  /**
   * Sets a byte property value with the specified name into the message. 
   *
   * @param name   the name of the byte property
	 */
  public void setByteProperty(String name, byte value) throws JMSException
  {
    NUMBER num = null;

    if (isPropReadOnly())
    {
      AQjmsError.throwMsgNotWriteableEx(163);
    }
    checkPropertyName(name);
    try
    {
      num = new NUMBER(value);

      if (isSystemProperty(name))
        setSystemProperty(name, num);
      else
      {
        AQjmsPropDatum temp = new AQjmsPropDatum(21, num);
        insertPropertyIntoTable(msg_properties, name, temp);
      }
    }
    catch (SQLException sqlex)
    {
      AQjmsError.throwEx(119, sqlex);
    }
  }

  void setDelay(int delay)
  {
    msg_delay = delay;
  }

  /**
   *  Sets a double property value with the specified name into the message. 
   */
  public void setDoubleProperty(String name, double value) throws JMSException
  {
    NUMBER num = null;

    if (isPropReadOnly())
    {
      AQjmsError.throwMsgNotWriteableEx(163);
    }
    checkPropertyName(name);
    try
    {
      num = new NUMBER(value);

      if (isSystemProperty(name))
        setSystemProperty(name, num);
      else
      {
        AQjmsPropDatum temp = new AQjmsPropDatum(26, num);
        insertPropertyIntoTable(msg_properties, name, temp);
      }
    }
    catch (SQLException sqlex)
    {
      AQjmsError.throwEx(119, sqlex);
    }
  }

  void setEnqueueTime(long enq_time)
  {
    enqueue_time = enq_time;
  }

  void setExceptionQueue(String name)
  {
    excp_queue = name;
  }
  
  /**
   *  Sets a float property value with the specified name into the message.
   *
   *  @exception    jms.MessageNotWriteableException message in read only mode.
   */
  public void setFloatProperty(String name, float value) throws JMSException
  {
    NUMBER num = null;

    if (isPropReadOnly())
    {
      AQjmsError.throwMsgNotWriteableEx(163);
    }
    checkPropertyName(name);
    try
    {
      num = new NUMBER(value);

      if (isSystemProperty(name))
        setSystemProperty(name, num);
      else
      {
        AQjmsPropDatum temp = new AQjmsPropDatum(25, num);
        insertPropertyIntoTable(msg_properties, name, temp);
      }
    }
    catch (SQLException sqlex)
    {
      AQjmsError.throwEx(119, sqlex);
    }
  }

  void setHeaderOnly()
  {
    m_hdrOnly = true;
  }

  /**
   *  Sets an int property value with the specified name into the message.
   *
   *  @param     name             name of the int property
   *  @param     value		         int property value to set in the message
   */
  public void setIntProperty(String name, int value) throws JMSException
  {
    NUMBER num = null;

    if (isPropReadOnly())
    {
      AQjmsError.throwMsgNotWriteableEx(163);
    }
    checkPropertyName(name);
    try
    {
      num = new NUMBER(value);

      if (isSystemProperty(name))
        setSystemProperty(name, num);
      else
      {
        AQjmsOracleDebug.println("setIntProperty: Property: "+name+" Value:  "+value);
        AQjmsPropDatum temp = new AQjmsPropDatum(23, num);
        insertPropertyIntoTable(msg_properties, name, temp);
      }
    }
    catch (SQLException sqlex)
    {
      AQjmsError.throwEx(119, sqlex);
    }
  }

  /**
   *  Sets the correlation ID for the message. 
   *
   *  @param     corrID     message correl ID as String
   *
   */
  public void setJMSCorrelationID(String corrID) throws JMSException
  {
    corr_id = corrID;
  }

  /**
   *  Sets the correlation ID as an array of bytes for the message.
   *
   *  @param    corrID     message correl ID as a byte array
   *
   */
  public void setJMSCorrelationIDAsBytes(byte[] corrID) throws JMSException
  {
    // A null array clears the id to null, not to the empty default.
    if (corrID == null)
      corr_id = null;
    else
      corr_id = new String(corrID);
  }

  /**
   *  Set the DeliveryMode value for this message.
   *
   *  @param     delivery_mode      assign the delivery mode value to this message.
   *
   *  @see jms.DeliveryMode
   *
   */
  public void setJMSDeliveryMode(int delivery_mode)
    throws JMSException
  {
    // Only 1 (NON_PERSISTENT) and 2 (PERSISTENT) are accepted; anything else raises error 101 with
    // the value.
    if (delivery_mode != 2 &&
      delivery_mode != 1)
    {
      AQjmsError.throwEx(101, Integer.toString(delivery_mode));
    }
    del_mode = delivery_mode; 
  }

  /**
   *  Set the destination for this message.
   *
   *  @param     dest    set the destination for this message
   */
  public void setJMSDestination(Destination dest)
    throws JMSException
  {
    msg_dest = dest;
  }

  /**
   *  Set the message's expiration value.
   *
   *  @param     expire     expiration time of the message
   */
  public void setJMSExpiration(long expire)
    throws JMSException
  {
    expiration = expire;
  }

  /** 
   *  Set the message ID.
   *
   *  @param     msgID   message ID to be set in the message
   *
   */
  public void setJMSMessageID(String msgID)
    throws JMSException
  {
    message_id.setJMSMessageID(msgID);
  }

  /**
   *  Set the message ID as an array of bytes.
   */
  void setJMSMessageID(byte[] msgID) throws JMSException
  {
    message_id.setJMSMessageID(msgID);
  }

  /**
   *  Set the message priority level.
   *
   *  @param   priority    Priority value to set.
   */
  public void setJMSPriority(int priority)
    throws JMSException
  {
    this.priority = priority; 
  }

  /**
   *  Set the redelivered state of the message.
   *
   *  @param     redelivered      true if this message is being redelivered.
   */
  public void setJMSRedelivered(boolean redelivered)
    throws JMSException
  {
    this.redelivered = redelivered;
  }

  /**
   *  Set the destination to which replies should be sent. 
   *
   *  @param     reply_to           The destination for replies.
   */
  public void setJMSReplyTo(Destination reply_to)
    throws JMSException
  {
    try
    {
      // The name JMSReplyTo is reserved to mark an agent that carries a serialized destination, so
      // a caller-supplied agent may not use it.
      if (reply_to instanceof AQjmsAgent)
      {
        // Check to see if the name is "JMSReplyTo"
        String name = ((AQjmsAgent)reply_to).getName();
        if (name != null && name.equalsIgnoreCase(JMS_REPLY_TO))
        {
          AQjmsError.throwEx(147);
        }
        header_ext.setReplyto((AQjmsAgent)reply_to);
      }
      else if (reply_to == null)
        header_ext.setReplyto(null);
      else if (reply_to instanceof AQjmsDestination) {
          // store the destination serialized in an agent named JMSReplyTo
          header_ext.setReplyto(
              new AQjmsAgent(JMS_REPLY_TO, serializeDest((AQjmsDestination)reply_to)));
      }
      else {
        // Any other Destination type raises error 147.
        AQjmsError.throwEx(147);
      }
      
    }
    catch (SQLException e)
    {
      throw new AQjmsException(e);
    }
  }
  
  /**
   *  Set the message timestamp. 
   *
   *  @param     timestamp      timestamp that is set for the message.
   */
  public void setJMSTimestamp(long timestamp)
    throws JMSException
  {
    // The timestamp is kept in the JMS_OracleTimestamp property
      setLongProperty2("JMS_OracleTimestamp", timestamp);
    AQjmsOracleDebug.println("setJMSTimestamp. timestamp: " +timestamp);
  }
  
  
  /**
   *  Set the message type identifier. 
   *
   *  @param     type    Type of message
   */
  public void setJMSType(String type)
    throws JMSException
  {
    try
    {
      header_ext.setType(type);
    }
    catch (SQLException e)
    {
      throw new AQjmsException(e);
    }
  }
  
/**
	 *  Sets a long value in a property with a specified name. The property
	 *  must be a standard or user defined property.
	 */
  public void setLongProperty(String name, long value)
    throws JMSException
  {
    if (isPropReadOnly())
    {
      AQjmsError.throwMsgNotWriteableEx(163);
    }
    setLongProperty2(name, value);
  }
    
  /**
   * Shared by setLongProperty and setJMSTimestamp. It does not check whether the properties are
   * read-only; callers that need that check must do it first.
   */
  void setLongProperty2(String name, long value)
    throws JMSException
  {
    NUMBER num = null;

    checkPropertyName(name);
    try
    {
      num = new NUMBER(value);
 
      if (isSystemProperty(name))
        setSystemProperty(name, num);
      else
      {
        AQjmsPropDatum temp = new AQjmsPropDatum(24, num);
        insertPropertyIntoTable(msg_properties, name, temp);
      }
    }
    catch (SQLException sqlex)
    {
      AQjmsError.throwEx(119, sqlex);
    }
  }
  /**
   * States 0 to 3 match READY, WAITING, PROCESSED and EXPIRED in getMsgStateAsString.
   */
  void setMessageState(int state) throws JMSException
  {
    if (state != 0 &&
        state != 1 &&
        state != 2 &&
        state != 3)
    { 
      AQjmsOracleDebug.trace(1,
                             "AQjmsMessage.setMessageState",
                             "Internal error - invalid message state, msg_state: "+state);
      AQjmsError.throwEx(122);
    }
    else
      this.msg_state = state;
  }

  /**
   *  Sets an Java object property value with the specified name into the
   *  message.
   *
   *  The object must be a Boolean, Byte, Short, Integer, Long, Float,
   *  Double or String.
   *
   *  @param     name             name of the Java object property to set
   *  @param     value            Java object property value to set in the message.
   *
   *  @exception jms.MessageFormatException Java Object type is not valid.
   */
  public void setObjectProperty(String name, Object value)
    throws JMSException 
  {
    if (isPropReadOnly())
    {
      AQjmsError.throwMsgNotWriteableEx(163);
    }
    checkPropertyName(name);
    // Null is rejected with a format error, since no type code can be chosen for it.
    if (value == null)
    {
      AQjmsError.throwMsgFormatEx(119, null);
    }

    if (value instanceof Boolean)
    {
      setBooleanProperty(name, ((Boolean)value).booleanValue());
    }
    else if (value instanceof Byte)
    {
      setByteProperty(name, ((Byte)value).byteValue());
    }
    else if (value instanceof Short)
    {
      setShortProperty(name, ((Short)value).shortValue());
    }
    else if (value instanceof Integer)
    {
      setIntProperty(name, ((Integer)value).intValue());
    }
    else if (value instanceof Long)
    {
      // Goes through setLongProperty, not setLongProperty2, so the read-only check applies here as
      // well.
      setLongProperty(name, ((Long)value).longValue());
    }
    else if (value instanceof Float)
    {
      setFloatProperty(name, ((Float)value).floatValue());
    }
    else if (value instanceof Double)
    {
      setDoubleProperty(name, ((Double)value).doubleValue());
    }
    else if (value instanceof String)
    {
      setStringProperty(name, (String)value);
    }
    else
    {
       AQjmsError.throwMsgFormatEx(119, null);
    }
  }
  
  void setOriginalMessageId(byte[] id) throws JMSException
  {
    orig_msg_id = id;
  }
  
  void setPropReadOnly(boolean flag)
  {
    prop_read_only = flag;
  }
  
  void setPropertiesHashtable(Hashtable table)
  {
    msg_properties = table;
  }
  
  void setReceiveTime(long r)
  {
    recv_time = r;
  }

  /**
   *  Sets the name of the agent originating this message.
   *
   *  @param     agent        AQAgent of the agent sending this message
   */
  public void setSenderID(AQjmsAgent agent)
     throws JMSException
  {
    sender_id = agent;
  }

/**
   *  Sets a short property value with the specified name int the message.
   *
   *  @param     name             name of the short property
   *  @param     value			  short property value to set in the message.
   *
   *  @exception jms.MessageNotWriteableException message in read only mode.
   */
  public void setShortProperty(String name, short value) throws JMSException
  {
    NUMBER num = null;

    if (isPropReadOnly())
    {
      AQjmsError.throwMsgNotWriteableEx(163);
    }
    checkPropertyName(name);
    try
    {
      num = new NUMBER(value);

      if (isSystemProperty(name))
        setSystemProperty(name, num);
      else
      {
        AQjmsPropDatum temp = new AQjmsPropDatum(22, num);
        insertPropertyIntoTable(msg_properties, name, temp);
      }
    }
    catch (SQLException sqlex)
    {
      AQjmsError.throwEx(119, sqlex);
    }
  }
  
  public void setSignature(AQjmsSignature signature)
  {
    m_signature = signature;
  }

  /**
   *  Sets a String property value with the specified name into the message. 
   *
   *  @param     name             name of the String property
   *  @param     value		  	  String property value to set in the message.
   *
   */
  public void setStringProperty(String name, String value) throws JMSException
  {
    if (isPropReadOnly())
    {
      AQjmsError.throwMsgNotWriteableEx(163);
    }
    setStringProperty2(name, value);
  }

  /**
   * Like setLongProperty2, this skips the read-only check, so it is reserved for callers that set
   * values on messages whose properties may already be read-only.
   */
  void setStringProperty2(String name, String value) throws JMSException
  {
    checkPropertyName(name);
    checkPropertyValue(name, value);
    try
    {
  
      if (isSystemProperty(name))
        setSystemProperty(name, value);
      else
      {
        AQjmsPropDatum temp = new AQjmsPropDatum(27, value);
        insertPropertyIntoTable(msg_properties, name, temp);
      }
    }
    catch (SQLException sqlex)
    {
      AQjmsError.throwEx(119, sqlex);
    }
  }
    
  /**
   * Writes a system property. Names the provider owns (user id, delivery count, receive time,
   * state, original message id and the transaction ids) raise error 110. A value of the wrong Java
   * type raises error 153, and a name with a JMSX or JMS_Oracle prefix that is not in the table
   * raises error 140. Because of this, setters cannot create arbitrary names with those prefixes.
   */
  void setSystemProperty(String name, Object value)
      throws JMSException, SQLException
  {
    try
    {
      if (m_systemProperties.containsKey(name))
      {
        if (name.equals("JMSXUserID")) 
        {
          AQjmsError.throwEx(110, name);
        }
        else if (name.equals("JMSXAppID")) 
        {
          if (value instanceof String)
            header_ext.setAppid((String)value);
          else 
            AQjmsError.throwEx(153);
        }
        else if (name.equals("JMSXDeliveryCount"))
        {
          AQjmsError.throwEx(110, name);
        }
        else if (name.equals("JMSXGroupID"))
        {
          if (value instanceof String)
            header_ext.setGroupid((String)value);
          else 
            AQjmsError.throwEx(153);
        }
        else if (name.equals("JMSXGroupSeq"))
        {
          // The group sequence arrives as a NUMBER from the numeric setters and is kept as an
          // Integer in the header.
          if (value instanceof NUMBER)
            header_ext.
              setGroupseq(new Integer(((oracle.sql.Datum)value).intValue()));
          else 
            AQjmsError.throwEx(153);
        }
        else if (name.equals("JMSXProducerTXID"))
        {
          AQjmsError.throwEx(110);
        }
        else if (name.equals("JMSXConsumerTXID"))
        {
          AQjmsError.throwEx(110);
        }
        else if (name.equals("JMSXRecvTimestamp"))
        {
          AQjmsError.throwEx(110, name);
        }
        else if (name.equals("JMSXState"))
        {
          AQjmsError.throwEx(110, name);
        }
        else if (name.equals("JMS_OracleExcpQ"))
        {
          if (value instanceof String)
            excp_queue = (String) value;
          else 
            AQjmsError.throwEx(153);
        }
        else if (name.equals("JMS_OracleDelay"))
        {
          if (value instanceof NUMBER)
            msg_delay = ((oracle.sql.Datum)value).intValue();
          else 
            AQjmsError.throwEx(153);
        }
        else if (name.equals("JMS_OracleOriginalMessageID"))
        {
          AQjmsError.throwEx(110, name);
        }
        else if (name.equals("JMS_OracleHeaderOnly"))
        {
          // The given value is ignored; setting this property always stores "yes".
          AQjmsPropDatum temp= new AQjmsPropDatum(27,"yes");
          insertPropertyIntoTable(msg_properties, name, temp);
        }
        else if (name.equals("JMS_OracleDeliveryMode"))
        {
          if (!(value instanceof String))
            AQjmsError.throwEx(153);
          AQjmsPropDatum temp= new AQjmsPropDatum(27,(String)value);
          insertPropertyIntoTable(msg_properties, name, temp);
        }
        else if (name.equals("JMS_OracleConnectionID"))
        {
          if (value instanceof String)
          {
            AQjmsPropDatum temp= new AQjmsPropDatum(27,(String)value);
            insertPropertyIntoTable(msg_properties, name, temp);
          }
          else
            AQjmsError.throwEx(153);
        }
        else if (name.equals("JMS_OracleTimestamp"))
        {
          if (value instanceof NUMBER)
          {
            // Stored as a long-typed user entry so that getLongProperty and getObjectProperty can
            // read it back as a long.
            AQjmsPropDatum temp= new AQjmsPropDatum(24,(NUMBER)value);
            insertPropertyIntoTable(msg_properties, name, temp);
          }
          else
            AQjmsError.throwEx(153);
        }
        else
          AQjmsError.throwEx(140);
      }
      else
        AQjmsError.throwEx(140);
    }
    catch (SQLException sqlex)
    {
      AQjmsOracleDebug.traceEx(3, "AQjmsMessage.setSystemProperty-sqlex", sqlex);
      throw sqlex;
    }
  }
  
  /**
   * Maps an AQ priority onto the JMS scale by subtraction; for example, AQ 1 gives JMS 8 and AQ 9
   * gives JMS 0. Values outside 0 to 9 are not clamped.
   */
  public static int toJMSPriority(int AQpriority)
  {
    return 9 - AQpriority;
  }

  protected void write_lob(Connection conn, String sql,
      byte[] buffer, boolean flush, boolean update) throws JMSException
  {
    // Nothing to be done here.
  }
}
