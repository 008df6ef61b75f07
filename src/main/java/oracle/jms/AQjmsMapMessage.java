package oracle.jms;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.ObjectStreamClass;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Arrays;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Map;
import java.util.Set;

import javax.jms.JMSException;
import javax.jms.MapMessage;

import oracle.jdbc.OracleCallableStatement;
import oracle.jdbc.OracleConnection;
import oracle.jdbc.OracleResultSet;
import oracle.sql.BLOB;
import oracle.sql.ORAData;
import oracle.sql.ORADataFactory;

/**
 * An <code>AQjmsMapMessage</code> object is used to send a set
 * of name-value pairs. The entry order is arbitrary.
 * */


public class AQjmsMapMessage extends AQjmsMessage  implements MapMessage
{

  // a field private to the class
  private HashMap mapItemHash;

  // classes that may appear in a serialized map message body
  private static final Set MAP_BODY_CLASSES = new HashSet(Arrays.asList(new String[] {
    "java.util.HashMap", "java.util.Hashtable", "java.lang.String",
    "java.lang.Number", "java.lang.Integer", "java.lang.Long",
    "java.lang.Float", "java.lang.Double", "java.lang.Short",
    "java.lang.Byte", "java.lang.Character", "java.lang.Boolean", "[B"
  }));

  // field for container Object
  AQjmsMapMessage_C map_msg_cont;

  // field for container Object
  AQjmsGenMessage_C gen_msg_cont;

  //temp field
  BLOB bytes_lob = null;

  /**
   * Constructs a new AQjmsMapMessage object. For use by the AQjms
   * providers only.
   */

  public AQjmsMapMessage() throws JMSException 
  {
    // Each constructor creates both a map container and a generic container, because the body can
    // be sent as either payload type.
    super(true);
    try
    {
      map_msg_cont = new AQjmsMapMessage_C();
      map_msg_cont.setHeader(super.header_ext);
      gen_msg_cont = new AQjmsGenMessage_C();
      gen_msg_cont.setHeader(super.header_ext);

      mapItemHash = new HashMap();
      // put message in WRITE_ONLY mode
      super.access_mode = 2;
    }
    catch(SQLException sqlexc)
    {
      throw new AQjmsException(sqlexc);
    }
  }


  /** 
    * This constructor is only used internally to transform a received JMS message
    * into a MapMessage
    *
    *@param org_msg the message whose payload is overridden
    */

  // Constructor
  AQjmsMapMessage(AQjmsMessage org_msg) throws JMSException 
  {
    // This copies header and properties from org_msg, but the body starts as an empty map, and no
    // access mode is set here.
    super(org_msg);

    try
    {
      map_msg_cont = new AQjmsMapMessage_C();
      map_msg_cont.setHeader(super.header_ext);
      gen_msg_cont = new AQjmsGenMessage_C();
      gen_msg_cont.setHeader(super.header_ext);

      mapItemHash = new HashMap();
    }
    catch(SQLException sqlexc)
    {
      throw new AQjmsException(sqlexc);
    }
  }

  /**
   * Constructs a new AQjmsMapMessage object for use by the AQjms client.
   */

  // Constructor
  AQjmsMapMessage(AQjmsSession session) throws JMSException 
  {
    super(session, true);

    try
    {
      map_msg_cont = new AQjmsMapMessage_C();
      map_msg_cont.setHeader(super.header_ext);
      gen_msg_cont = new AQjmsGenMessage_C();
      gen_msg_cont.setHeader(super.header_ext);

      mapItemHash = new HashMap();
      // put message in WRITE_ONLY mode
      super.access_mode = 2;
    }
    catch(SQLException sqlexc)
    {
      throw new AQjmsException(sqlexc);
    }
  }

    /**
     * This constructor builds a map message from a received generic
     * message container.
     * @param session a AQjms session
     * @param map_cont the generic message container
     */
  AQjmsMapMessage(AQjmsSession session, AQjmsGenMessage_C map_cont)
          throws JMSException 
  {
    super(session, true);

    try
    {
      map_msg_cont = new AQjmsMapMessage_C();

      // set map message container
      map_msg_cont.setHeader(map_cont.getHeader());
      map_msg_cont.setBytesLen(map_cont.getBytesLen());
      map_msg_cont.setBytesRaw(map_cont.getBytesRaw());
      map_msg_cont.setBytesLob(map_cont.getBytesLob());

      // set message header
      super.header_ext = map_cont.getHeader();
      // The received generic container is kept as is, so getGenMessageCont returns it unchanged.
      this.gen_msg_cont = map_cont;

      // read map message body from the read container
      mapItemHash = readMapMessageContainer();

      // put message in READ_ONLY mode
      super.access_mode = 0;
    }
    catch(SQLException sqlexc)
    {
      throw new AQjmsException(sqlexc);
    }
  }

  /**
   * This constructor is for use by consumer/browser of 
   * AQ_JMS_MAP_MESSAGE payloads
   *
   * @param session
   * @param map_cont the map message container
   */
  AQjmsMapMessage(AQjmsSession session, AQjmsMapMessage_C map_cont)
          throws JMSException 
  {
    super(session, true);

    try
    {
      this.map_msg_cont = map_cont;

      // set message header from map message container
      super.header_ext = map_cont.getHeader();

      // temp generic message container
      gen_msg_cont = new AQjmsGenMessage_C();
      // A generic container mirroring the received map container is built so the message can also
      // be handed on as a generic payload.
      gen_msg_cont.setHeader(map_cont.getHeader());
      gen_msg_cont.setBytesLen(map_cont.getBytesLen());
      gen_msg_cont.setBytesRaw(map_cont.getBytesRaw());
      gen_msg_cont.setBytesLob(map_cont.getBytesLob());

      // read map message body from the read container
      mapItemHash = readMapMessageContainer();

      // put message in READ_ONLY mode
      super.access_mode = 0;
    }
    catch(SQLException sqlexc)
    {
      throw new AQjmsException(sqlexc);
    }
  }


    /**
     * This constructor builds a map message from the serialized
     * map body.
     * @param session
     * @param bytes
     */
    AQjmsMapMessage(AQjmsSession session, byte[] bytes) throws JMSException 
    {
      super(session, true);

      // read map message body from the serialized bytes
      mapItemHash = convertByteArrayToHashMap(bytes);

      // put message in READ_ONLY mode
      super.access_mode = 0;
    }


  //     purpose: internal check of invalid or illegal Map name values
  //     arguments:
  //     name  - the name of the Map to be set
  // ----------------------------------------------------------------

  private void checkMapName(String name)
  {
    // Names must be non-null and non-empty; every setter calls this before storing a value.
    if (name == null || name.equals(""))
    {
      throw new IllegalArgumentException("Illegal attempt to set null or empty name in MapMessage.");
    }
  }

  /**
  * Clears out the message body. The header fields and properties are
  * not cleared.  This method puts the message in WRITE_ONLY mode.
  * @exception JMSException if JMS fails due to an internal error.
  */

  public void clearBody() throws JMSException 
  {
    mapItemHash.clear();
    // Mode 2 makes the body writable again; properties are also made writable.
    setAccessMode(2);
    setPropReadOnly(false);

    // close container, temp LOB is freed
    closeContainer();
  }

  /**
   * This clears out the property values associated with the message
   * 
   * @exception JMSException if JMS fails due to an internal error.
   */  
  public void clearProperties() throws JMSException 
  {
    super.clearProperties();

    try
    {
      // map_msg_cont is null for messages built from a byte array, so this header refresh is
      // skipped for them.
      if(map_msg_cont != null)
      {
        map_msg_cont.setHeader(super.header_ext);
      }
    }
    catch(SQLException sqlexc)
    {
      throw new AQjmsException(sqlexc);
    }
  }

  /**
     * Closes map message container, frees the temp bytes_lob
     */
    protected void closeContainer()
    {
      if(bytes_lob != null)
      {
        // A failure to free the LOB is only traced, not thrown, so clearBody still completes.
        try { bytes_lob.freeTemporary(); }
        catch(SQLException sqlexc)
        {
          AQjmsOracleDebug.traceEx(1, "AQjmsBytesMessage.closeContainer (LOB Leak!!)", sqlexc);
        }
      }

      // The field is reset even if freeing failed, so a later call will not try to free the same
      // LOB again.
      bytes_lob = null;
    }

    /**
     * Converts an input byte array to a map represented by a hashmap object
     * and returns the hashmap.
     */
    static HashMap convertByteArrayToHashMap(byte[] bytes) throws JMSException
    {
      AQjmsOracleDebug.trace(4, "AQjmsMapMessage.convertByteArrayToHashMap", "entry");
      // The hashmap to be returned to the caller
      HashMap mapItemHash_return = null;
      try
      {
        ByteArrayInputStream byteInputStream = new ByteArrayInputStream(bytes);
        ObjectInputStream oistream = new ObjectInputStream(byteInputStream)
        {
          protected Class resolveClass(ObjectStreamClass desc)
            throws IOException, ClassNotFoundException
          {
            // Only class names in MAP_BODY_CLASSES are resolved, so a stream naming any other
            // class fails with InvalidClassException before that class is loaded or instantiated;
            // a value type added to setObject must also be added to that set, or the message can
            // be written but not read back.
            if (!MAP_BODY_CLASSES.contains(desc.getName()))
            {
              throw new InvalidClassException(desc.getName(),
                                              "class not permitted in MapMessage body");
            }
            return super.resolveClass(desc);
          }

          // Proxy classes are rejected outright, since they carry no class name that could be
          // checked against MAP_BODY_CLASSES.
          protected Class resolveProxyClass(String[] interfaces)
            throws IOException, ClassNotFoundException
          {
            throw new InvalidClassException("proxy class not permitted in MapMessage body");
          }
        };
        Object obj = oistream.readObject();
        
	// A body may arrive serialized as a Hashtable rather than a HashMap; both are in the permitted
	// set, and a Hashtable is copied into a new HashMap so callers always receive a HashMap.
	if(obj instanceof Hashtable)
	{
	  // a body serialized as a Hashtable is copied into a HashMap
          mapItemHash_return = new HashMap((Hashtable)obj);
        }
	else
	{
	  // byte array contained an object of type HashMap
          mapItemHash_return = (HashMap)obj;
        }
      }
      catch (java.lang.ClassNotFoundException e)
      {
        AQjmsOracleDebug.traceEx(3, "AQjmsMapMessage.convertByteArrayToHashMap CNF", e);
        // throwEx always throws, so the return null after it is never reached; it only satisfies
        // the compiler.
        AQjmsError.throwEx(109, e.getMessage());

        return null;
      }
      catch (java.io.InvalidClassException e1)
      {
        AQjmsOracleDebug.traceEx(3, "AQjmsMapMessage.convertByteArrayToHashMap ICE", e1);
        AQjmsError.throwEx(156, e1.getMessage());

        return null;
      }
      catch (IOException e4)
      {
        AQjmsOracleDebug.traceEx(3, "AQjmsMapMessage.convertByteArrayToHashMap IO", e4);
        AQjmsError.throwEx(157, e4.getMessage());

        return null;
      }
      
      // return message body as hashmap
      AQjmsOracleDebug.trace(4, "AQjmsMapMessage.convertByteArrayToHashMap", "exit");
      return mapItemHash_return;
    }


  /**
   * Converts an input hashMap represented map to a byte array
   * and returns the byte array.
   */
  static byte[] convertHashMapToByteArray(HashMap hasMap)
         throws JMSException
  {
    AQjmsOracleDebug.trace(4, "AQjmsMapMessage.convertHashMapToByteArray", "entry");
    try
    {
      ByteArrayOutputStream bytearrayoutstream = new ByteArrayOutputStream();
      ObjectOutputStream objectoutstream = new ObjectOutputStream(bytearrayoutstream);
      // The whole map, including every key and value, is written with standard Java serialization;
      // a value that is not Serializable raises an IOException.
      objectoutstream.writeObject(hasMap);

      AQjmsOracleDebug.trace(4, "AQjmsMapMessage.convertHashMapToByteArray", "exit");

      // return bytes as byte array
      return bytearrayoutstream.toByteArray();
    }
    catch(IOException ioexc)
    {
      AQjmsOracleDebug.traceEx(3, "AQjmsMapMessage.convertHashMapToByteArray IO", ioexc);
      AQjmsError.throwEx(157, ioexc.getMessage());

      return null;
    }
  }

  /**
   * @param name - the name of the boolean
   * @return Returns the <code>boolean</code> value with the given name.
   * @exception JMSException if JMS fails due to an internal error.
   * @exception MessageFormatException This exception is thrown if this
   * type conversion is invalid.
   */
    public boolean getBoolean(String name) throws JMSException 
    {
      Object obj = mapItemHash.get(name);

      //
      //  Do not have a value for the name
      //
      if (obj != null)
      {
        try
        {
          //
          //  Object is a Boolean
          //
          if (obj instanceof Boolean)
          {
            return ((Boolean)obj).booleanValue();
          }
          //
          //  Object is a String
          //
          else if (obj instanceof String)
          {
            // A String converts by Boolean's rules: only "true", ignoring case, gives true, and
            // any other text gives false without error.
            Boolean bbb = new Boolean((String)obj);
            return bbb.booleanValue();
          }
        }
        catch (Exception e)
        {
          AQjmsError.throwMsgFormatEx(117, e.getMessage());
        }

        // Reached when the value is neither Boolean nor String, for example an Integer.
        AQjmsError.throwMsgFormatEx(117, null);
        return false;
      }
      else
      {
        // A missing name throws here, whereas getString and getBytes return null for it.
        AQjmsError.throwEx(164);
        return false;
      }

    }

  /**
   * @param name - the name of the byte
   * @return Returns the <code>byte</code> value with the given name.
   * @exception JMSException if JMS fails due to an internal error.
   * @exception MessageFormatException This exception is thrown if this
   * type conversion is invalid.
   */
    public byte getByte(String name) throws JMSException 
    {
      Object obj = mapItemHash.get(name);

      // 
      //  Get the object
      //
      if (obj != null)
      {
        try
        {
          //
          //  The object is a byte
          //
          if (obj instanceof Byte)
          {
            Byte bytetmp = (Byte)obj;
            return bytetmp.byteValue();
          }
          //
          //  Object is a string
          //
          else if (obj instanceof String)
          {
            return Byte.parseByte((String)obj);
          }
        }
        catch (NumberFormatException f)
        {
          // A NumberFormatException from parsing is rethrown unchanged rather than being turned
          // into a format exception by the generic catch below.
          throw(f);
        }
        catch (Exception e)
        {
          AQjmsError.throwMsgFormatEx(117, e.getMessage());
        }

        AQjmsError.throwMsgFormatEx(117, null);
        return 0;
      }
      else
      {
        AQjmsError.throwEx(164);
        return 0;
      }
    }

  /**
   * @param name - the name of the byte array
   * @return Returns a <code>byte</code> array value with the given name.
   * @exception JMSException if JMS fails due to an internal error.
   * @exception MessageFormatException This exception is thrown if this
   * type conversion is invalid.
  */
  public byte[] getBytes(String name) throws JMSException 
  {
    Object obj = mapItemHash.get(name);

    if (obj != null)
    {
      try
      {
        // A value that is not a byte[] throws ClassCastException here, which the catch reports as
        // a format error. The stored array itself is returned, not a copy.
        byte[] aaa = (byte[])obj;
        return aaa;
      }
      catch (Exception e)
      {
        AQjmsError.throwMsgFormatEx(117, e.getMessage());
      }

      AQjmsError.throwMsgFormatEx(117, null);
      return null;
    }
    else
      return null;
  }

  /**
   * @param name - the name of the <code>char</code>
   * @return Returns the <code>char</code> value with the given name.
   * @exception JMSException if JMS fails due to an internal error.
   * @exception NullPointerException If no item with the given name exists.
   * @exception MessageFormatException This exception is thrown if this
   * type conversion is invalid.
   */
    public char getChar(String name) throws JMSException 
    {
      Object obj = mapItemHash.get(name);

      if (obj != null)
      {
        try
        {
          // Only a Character value is accepted; a String of length one is a format error.
          if (obj instanceof Character)
          {
            Character ccc = (Character)obj;
            return ccc.charValue();
          }
        }
        catch (Exception e)
        {
          AQjmsError.throwMsgFormatEx(117, e.getMessage());
        }

        AQjmsError.throwMsgFormatEx(117, null);
        return 0;
      }
      else
      {
        // A missing name gives NullPointerException here, unlike the other numeric getters.
        throw new NullPointerException(AQjmsError.getMessage(164));
      }
    }

  /**
   * @param name - the name of the double
   * @return Returns the <code>double</code> value with the given name.
   * @exception JMSException if JMS fails due to an internal error.
   * @exception MessageFormatException This exception is thrown if this
   * type conversion is invalid.
   */
    public double getDouble(String name) throws JMSException
    {
      Object obj = mapItemHash.get(name);

      if (obj != null)
      {
        try
        {
          //
          //  Object is a Float
          //
          if (obj instanceof Float)
          {
            // A Float widens to double, so for example 0.1f is returned as 0.10000000149011612.
            float ddd = ((Float)obj).floatValue();
            return ddd;
          }
          //
          //  Object is a Double
          //
          else if (obj instanceof Double)
          {
            return ((Double)obj).doubleValue();
          }
          //
          // Object is a String
          //
          else if (obj instanceof String)
          {
            Double ddd = new Double((String)obj);
            return ddd.doubleValue();
          }
        }
        catch(NumberFormatException f)
        {
          throw (f); 
        }
        catch (Exception e)
        {
           AQjmsError.throwMsgFormatEx(117, e.getMessage());
        }

        AQjmsError.throwMsgFormatEx(117, null);
        return (double)0.0;
      }
      else
      {
         AQjmsError.throwEx(164);
         return (double)0.0;
      }

    }

  /**
   * @param name - the name of the Float
   * @return Returns the <code>float</code> value with the given name.
   * @exception JMSException if JMS fails due to an internal error.
   * @exception MessageFormatException This exception is thrown if this
   * type conversion is invalid.
   */
    public float getFloat(String name) throws JMSException 
    {
      Object obj = mapItemHash.get(name);

      if (obj != null)
      {
        try
        {
          //
          //  Object is a Float
          //
          if (obj instanceof Float)
          {
            float ddd = ((Float)obj).floatValue();
            return ddd;
          }
          //
          //  Object is a String
          //
          else if (obj instanceof String)
          {
            Float ddd = new Float((String)obj);
            return ddd.floatValue();
          }
        }
        catch(NumberFormatException f)
        {
          throw (f); 
        }
        catch (Exception e)
        {
          AQjmsError.throwMsgFormatEx(117, e.getMessage());
        }

        AQjmsError.throwMsgFormatEx(117, null);
        return (float)0.0;
      }
      else
      {
        AQjmsError.throwEx(164);
        return (float)0.0;
      }
    }


    /**
     * Gets the generic message container equivalent to this map message
     *
     * @return - the generic message container
     */
    AQjmsGenMessage_C getGenMessageCont()
    {
      return gen_msg_cont;
    }


    /**
    * @return Returns the serialized form of the Map body of this Message
    *
    * @exception JMSException if JMS fails due to an internal error.
    */
    byte[] getHashTable() throws JMSException
    {
      return convertHashMapToByteArray(mapItemHash);
    }


  /**
   * @param name - the name of the integer
   * @return Returns the <code>int</code> value with the given name.
   * @exception JMSException if JMS fails due to an internal error.
   * @exception MessageFormatException This exception is thrown if this
   * type conversion is invalid.
   */
    public int getInt(String name) throws JMSException 
    {
      Object obj = mapItemHash.get(name);

      if (obj != null)
      {
        try
        {
          //
          //  Object is a Byte
          //
          if (obj instanceof Byte)
          {
            // Byte and Short widen to int; Long and Float are rejected as format errors.
            Byte bitmp = (Byte)obj;
            return bitmp.byteValue();
          }
          //
          //  Object is a Short
          //
          else if (obj instanceof Short)
           {
            Short itmp = (Short)obj;
            return itmp.shortValue();
           }
          //
          //  Object is an Integer
          //
          else if (obj instanceof Integer)
          {
            return ((Integer)obj).intValue();
          }
          //
          // Object is a String
          //
          else if (obj instanceof String)
          {
            Integer iii = new Integer((String)obj);
            return iii.intValue();
          }
        }
        catch(NumberFormatException f)
        {
          throw (f); 
        }
        catch (Exception e)
        {
          AQjmsError.throwMsgFormatEx(117, e.getMessage());
        }

        AQjmsError.throwMsgFormatEx(117, null);
        return 0;
      }
      else
      {
        AQjmsError.throwEx(164);
        return 0;
      }
    }

  /**
   * @param name - the name of the long
   * @return Returns the <code>long</code> value with the given name.
   * @exception JMSException if JMS fails due to an internal error.
   * @exception MessageFormatException This exception is thrown if this
   * type conversion is invalid.
   */
    public long getLong(String name) throws JMSException 
    {
      Object obj = mapItemHash.get(name);

      if (obj != null)
      {
        try
        {
          //
          //  Object is a Byte
          //
          if (obj instanceof Byte)
          {
            Byte bitmp = (Byte)obj;
            return bitmp.byteValue();
          }
          //
          //  Object is a Short
          //
          else if (obj instanceof Short)
           {
            Short itmp = (Short)obj;
            return itmp.shortValue();
           }
          // Byte, Short and Integer widen to long; floating point values are rejected.
          if (obj instanceof Integer)
          {
            Integer iii = (Integer)obj;
            return iii.intValue();
          }
          else if (obj instanceof Long)
          {
            return ((Long)obj).longValue();
          }
          else if (obj instanceof String)
          {
            Long lll = new Long((String)obj);
            return lll.longValue();
          }
        }
        catch(NumberFormatException f)
        {
          throw (f); 
        }
        catch (Exception e)
        {
          AQjmsError.throwMsgFormatEx(117, e.getMessage());
        }

        AQjmsError.throwMsgFormatEx(117, null);
        return 0;
      }
      else
      {
        AQjmsError.throwEx(164);
        return 0;
      }
    }


  /**
   * @return Returns an <code>Enumeration</code> of all the names
   * in this <code>MapMessage</code>.
   * @exception JMSException if JMS fails due to an internal error.
   */
  public Enumeration getMapNames() throws JMSException
  {
    // The enumeration is backed by the live key set, so changing the map while it is enumerated
    // may fail.
    return Collections.enumeration(mapItemHash.keySet());
  }


    /**
     * @return the populated message container object for sending
     *
     *
     */
    protected ORAData getMessageCont()
    {
      return map_msg_cont;
    }


  /**
   * @param name - the name of the object to be returned
   * @return the object named by the name value.
   * @exception JMSException if JMS fails due to an internal error.
   * @exception MessageFormatException This exception is thrown if this
   * type conversion is invalid.
   */
    public Object getObject(String name) throws JMSException 
    {
      // The stored object itself is returned, so a byte[] value can be changed by the caller.
      return mapItemHash.get(name);
    }


  /**
   * @param name - the name of the short
   * @return Returns the <code>short</code> value with the given name.
   * @exception JMSException if JMS fails due to an internal error.
   * @exception MessageFormatException This exception is thrown if this
   * type conversion is invalid.
   */
    public short getShort(String name) throws JMSException 
    {
      Object obj = mapItemHash.get(name);

      if (obj != null)
      {
        try
        {
          //
          //  Object is a Byte
          //
          if (obj instanceof Byte)
          {
            Byte bitmp = (Byte)obj;
            // Only Byte and Short values are accepted; an Integer fits nowhere here and is a
            // format error even if small.
            return (short)(bitmp.byteValue());
          }
          //
          //  Object is a Short
          //
          else if (obj instanceof Short)
           {
            Short itmp = (Short)obj;
            return itmp.shortValue();
           }
          //
          //  Object is a string
          //
          else if (obj instanceof String)
          {
            Short iii = new Short((String)obj);
            return iii.shortValue();
          }
        }
        catch(NumberFormatException f)
        {
          throw (f); 
        }
        catch (Exception e)
        {
          AQjmsError.throwMsgFormatEx(117, e.getMessage());
        }

        AQjmsError.throwMsgFormatEx(117, null);
        return 0;
      }
      else
      {
        AQjmsError.throwEx(164);
        return 0;
      }
    }

  /**
   * @param name - the name of the string
   * @return Returns the <code>String</code> value with the given name.
   * @exception JMSException if JMS fails due to an internal error.
   * @exception MessageFormatException This exception is thrown if this
   * type conversion is invalid.
   */
    public String getString(String name) throws JMSException 
    {
    Object obj = mapItemHash.get(name);

    if (obj != null)
    {
      try
      {
        //
        // Check if the retrieved object is one of the primitive wrapper types
        // or a String
        //
        if (obj instanceof Integer ||
            obj instanceof Character ||
            obj instanceof Long ||
            obj instanceof Float ||
            obj instanceof Short ||
            obj instanceof Byte ||
            obj instanceof Double ||
            obj instanceof String ||
            obj instanceof Boolean)
        {
          // Every permitted type except byte[] converts to text through toString; a byte[] value
          // falls through to the format error.
          return obj.toString();
        }
      }
      catch (Exception e)
      {
        AQjmsError.throwMsgFormatEx(117, e.getMessage());
      }
 
      AQjmsError.throwMsgFormatEx(117, null);
      return null;
    }

    //
    // get of a non-existent item does not throw an Exception
    //
    else
    {
      // Unlike most getters, a missing name returns null instead of throwing.
      return null;
    }
  }


  /**
   * @param name - the name of the item
   * @return Returns a Boolean value indicating whether or not
   * an item exists in the MapMessage object.
   * @exception JMSException if JMS fails due to an internal error.
   * @exception MessageFormatException This exception is thrown if this
   * type conversion is invalid.
   */
    public boolean itemExists(String name) throws JMSException 
    {
      return mapItemHash.containsKey(name);
    }


    /**
     * populates generic message container with data in this map message body
     *
     * @param connection JDBC connection
     */
    void populateGenMessageContainer(OracleConnection connection)
        throws JMSException
    {
      byte[]         bytes = null;
      int            bytes_len = 0;

      AQjmsOracleDebug.trace(
                  4, "AQjmsMapMessage.populateGenMessageContainer", "entry");

      try
      {
        // set message header
        gen_msg_cont.setHeader(super.header_ext);

        // set message type (map message)
        Integer img_message_type = new Integer(3);
        gen_msg_cont.setMessageType(img_message_type);

        // populate message container - set the HashTable representation to
        //                              BYTES
        bytes = convertHashMapToByteArray(mapItemHash);
        // Serialized length decides whether RAW or LOB storage is used below.
        bytes_len = bytes.length;
        AQjmsOracleDebug.trace(5, "AQjmsMapMessage.populateGenMessageContainer", 
                             " bytes_len "+bytes_len);

        gen_msg_cont.setBytesLen(new Integer(bytes_len));

        // 2kb limit in case of RAW
        if(bytes_len > 2000)
        {
          gen_msg_cont.setBytesRaw(null);

          // populate container - set the HashTable representation to BLOB
          bytes_lob = BLOB.createTemporary(connection, false,
                                           BLOB.DURATION_SESSION);
          // BLOB offsets start at 1, not 0.
          bytes_lob.putBytes(1, bytes);
          gen_msg_cont.setBytesLob(bytes_lob);
        }
        else
        {
          gen_msg_cont.setBytesRaw(bytes);
          gen_msg_cont.setBytesLob(null);
        }
      }
      catch(SQLException sqlexc)
      {
        AQjmsOracleDebug.traceEx(3, "AQjmsMapMessage.populateGenMessageContainer", sqlexc);
        throw new AQjmsException(sqlexc);
      }

      AQjmsOracleDebug.trace(
                 4, "AQjmsMapMessage.populateGenMessageContainer", "exit");
    }


    /**
     * populates map message container with data in this map message body
     *
     * @param connection JDBC connection
     */
    protected void populateMessageContainer(OracleConnection connection, boolean lobSupported)
      throws JMSException, SQLException
    {
      byte[]         bytes = null;
      int            bytes_len = 0;

      AQjmsOracleDebug.trace(
                  4, "AQjmsMapMessage.populateMapMessageContainer", "entry");


      // set message header
      map_msg_cont.setHeader(super.header_ext);

      // populate message container - set the HashTable representation to
      //                              BYTES
      bytes = convertHashMapToByteArray(mapItemHash);
      bytes_len = bytes.length;
      AQjmsOracleDebug.trace(5, "AQjmsMapMessage.populateMapMessageContainer", 
                             " bytes_len "+bytes_len);

      map_msg_cont.setBytesLen(new Integer(bytes_len));

      // 2kb limit in case of RAW
      if(bytes_len > 2000)
      {
        map_msg_cont.setBytesRaw(null);

        // populate container - set the HashTable representation to BLOB
        if(lobSupported)
        {
          // This assigns the bytes_lob field, so a later clearBody or closeContainer frees this
          // temporary LOB.
          bytes_lob = BLOB.createTemporary(connection, false,
                                           BLOB.DURATION_SESSION);
          bytes_lob.putBytes(1, bytes);
    
          map_msg_cont.setBytesLob(bytes_lob);
        }
      }
      else
      {
        map_msg_cont.setBytesRaw(bytes);
        map_msg_cont.setBytesLob(null);
      }

      AQjmsOracleDebug.trace(4, "AQjmsMapMessage.populateMapMessageContainer", 
                   "exit");
    }


    /**
     * Reads bytes from the map message container and converts
     * them to the internal map
     *
     * @return HashMap Internal map represented by HashMap
     */
    HashMap readMapMessageContainer() throws JMSException
    {
      BLOB       bytes_lob = null;
      int            bytes_len = 0;
      byte[]         bytes = null;

      AQjmsOracleDebug.trace(4, "AQjmsMapMessage.readMapMessageContainer", "entry");


      try
      {
        // check if LOB is used
        bytes_len = map_msg_cont.getBytesLen();
        AQjmsOracleDebug.trace(5, "AQjmsMapMessage.readMapMessageContainer", 
                               "bytes_len: "+bytes_len);
        
        // 2kb limit in case of RAW
        if(bytes_len > 2000)
        {
           bytes_lob = map_msg_cont.getBytesLob();
           // A null LOB leaves bytes null, which is then passed to convertByteArrayToHashMap.
           if(bytes_lob != null)
           {
             // get bytes to be returned from bytes_lob
             bytes = bytes_lob.getBytes(1, bytes_len);
           }
        }
        else
        {
          // get bytes from bytes_raw
          bytes = map_msg_cont.getBytesRaw();
        }

        AQjmsOracleDebug.trace(4, "AQjmsMapMessage.readMapMessageContainer", "exit");

        // return map message body as hashmap
        return convertByteArrayToHashMap(bytes);
      }
      catch(SQLException sqlexc)
      {
        AQjmsOracleDebug.traceEx(3, "AQjmsMapMessage.readMapMessageContainer", sqlexc);
        throw new AQjmsException(sqlexc);
      }
    }



  /**
   * @param name - the name of the boolean
   * @param value - the boolean value to add to the Mapmessage object.
   * @exception JMSException if JMS fails due to an internal error.
   * @exception IllegalArgumentException If name is null or
   * empty string
   * @exception JMSException if message in read only mode
   */
    public void setBoolean(String name, boolean value) throws JMSException 
    {
      if (isBodyReadOnly())
      {
        AQjmsError.throwMsgNotWriteableEx(163);
      }
      checkMapName(name);

      mapItemHash.put(name, new Boolean(value));
    }

  /**
   * @param name - the name of the byte
   * @param value - the byte value to add to the Mapmessage object.
   * @exception JMSException if JMS fails due to an internal error.
   * @exception IllegalArgumentException If name is null or
   * empty string
   * @exception JMSException if message in read only mode
   */
    public void setByte(String name, byte value) throws JMSException 
    {
      if (isBodyReadOnly())
      {
        AQjmsError.throwMsgNotWriteableEx(163);
      }
      checkMapName(name);

      mapItemHash.put(name, new Byte(value));
    }

  /**
   * @param name - the name of the byte array
   * @param value - the byte array value to add to the Mapmessage object.
   * @exception JMSException if JMS fails due to an internal error.
   * @exception IllegalArgumentException If name is null or
   * empty string
   * @exception JMSException if message in read only mode
   */
  public void setBytes(String name, byte[] value) throws JMSException 
  {
     if (isBodyReadOnly())
    {
      AQjmsError.throwMsgNotWriteableEx(163);
    }
    checkMapName(name);

    // The caller's array is stored without copying, so changing it afterwards changes the message
    // body.
    mapItemHash.put(name, value);
  }

  /**
   * @param name - the name of the byte array
   * @param value - the byte array value to add to the Mapmessage object.
   * @param offset - the initial offset within the byte array
   * @param length - the number of bytes to use
   * @exception JMSException if JMS fails due to an internal error.
   * @exception IllegalArgumentException If name is null or
   * empty string
   * @exception JMSException if message in read only mode
   */
  public void setBytes(String name, byte[] value, int offset, int length) throws JMSException 
  {
    if (isBodyReadOnly())
    {
      AQjmsError.throwMsgNotWriteableEx(163);
    }
    // The copy is taken before the name is checked, so bad offset or length arguments fail before
    // an empty or null name is reported.
    byte[] btemp = new byte[length];
    System.arraycopy(value, offset, btemp, 0, length);
    checkMapName(name);

    // The stored value is a private copy of the requested range, so later changes to the caller's
    // array do not affect the message.
    mapItemHash.put(name, btemp);
  }

  /**
   * @param name - the name of the char
   * @param value - the char value to add to the Mapmessage object.
   * @exception JMSException if JMS fails due to an internal error.
   * @exception IllegalArgumentException If name is null or
   * empty string
   * @exception JMSException if message in read only mode
   */
  public void setChar(String name, char value) throws JMSException 
  {
    if (isBodyReadOnly())
    {
      AQjmsError.throwMsgNotWriteableEx(163);
    }
    checkMapName(name);

    mapItemHash.put(name, new Character(value));
  }

  /**
   * @param name - the name of the double
   * @param value - the double value to add to the Mapmessage object.
   * @exception JMSException if JMS fails due to an internal error.
   * @exception IllegalArgumentException If name is null or
   * empty string
   * @exception JMSException if message in read only mode
   */
  public void setDouble(String name, double value) throws JMSException 
  {
    if (isBodyReadOnly())
    {
      AQjmsError.throwMsgNotWriteableEx(163);
    }
    checkMapName(name);

    mapItemHash.put(name, new Double(value));
  }

  /**
   * @param name - the name of the float
   * @param value - the float value to add to the Mapmessage object.
   * @exception JMSException if JMS fails due to an internal error.
   * @exception IllegalArgumentException If name is null or
   * empty string
   * @exception JMSException if message in read only mode
   */
  public void setFloat(String name, float value) throws JMSException 
  {
    if (isBodyReadOnly())
    {
      AQjmsError.throwMsgNotWriteableEx(163);
    }
    checkMapName(name);

    mapItemHash.put(name, new Float(value));
  }

  /**
   * @param name - the name of the integer
   * @param value - the int value to add to the Mapmessage object.
   * @exception JMSException if JMS fails due to an internal error.
   * @exception IllegalArgumentException If name is null or
   * empty string
   * @exception JMSException if message in read only mode
   */
  public void setInt(String name, int value) throws JMSException
  {
    if (isBodyReadOnly())
    {
      AQjmsError.throwMsgNotWriteableEx(163);
    }
    checkMapName(name);

    mapItemHash.put(name, new Integer(value));
  }

  /**
   * @param name - the name of the long
   * @param value - the long value to add to the Mapmessage object.
   * @exception JMSException if JMS fails due to an internal error.
   * @exception IllegalArgumentException If name is null or
   * empty string
   * @exception JMSException if message in read only mode
   */
  public void setLong(String name, long value) throws JMSException 
  {
    if (isBodyReadOnly())
    {
      AQjmsError.throwMsgNotWriteableEx(163);
    }
    checkMapName(name);

    mapItemHash.put(name, new Long(value));
  }

  /**
  * @param name - the name of the object
  * @param value - the object value to add to the Mapmessage object.
  * @exception JMSException if JMS fails due to an internal error.
  * @exception IllegalArgumentException If name is null or
  * empty string
  * @exception MessageFormatException if the object type is invalid.
  * @exception JMSException if message in read only mode
  */
  public void setObject(String name, Object value) throws JMSException 
  {
    if (isBodyReadOnly())
    {
      AQjmsError.throwMsgNotWriteableEx(163);
    }
    checkMapName(name);

    // Only the JMS map value types are accepted; a null value is not an instance of any of them
    // and is rejected.
    if ((value instanceof Integer) ||
            (value instanceof Character) ||
            (value instanceof Long) ||
            (value instanceof Float) ||
            (value instanceof Short) ||
            (value instanceof Byte) ||
            (value instanceof Double) ||
            (value instanceof String) ||
            (value instanceof byte[]) ||
            (value instanceof Boolean))
    {
      mapItemHash.put(name, value);
    }
    else
    {
      AQjmsError.throwMsgFormatEx(161, null);
    }
  }

  /**
   * @param name - the name of the short
   * @param value - the short value to add to the Mapmessage object.
   * @exception JMSException if JMS fails due to an internal error.
   * @exception IllegalArgumentException If name is null or
   * empty string
   * @exception JMSException if message in read only mode
   */
  public void setShort(String name, short value) throws JMSException 
  {
    if (isBodyReadOnly())
    {
      AQjmsError.throwMsgNotWriteableEx(163);
    }
    checkMapName(name);

    mapItemHash.put(name, new Short(value));
  }

  /**
   * @param name - the name of the string
   * @param value - the string value to add to the Mapmessage object.
   * @exception JMSException if JMS fails due to an internal error.
   * @exception IllegalArgumentException If name is null or
   * empty string
   * @exception JMSException if message in read only mode
   */
  public void setString(String name, String value) throws JMSException 
  {
    if (isBodyReadOnly())
    {
      AQjmsError.throwMsgNotWriteableEx(163);
    }
    checkMapName(name);

    mapItemHash.put(name, value);
  }

  /**
   * This method writes the LOB data associated with a MapMessage
   * to message tables.
   *
   * @param jdbc_conn JDBC connection instance
   */
  protected void write_lob(Connection jdbc_conn, 
                           String qtable, byte[] msg_id, boolean img_msg, 
                           boolean is_anydata_dest)
    throws JMSException
  {
    byte[]                   bytes = null;
    BLOB                 bytes_blob = null;
    int                      bytes_len = 0;
    ResultSet                rset;
    OracleCallableStatement  upd_stmt = null;
    ORADataFactory           oradf = null;

    AQjmsOracleDebug.trace(4, "AQjmsMapMessage.write_blob", "entry");

    try
    {

      // populate message container - set the HashTable representation to
      // BYTES
      bytes = AQjmsMapMessage.convertHashMapToByteArray(mapItemHash);
      bytes_len = bytes.length;

      // Checked after serialization, so a null qtable still costs one full serialization before
      // the error.
      if(qtable == null)
      {
        AQjmsOracleDebug.trace(1, "AQjmsMapMessage.write_blob",
                               "Internal error - qtable is null");

        AQjmsError.throwEx(122, "qtable is null");
      }

      AQjmsOracleDebug.trace(5, "AQjmsMapMessage.write_blob", "bytes_len: "+bytes_len);

      // 2kb limit in case of RAW
      if(bytes_len > 2000)
      {
        // get factory object based on message type
        if(img_msg)
        {
          oradf = AQjmsGenMessage_C.getFactory();
        }
        else
        {
          oradf = AQjmsMapMessage_C.getFactory();
        }

        AQjmsOracleDebug.trace(5, "AQjmsMapMessage.write_blob", "is_anydata_dest: "+is_anydata_dest);
        // get reference to LOB for update
        if(is_anydata_dest)
        {
          upd_stmt = (OracleCallableStatement)jdbc_conn.prepareCall(
          "SELECT dbms_aqin.aq$_getblob_from_jmsanydata(user_data) FROM "+
           qtable+" where msgid = ?");
        }
        else
        {
          upd_stmt = (OracleCallableStatement)jdbc_conn.prepareCall(
          "SELECT user_data FROM "+qtable+" where msgid = ?");
        }
        ((PreparedStatement)upd_stmt).setBytes(1, msg_id);
        rset = ((PreparedStatement)upd_stmt).executeQuery();
        // If no row matches msg_id, bytes_blob stays null and the check below raises an error.
        if(rset.next())
        {
          if(is_anydata_dest)
          {
            bytes_blob = ((OracleResultSet)rset).getBLOB(1);
          }
          else if(img_msg)
          {
            AQjmsGenMessage_C  raw_payload = (AQjmsGenMessage_C)
              ((OracleResultSet)rset).getORAData(1, oradf);
            bytes_blob = raw_payload.getBytesLob();
          }
          else
          {
            AQjmsMapMessage_C  raw_payload = (AQjmsMapMessage_C)
              ((OracleResultSet)rset).getORAData(1, oradf);
            bytes_blob = raw_payload.getBytesLob();
          }
        }

        // Reached when the row is missing or the stored payload holds no LOB.
        if(bytes_blob == null)
        {
          AQjmsOracleDebug.trace(1, "AQjmsMapMessage.write_blob",
                               "Internal error - bytes_blob is null");

          AQjmsError.throwEx(122, "bytes_blob is null");
        }

        // Writes the whole serialized body starting at LOB offset 1.
        bytes_blob.putBytes(1, bytes);
 
        // Close errors are ignored so that a failed close does not hide a completed write.
        try { ((Statement)upd_stmt).close(); } catch(Exception e) { }
      }
    }
    catch(SQLException sqlexc)
    {
      // upd_stmt may still be null here if the failure happened before the statement was prepared;
      // any exception from close is ignored.
      try { ((Statement)upd_stmt).close(); } catch(Exception e) { }
      AQjmsOracleDebug.traceEx(3, "AQjmsMapMessaeg.write_blob", sqlexc);
      throw new AQjmsException(sqlexc);
    }

    AQjmsOracleDebug.trace(4, "AQjmsMapMessage.write_blob", "exit");
  }

}
