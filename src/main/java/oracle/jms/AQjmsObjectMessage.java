package oracle.jms;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InvalidClassException;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

import javax.jms.JMSException;
import javax.jms.ObjectMessage;

import oracle.jdbc.OracleCallableStatement;
import oracle.jdbc.OracleConnection;
import oracle.jdbc.OracleResultSet;
import oracle.sql.BLOB;
import oracle.sql.ORAData;
import oracle.sql.ORADataFactory;

/**
 * An ObjectMessage is used to send a Message containing an Serializable Java
 * object.
 * <P>
 * It inherits Message and adds a message body that can contain any
 * Java Serializable Object
 * <p>
 * The payload for this message type is the Java Object in serialized form,
 * kept as a byte array.
 **/

public class AQjmsObjectMessage extends AQjmsMessage
                                implements ObjectMessage  {


  /**
   * The payload is held either as the deserialized serial_obj or as raw bytes_data (XML receive
   * and setBytesData). Every populate and write path prefers bytes_data when it is set.
   */
  AQjmsObjectMessage_C  obj_msg_cont;

  AQjmsGenMessage_C     gen_msg_cont;

  Serializable          serial_obj;

  byte []               bytes_data;

  BLOB  bytes_lob = null;
    
  /**
   * Set lazily without locking. Concurrent first calls each look up the same Class and store it.
   */
  static Class cachedObjectMessageClass;
  
  /*
   *  Create a message which can be configured
   **/

  public AQjmsObjectMessage() throws JMSException
  {
    super(true);
    serial_obj = null;
    try
    {
      obj_msg_cont = new AQjmsObjectMessage_C();
      obj_msg_cont.setHeader(super.header_ext);

      // create and initialise the AQjmsGenMessage container
      gen_msg_cont = new AQjmsGenMessage_C();
      gen_msg_cont.setHeader(super.header_ext);

      // initialise AdtBytes
      this.bytes_data = null;
    }
    catch (SQLException ex)
    {
      AQjmsOracleDebug.traceEx(3,"Constructor", ex);
      throw new AQjmsException(ex);
    }
  }

  /*
   *  Create the message from another message
   **/
  AQjmsObjectMessage(AQjmsMessage msg) throws JMSException
  {
    super(msg);
    serial_obj = null;
    try
    {
      obj_msg_cont = new AQjmsObjectMessage_C();
      obj_msg_cont.setHeader(super.header_ext);

      // create and initialise the AQjmsGenMessage container
      gen_msg_cont = new AQjmsGenMessage_C();
      gen_msg_cont.setHeader(super.header_ext);

      // initialise AdtBytes
      this.bytes_data = null;
    }
    catch (SQLException ex)
    {
      AQjmsOracleDebug.traceEx(3,"Constructor", ex);
      throw new AQjmsException(ex);
    }
  }

  // Constructor
  AQjmsObjectMessage(AQjmsSession session) throws JMSException
  {
    super(session, true);
    serial_obj = null;

    try
    {
      obj_msg_cont = new AQjmsObjectMessage_C( );
      obj_msg_cont.setHeader(super.header_ext);

      // create and initialise the AQjmsGenMessage container
      gen_msg_cont = new AQjmsGenMessage_C();
      gen_msg_cont.setHeader(super.header_ext);

      // initialise AdtBytes
      this.bytes_data = null;
    }
    catch (SQLException ex)
    {
      AQjmsOracleDebug.traceEx(3,"Constructor", ex);
      throw new AQjmsException(ex);
    }
  }

  // Constructor
  AQjmsObjectMessage(AQjmsSession session,
                     AQjmsGenMessage_C gen_msg_cont ) throws JMSException
  {
    super(session, true);
    serial_obj = null;

    try
    {
      // populate the AQjmsObjectMessage_C
      this.obj_msg_cont = new AQjmsObjectMessage_C();
      // Copies the length, RAW and BLOB fields so that readObjectMessageContainer can read the
      // payload from obj_msg_cont.
      this.obj_msg_cont.setHeader(gen_msg_cont.getHeader());
      this.obj_msg_cont.setBytesLen(gen_msg_cont.getBytesLen());
      this.obj_msg_cont.setBytesRaw(gen_msg_cont.getBytesRaw());
      this.obj_msg_cont.setBytesLob(gen_msg_cont.getBytesLob());

      // Message properties and headers
      super.header_ext = gen_msg_cont.getHeader();
      readObjectMessageContainer(false); //false to erase the byte array

      this.bytes_data = null;
    }
    catch (SQLException ex)
    {
      AQjmsOracleDebug.traceEx(3,"Constructor w/container", ex);
      throw new AQjmsException(ex);
    }
  }

  // Constructor
  AQjmsObjectMessage(AQjmsSession session,
                     AQjmsObjectMessage_C obj_msg_cont ) throws JMSException
  {
    super(session, true);
    serial_obj = null;

    try
    {
      this.obj_msg_cont = obj_msg_cont;

      // Message properties and headers
      super.header_ext = obj_msg_cont.getHeader();
      readObjectMessageContainer(false); //false to erase the byte array

      this.bytes_data = null;
    }
    catch (SQLException ex)
    {
      AQjmsOracleDebug.traceEx(3,"Constructor w/container", ex);
      throw new AQjmsException(ex);
    }
  }

  // Constructor
  AQjmsObjectMessage(AQjmsSession session,
                     AQjmsObjectMessage_C obj_msg_cont, boolean xmlreceive )
  throws JMSException
  {
    super(session, true);
    serial_obj = null;

    try
    {
      this.obj_msg_cont = obj_msg_cont;
      this.bytes_data = null;

      // Message properties and headers
      super.header_ext = obj_msg_cont.getHeader();
      // When true, the raw bytes are kept in bytes_data and serial_obj stays null, so getObject
      // returns null.
      readObjectMessageContainer(xmlreceive);
    }
    catch (SQLException ex)
    {
      AQjmsOracleDebug.traceEx(3,"Constructor w/container: xml_receive: "+
                               xmlreceive, ex);
      throw new AQjmsException(ex);
    }
  }

  AQjmsObjectMessage(AQjmsSession session,
                     byte [] bytes_data,
                     boolean xml_receive)
  throws JMSException
  {
    super(session, true);
    // Without XML receive, the bytes are deserialized here, so a bad payload fails in the
    // constructor with error 109 or 157.
    if (xml_receive)
      this.bytes_data = bytes_data;
    else
      this.serial_obj = convertByteArrayToSerializable(bytes_data);
  }
 
  /**
   * Wraps the checked ClassNotFoundException in an Error, so callers need no catch.
   */
  static Class classForName(String f) {
    try {
      return Class.forName(f);
    } catch (ClassNotFoundException e) {
      throw new NoClassDefFoundError(e.getMessage());
    }
  }
    
  /**
   * Clear out the message body. Clearing a message's body does not clear
   * its header values or property entries.
   * <P>
   * If the message body was read-only, it will be
   * cleared and becomes writeable.
   * @exception JMSException will not throw this.
   **/

  public void clearBody() throws JMSException
  {
    serial_obj  = null;
    bytes_data  = null;
    setAccessMode(2);
    setPropReadOnly(false);
    // Frees any temporary BLOB that populateMessageContainer created for the old body.
    closeContainer();
  }

  /**
   * Clears the properties of the message. The header fields are kept.
   *
   * @exception JMSException  will not throw this.
   */
  public void clearProperties() throws JMSException
  {
    // clear the properties first
    super.clearProperties();

    AQjmsOracleDebug.println("ObjectMessage.clearprop-1");

    try
    {
      // Null when the message was built from a byte array.
      if (this.obj_msg_cont != null)
      {
        // Points the container at the current header_ext now that the properties are cleared.
        this.obj_msg_cont.setHeader(super.header_ext);
      }
    }
    catch (SQLException ex)
    {
      AQjmsOracleDebug.println("Message.clearprop-ex-2" + ex);
      throw new AQjmsException(ex);
    }
  }

  protected void closeContainer()
  {
    //Close any lobs
    if (bytes_lob != null)
    {
      try
      {
        // A failure here is only traced. The field is nulled anyway, so the same LOB is never
        // freed twice.
        bytes_lob.freeTemporary();
      }
      catch (SQLException ex)
      {
        AQjmsOracleDebug.traceEx(1, "AQjmsBytesMessage.closeContainer " +
                 "(LOB Leak!!)", ex);
      }
    }

    bytes_lob = null;
  }

  /*
   *  extract a Serializable from a byte stream.
   *
   *  @param bytes is the byte array
   *  @return     the Serializable
   */
  static Serializable convertByteArrayToSerializable(byte [] bytes)
         throws JMSException
  {
    Serializable ser_obj = null;

    AQjmsOracleDebug.trace(4, "AQjmsObjectMessage.convertByteArrayToSerializable", "entry");

    try
    {
      // ObjectInputStream reads the stream header in its constructor. An empty array therefore
      // fails with EOFException and becomes error 157, while null bytes throw NullPointerException
      // rather than a JMSException.
      ByteArrayInputStream bis = new ByteArrayInputStream(bytes);

      AQjmsOracleDebug.trace(4, 
                             "AQjmsObjectMessage.convertByteArrayToSerializable",
                             "Before deserializing object using new class loader object input stream");
      
      // prefer the thread context class loader, else the loader of this class
      ClassLoader cl = AQjmsReflect.threadReflect.getThreadContextClassLoader();
      // Order: thread context loader, then the loader of this class.
      if (cl ==null) {
        if (cachedObjectMessageClass != null) {
          cl = cachedObjectMessageClass.getClassLoader();
        } else {
          cachedObjectMessageClass = classForName("oracle.jms.AQjmsObjectMessage");
          
          cl = cachedObjectMessageClass.getClassLoader();
        }
      }
          
      AQjmsObjectInputStream is = new AQjmsObjectInputStream(bis, cl);
      ser_obj = (Serializable)is.readObject();
      AQjmsOracleDebug.trace(4, 
                             "AQjmsObjectMessage.convertByteArrayToSerializable",
                             "After deserializing object using new class loader object input stream");

      AQjmsOracleDebug.trace(4, "AQjmsObjectMessage.convertByteArrayToSerializable",
                             "exit");
    }
    catch (ClassNotFoundException e)
    {
      // An unknown class and an incompatible class version both map to 109.
      AQjmsError.throwEx(109, e.getMessage());
    }
    catch (InvalidClassException e)
    {
      AQjmsError.throwEx(109, e.getMessage());
    }
    catch (IOException ie)
    {
      AQjmsOracleDebug.traceEx(3, "AQjmsObjectMessage.ioexp-2", ie);
      // Any other stream problem, such as a corrupt or truncated payload, maps to 157.
      AQjmsError.throwEx(157, ie.getMessage());
    }

    return ser_obj;
  }

  /*
   *  Create a byte stream from a Serializable object
   *
   *  @param ser_obj   the serializable.
   *  @return          the byte stream
   */
  static byte [] convertSerializableToByteArray(Serializable ser_obj)
         throws JMSException
  {
    byte [] bytes = null;

    AQjmsOracleDebug.trace(4, "AQjmsObjectMessage.convertSerializableToByteArray", "entry");

    try
    {
      ByteArrayOutputStream bos = new ByteArrayOutputStream();
      ObjectOutputStream os = new ObjectOutputStream(bos);

      // A null ser_obj still produces a short stream that reads back as null. A non-serializable
      // field throws NotSerializableException, which becomes 157.
      os.writeObject(ser_obj);

      AQjmsOracleDebug.trace(4, "AQjmsObjectMessage.convertSerializableToByteArray", "exit");

      bytes = bos.toByteArray();

    }
    catch (IOException e)
    {
      AQjmsOracleDebug.traceEx(3,"AQjmsObjectMessage.ioexp-1", e);
      AQjmsError.throwEx(157, e.getMessage());
    }

    return bytes;
  }

  public byte [] getBytesData()
  {
    return this.bytes_data;
  }

  AQjmsGenMessage_C getGenMessageCont()
  {
    return gen_msg_cont;
  }
  
  /**
   * Get the message body - returns the cached message container,
   * which is either passed in or created.
   *
   * @return the object message container
   */
  protected ORAData getMessageCont()
  {
    return obj_msg_cont;
  }

  /**
   * Get the serializable object contained in this ObjectMessage.
   *
   * @return  the serializable object containing the message's data; null
            if the payload is empty

   *<br><b>JMS 1.1 Exceptions:</b> JMSException - if JMS  fails due to some
   *   internal error.
   *   MessageFormatException - if JMS cannot deserialize this
   *   message
   *   MessageNotReadableException
   */
  public Serializable getObject() throws JMSException
  {
    return serial_obj;
  }

  /*
   *  Get the serialized byte for the Object
   *
   *  @returns  the serialized byte for this object
   */
  byte [] getSerialObject() throws JMSException
  {
    Serializable obj = getObject();

    // Raw bytes are returned as they are, without a serialization round trip.
    if (this.bytes_data != null)
      return this.bytes_data;
    else
      return convertSerializableToByteArray(obj);
  }

  /*
   *  Populate the AQjmsGenMessageContainer
   *
   *  @param conn the connection used to create the BLOB
   *  @exception JMSException will throw a JMSException
   */
  void populateGenMessageContainer(OracleConnection conn) throws JMSException
  {
    byte [] bytes = null;
    int length = 0;
    BLOB blob = null;

    try
    {
      gen_msg_cont.setHeader(super.header_ext);
      Integer msg_type = new Integer(4);
      gen_msg_cont.setMessageType(msg_type);

      // A null serial_obj still yields a non-empty array, so reading bytes.length is safe.
      if (this.bytes_data == null)
      bytes = convertSerializableToByteArray(serial_obj);
      else
      bytes = this.bytes_data;

      length = bytes.length;
      Integer bytes_len = new Integer(length);
      gen_msg_cont.setBytesLen(bytes_len);

      // larger payloads go into a temporary BLOB instead of the RAW column
      if (length > 2000)
      {
        gen_msg_cont.setBytesRaw( (byte[])null);
        // This BLOB is not stored in bytes_lob, so closeContainer never frees it. It lives for the
        // database session.
        blob = BLOB.createTemporary(conn, false, BLOB.DURATION_SESSION);
        // LOB offsets are 1-based.
        blob.putBytes(1, bytes);
        gen_msg_cont.setBytesLob(blob);
      }
      else
      {
        gen_msg_cont.setBytesRaw(bytes);
        gen_msg_cont.setBytesLob( (oracle.sql.BLOB)null);
      }
    }
    catch (SQLException ex)
    {
      throw new AQjmsException(ex);
    }
  }

  /*
   *  Populate the ObjectMessageContainer
   *
   *  @param conn the connection used to create the BLOB
   *  @param create_lob whether to create a temporary BLOB for large payloads
   *  @exception JMSException will throw a JMSException
   */
  protected void populateMessageContainer(OracleConnection conn,
                                          boolean create_lob)
            throws JMSException
  {
    byte [] bytes = null;
    int length = 0;

    try
    {
      this.obj_msg_cont.setHeader(super.header_ext);

      if (this.bytes_data == null)
        bytes = convertSerializableToByteArray(serial_obj);
      else
        bytes = this.bytes_data;

      length = bytes.length;
      Integer int_value = new Integer(length);
      this.obj_msg_cont.setBytesLen(int_value);

      if (length > 2000)
      {
        this.obj_msg_cont.setBytesRaw( (byte[])null);
        // When create_lob is false, a large payload leaves both RAW and BLOB empty in the
        // container. The bytes then have to be written into the stored row with write_lob.
        if (create_lob)
        {
          // Kept in bytes_lob so that closeContainer or clearBody can free it.
          this.bytes_lob
              = BLOB.createTemporary(conn, false, BLOB.DURATION_SESSION);
          this.bytes_lob.putBytes(1, bytes);
          this.obj_msg_cont.setBytesLob(bytes_lob);
        }
      }
      else
      {
        this.obj_msg_cont.setBytesRaw(bytes);
        this.obj_msg_cont.setBytesLob( (oracle.sql.BLOB)null);
      }
    }
    catch (SQLException ex)
    {
      throw new AQjmsException(ex);
    }
  }

  /*
   *  read the Message Container
   *
   *  @param  xml_receive     whether this is message is being used to create
   *                          an XMLType
   *  @exception JMSException may throw a JMSException
   */
  void readObjectMessageContainer(boolean xml_receive) throws JMSException
  {
    byte [] bytes = null;
    int length = 0;
    BLOB blob = null;

    AQjmsOracleDebug.trace(4, "AQjmsObjectMessage.readObjectMessageContainer",
                           "entry");

    try
    {
      length = this.obj_msg_cont.getBytesLen().intValue();

      AQjmsOracleDebug.trace(5, "AQjmsObjectMessage.readObjectMessageContainer",
                             "- bytes_len: " + length);

      // The length decides where the payload is. Above 2000 bytes it is read from the BLOB,
      // otherwise from RAW.
      if (length > 2000)
      {
        blob = this.obj_msg_cont.getBytesLob();
        // With no BLOB, bytes stays null.
        if (blob != null)
        bytes = blob.getBytes(1, length);
      }
      else
      bytes = this.obj_msg_cont.getBytesRaw();

      if (xml_receive == false)
      {
        serial_obj = convertByteArrayToSerializable(bytes);
        this.bytes_data = null;
      }
      else
      {
        this.bytes_data = bytes;
        serial_obj = null;
      }
    }
    catch (SQLException ex)
    {
      throw new AQjmsException(ex);
    }

    AQjmsOracleDebug.trace(4, "AQjmsObjectMessage.readObjectMessageContainer",
                           "exit");
  }

  /*
   *  set the byte data for this message
   *
   */
  public void setBytesData(byte [] data)
  {
    // Bypasses the read-only check. Once set, these bytes win over serial_obj when the message is
    // sent.
    this.bytes_data = data;
  }

  /**
   * Sets the serializable object containing this message's data. It is
   * important to note that an <CODE>ObjectMessage</CODE> contains a
   * snapshot of the object at the time <CODE>setObject()</CODE> is called,
   * subsequent modifications of the object will have no effect on the
   * <CODE>ObjectMessage</CODE> body.
   *
   * @param  object the message's data
   *
   *<br><b>JMS 1.1 Exceptions:</b> JMSException - if JMS fails to
   *   initialize message due to some internal error.
   *   MessageFormatException - if object serialization fails.
   *   MessageNotWriteableException - if message in read-only mode.
   */
  public void setObject(Serializable object) throws JMSException
  {
    byte [] bytes = null;

    // check for read-only state
    if (isBodyReadOnly())
    {
      AQjmsError.throwMsgNotWriteableEx(163);
    }
    else if (object instanceof Serializable)
    {
      // The round trip stores a copy. Later changes to the caller's object do not reach the
      // message, and an object that cannot be serialized or read back fails here with 157 or 109.
      bytes = convertSerializableToByteArray(object);
      serial_obj = convertByteArrayToSerializable(bytes);
    }
    else
    {
      AQjmsError.throwMsgFormatEx(161,
                                  "invalid object type");
    }
  }

  /* write a LOB specified by a msgid into a table
   *
   *  @param  conn   connection to be used to fetch the lob
   *  @param  qtable name of the queue table
   *  @param  msgid  the msgid
   *  @param  is_gen_message specifies whether the payload is stored in an
   *                 AQjmsGenMessage_C container
   *  @param  is_anydata_dest whether the destination has Sys.AnyData payload
   */
  protected void write_lob(Connection conn, String qtable,
                           byte [] msgid, boolean is_gen_message,
                           boolean is_anydata_dest)
  throws JMSException
  {
    int offset = 1;
    OracleCallableStatement oraStmt = null;

      byte [] bytes = null;

      AQjmsOracleDebug.trace(4, "AQjmsObjectMessage.write_blob", "entry");

      try
      {
        if (this.bytes_data == null)
          bytes = convertSerializableToByteArray(serial_obj);
        else
          bytes = this.bytes_data;

        int length = bytes.length; // check the length of data now

        if (qtable == null)
        {
          AQjmsOracleDebug.trace(1, "AQjmsObjectMessage.write_blob",
                                 "Internal error - qtable is null");
          AQjmsError.throwEx(122,
                             "qtable is null");
        }
        AQjmsOracleDebug.trace(5, "AQjmsObjectMessage.write_blob",
                               "- bytes_len: " + length);

        // Payloads up to 2000 bytes already sit in the RAW column, so nothing is written.
        if (length > 2000)
        {
          oracle.sql.BLOB blob = null;
          ORADataFactory df = null;

          // The factory must match the ADT stored in user_data, either the generic or the object
          // container.
          if (is_gen_message)
            df = AQjmsGenMessage_C.getFactory();
          else
            df = AQjmsObjectMessage_C.getFactory();

          AQjmsOracleDebug.trace(5, "AQjmsObjectMessage.write_blob",
                                 "is_anydata_dest: " + is_anydata_dest);

          // For Sys.AnyData queues, a server-side function extracts the BLOB from user_data.
          if (is_anydata_dest)
          {
            oraStmt =
              (OracleCallableStatement)conn.prepareCall(
              "SELECT dbms_aqin.aq$_getblob_from_jmsanydata(user_data) " +
              "FROM "+ qtable +
              " where msgid = ?");
          }
          else
          {
            oraStmt =
              (OracleCallableStatement)conn.prepareCall(
              "SELECT user_data " +
              "FROM "+ qtable +
              " where msgid = ?");
          }

          oraStmt.setBytes(1, msgid);

          ResultSet rs = oraStmt.executeQuery();

          // If no row matches msgid, blob stays null and the call fails with error 122.
          if(rs.next())
          {
            if (is_anydata_dest)
            {
              blob = ((OracleResultSet)rs).getBLOB(1);
            }
            else if (is_gen_message)
            {
              AQjmsGenMessage_C gen_obj_cont = (AQjmsGenMessage_C)
                  ((OracleResultSet)rs).getORAData(1, df);

              blob = (BLOB)gen_obj_cont.getBytesLob();
            }
            else
            {
              AQjmsObjectMessage_C obj_msg_cont = (AQjmsObjectMessage_C)
                  ((OracleResultSet)rs).getORAData(1, df);

              blob = (BLOB) obj_msg_cont.getBytesLob();
            }
          }

          if (blob == null)
          {
            AQjmsError.throwEx(122,
                               "blob is null");
          }

          // write to the LOB now
          blob.putBytes(offset, bytes);

          // Errors while closing are ignored so that they cannot hide the result of the write.
          try {oraStmt.close();} catch (Exception e ){}
        }
      }
      catch (SQLException ex)
      {
        try {oraStmt.close();} catch (Exception e ){}
        throw new AQjmsException(ex);
      }

      AQjmsOracleDebug.trace(4, "AQjmsObjectMessage.write_blob", "exit");
  }

}
