/*
 * Implements a JMS bytes message: a body of typed values held in memory and moved to and from
 * Oracle database containers. Writes go through a DataOutputStream over a ByteArrayOutputStream.
 * reset or getBytesData copies that buffer into bytes_data, and reads then run through a
 * DataInputStream over that copy. Before sending, populateMessageContainer or
 * populateGenMessageContainer stores the copy in a container: raw bytes for bodies up to 2000
 * bytes, a BLOB for larger ones, and write_lob can write a large body into the BLOB of a stored
 * row. The inherited access mode, 1 for write and 0 for read, gates every read and write call.
 */
package oracle.jms;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

import javax.jms.BytesMessage;
import javax.jms.JMSException;

import oracle.jdbc.OracleCallableStatement;
import oracle.jdbc.OracleConnection;
import oracle.jdbc.OracleResultSet;
import oracle.sql.ORAData;
import oracle.sql.ORADataFactory;

public class AQjmsBytesMessage 
    extends AQjmsMessage
    implements BytesMessage
{
 
  /**
   * Copy of the body that the read methods use. Null means the written bytes are still only in
   * bytes_outstream, and the next getBytesData call copies them out.
   */
  byte [] bytes_data;
  /**
   * Database object for a bytes message, holding the header, body length, raw bytes and LOB. It
   * stays null only for messages built from a plain byte array, since that constructor never sets
   * it.
   */
  AQjmsBytesMessage_C bytes_msg_cont;
  /**
   * Generic container that populateGenMessageContainer fills. Only the three constructors that do
   * not start from a container or a byte array create it; the others leave it null.
   */
  AQjmsGenMessage_C   gen_msg_cont;
  /**
   * Read side, rebuilt over bytes_data by reset and the read-mode constructors so that reading
   * starts at the first byte.
   */
  ByteArrayInputStream bytes_instream;
  DataInputStream bytes_datainstream;
  /**
   * Write side. Every write method appends here, and both reset and clearBody empty it.
   */
  ByteArrayOutputStream bytes_outstream;
  DataOutputStream bytes_dataoutstream;
  /**
   * LOB read from the container for a body over 2000 bytes. It is kept so that closeContainer can
   * free it.
   */
  oracle.sql.BLOB bytes_lob = null;
  
  //---------------------------------------------------------------------------
  //   AQjmsBytesMessage
  //
  //   CONSTRUCTOR - brand new AQjmsBytesMessage
  //---------------------------------------------------------------------------

  public AQjmsBytesMessage() 
    throws javax.jms.JMSException
  {
 
    super(true);
    // Null here makes the first getBytesData or reset take the body from bytes_outstream.
    bytes_data = null;
    try
    {
      // Create the empty object container and the interface to the contents
      bytes_msg_cont = new AQjmsBytesMessage_C();
      // Both containers get the inherited header_ext now, and each populate method sets it again
      // before use, so later header changes still reach them.
      bytes_msg_cont.setHeader( super.header_ext );

      gen_msg_cont = new AQjmsGenMessage_C();
      gen_msg_cont.setHeader( super.header_ext );

      // Create the output streams for the writeStuff methods.
      bytes_outstream = new ByteArrayOutputStream();
      bytes_dataoutstream = new DataOutputStream(bytes_outstream);  // wrap stream 

      // set body access mode (write)
      super.access_mode = 1; 
      
    }
    catch (SQLException e)
    {
      // A SQLException from building or filling the containers is rethrown wrapped in an
      // AQjmsException for the JMS caller.
      throw new AQjmsException(e);
    }
  }  // end AQjmsBytesMessage()

  //---------------------------------------------------------------------------
  //   AQjmsBytesMessage
  //
  //   CONSTRUCTOR - wrap an existing AQjmsMessage and initialize container
  //---------------------------------------------------------------------------

  AQjmsBytesMessage(AQjmsMessage  message) 
    throws javax.jms.JMSException
  {
    // Wrapping an existing message leaves bytes_data at its default null and does not set
    // access_mode here. The body therefore starts as whatever is written next.
    super(message);

    try
    {
      // Create the empty object container and the interface to the contents
      bytes_msg_cont = new AQjmsBytesMessage_C();
      bytes_msg_cont.setHeader( super.header_ext );

      gen_msg_cont = new AQjmsGenMessage_C();
      gen_msg_cont.setHeader( super.header_ext );

      // Create the output streams for the writeStuff methods.
      bytes_outstream = new ByteArrayOutputStream();
      bytes_dataoutstream = new DataOutputStream(bytes_outstream);  // wrap stream 
    }
    catch (SQLException e)
    {
      throw new AQjmsException(e);
    }
  } // end AQjmsBytesMessage() 

  //---------------------------------------------------------------------------
  //   AQjmsBytesMessage
  //
  //   CONSTRUCTOR - new message for a session
  //---------------------------------------------------------------------------

  AQjmsBytesMessage(AQjmsSession session)
    throws javax.jms.JMSException
  {
 
    // A new session message starts empty and in write mode, like the public constructor. Reads
    // fail with error 162 until reset switches it to read mode.
    super(session, true);
    bytes_data = null;
    try
    {
      // Create the empty object container and the interface to the contents
      bytes_msg_cont = new AQjmsBytesMessage_C();
      bytes_msg_cont.setHeader( super.header_ext );
      
      gen_msg_cont = new AQjmsGenMessage_C();
      gen_msg_cont.setHeader( super.header_ext );

      // Create the output streams for the writeStuff methods.
      bytes_outstream = new ByteArrayOutputStream();
      bytes_dataoutstream = new DataOutputStream(bytes_outstream);  // wrap stream 

      // set body access mode (write)
      super.access_mode = 1; 
    }
    catch (SQLException e)
    {
      throw new AQjmsException(e);
    }
  }  // end AQjmsBytesMessage(AQjmsSession session)
  

  //---------------------------------------------------------------------------
  //   AQjmsBytesMessage
  //
  //   CONSTRUCTOR - from a bytes message container
  //---------------------------------------------------------------------------

  AQjmsBytesMessage(
          AQjmsSession                 session
        , AQjmsBytesMessage_C           bytes_msg_cont
  )
    throws javax.jms.JMSException
  {
    super(session, true);
 
    bytes_data = null;
    try
    {
      // The given container is used as is, and its header replaces header_ext, so the properties
      // come from the stored message.
      this.bytes_msg_cont =  bytes_msg_cont;

      // take the header ext from the container
      super.header_ext = this.bytes_msg_cont.getHeader();


      // Sets bytes_data from the container, and also sets bytes_lob for a body over 2000 bytes.
      readBytesMessageContainer();
      // Null comes back when the raw attribute or the LOB is null. The empty array gives
      // getBodyLength 0 and lets reads run into end of stream.
      if(bytes_data==null) 
      { // just to allow reading an empty bytes stream
        bytes_data = new byte[0]; 
      } 
      
      // Create the input streams for the readStuff methods.
      bytes_instream = new ByteArrayInputStream(bytes_data);
      bytes_datainstream = new DataInputStream(bytes_instream);
      
      // Create the output streams for the writeStuff methods.
      bytes_outstream = new ByteArrayOutputStream();
      // The message starts readable. The output stream is built anyway so that clearBody can
      // switch the message to writing.
      bytes_dataoutstream = new DataOutputStream(bytes_outstream);  // wrap stream 

      // set body access mode (read)
      super.access_mode = 0; 
    }
    catch (SQLException e)
    {
      throw new AQjmsException(e);
    }
  }  // end AQjmsBytesMessage(AQjmsSession...)

  //---------------------------------------------------------------------------
  //   AQjmsBytesMessage
  //
  //   CONSTRUCTOR - from a generic message container
  //---------------------------------------------------------------------------
  AQjmsBytesMessage(
    AQjmsSession session,
    AQjmsGenMessage_C gen_msg_cont)
    throws javax.jms.JMSException
  {
    super(session, true);
    bytes_data = null;
    try
    {
      // Copies the header, length, raw bytes and LOB of the generic container into a new bytes
      // container, so readBytesMessageContainer only has to read one container type.
      this.bytes_msg_cont = new AQjmsBytesMessage_C();
      this.bytes_msg_cont.setHeader( gen_msg_cont.getHeader() );
      this.bytes_msg_cont.setBytesLen( gen_msg_cont.getBytesLen() );
      this.bytes_msg_cont.setBytesRaw( gen_msg_cont.getBytesRaw() );
      this.bytes_msg_cont.setBytesLob( gen_msg_cont.getBytesLob() );
      // take the header ext from the container
      super.header_ext = gen_msg_cont.getHeader();


      readBytesMessageContainer();
      if(bytes_data==null) 
      { // just to allow reading an empty bytes stream
        bytes_data = new byte[0]; 
      } 
      
      // Create the input streams for the readStuff methods.
      bytes_instream = new ByteArrayInputStream(bytes_data);
      bytes_datainstream = new DataInputStream(bytes_instream);
      
      // Create the output streams for the writeStuff methods.
      bytes_outstream = new ByteArrayOutputStream();
      bytes_dataoutstream = new DataOutputStream(bytes_outstream);  // wrap stream 

      // set body access mode (read)
      super.access_mode = 0; 
    }
    catch (SQLException e)
    {
      throw new AQjmsException(e);
    }

  }  // end AQjmsBytesMessage(AQjmsSession...)

  AQjmsBytesMessage(
          AQjmsSession                  session
         ,byte []                        bytes_data)
     throws javax.jms.JMSException
  {
    super(session, true);
     
    // Uses the caller's array as the body without copying it, so later changes to that array
    // change what is read. No container is created, so bytes_msg_cont stays null.
    this.bytes_data = bytes_data;
    
    // Create the input streams for the readStuff methods.
    bytes_instream = new ByteArrayInputStream(bytes_data);
    bytes_datainstream = new DataInputStream(bytes_instream);
    
    // Create the output streams for the writeStuff methods.
    bytes_outstream = new ByteArrayOutputStream();
    bytes_dataoutstream = new DataOutputStream(bytes_outstream);  // wrap stream 
    
    // set body access mode (read)
    super.access_mode = 0; 
  }  // end AQjmsBytesMessage(AQjmsSession session, byte [] bytes_data) 

  /**
   * Empties the body and makes it writable. The copy is dropped, any LOB held from the container
   * is freed, the write buffer is emptied and properties become writable again. The next reset or
   * getBytesData sees only bytes written after this call.
   */
  public void clearBody()
    throws javax.jms.JMSException
  {
    this.bytes_data = null;
    this.setAccessMode(1);  // write mode
    this.setPropReadOnly(false);

    closeContainer(); // close temp lobs

    // re-create the outstream 
    bytes_outstream.reset();
    // A new DataOutputStream restarts its count of written bytes. The old wrapper would keep
    // counting over the same emptied buffer.
    bytes_dataoutstream   = new DataOutputStream(bytes_outstream);

  }  // end clearBody

  /**
   * After the superclass clears the properties, the new header_ext is pushed into the container so
   * it does not keep the old properties. The null check covers messages built from a byte array,
   * which have no container.
   */
  public void clearProperties()
     throws javax.jms.JMSException
  {
    super.clearProperties();
    try
    {
      // refresh the header in the db-container
      if(bytes_msg_cont != null)
        bytes_msg_cont.setHeader( super.header_ext );
    }
    catch (SQLException e)
    {
      throw new AQjmsException(e);
    }
  } // end clearProperties


  // ---------------------------------------------------------------------------
  //   closeContainer
  //
  // ---------------------------------------------------------------------------
  protected void closeContainer() 
  {
    // Frees only the LOB kept in bytes_lob, the one read by readBytesMessageContainer. A failure
    // is traced at level 1 and not thrown. The field is cleared either way, so a second call does
    // nothing.
    if( this.bytes_lob != null )
    {
      try 
      {
        this.bytes_lob.freeTemporary();
      }
      catch (SQLException e)
      {
        AQjmsOracleDebug.traceEx(1,
                              "AQjmsBytesMessage.closeContainer (LOB Leak!!)", e);
      }
    }
    bytes_lob = null;
  }


  //---------------------------------------------------------------------------
  //   getBodyLength
  //
  //---------------------------------------------------------------------------

  public long getBodyLength()
     throws javax.jms.JMSException
  {
    // The length is that of the whole copy, so it does not change as bytes are read; with no copy
    // it is 0.
    if(this.isBodyWriteOnly())
     {
      AQjmsError.throwMsgNotReadableEx(162);
      // The return after the error call is needed because the compiler treats the AQjmsError call
      // as an ordinary method call.
      return 0;
     }

    if(this.bytes_data==null)
      return 0;
    else
      return this.bytes_data.length;

  } // end getBodyLength

  
  
  //---------------------------------------------------------------------------
  //   getBytesData
  //
  //---------------------------------------------------------------------------

  public byte [] getBytesData()
  {
    // The copy is taken only once. Example: after writeInt(1) this returns 4 bytes; a later
    // writeInt(2) still leaves those 4 bytes here, because bytes_data is set, until clearBody sets
    // it back to null.
    if(this.bytes_data==null)
    {
      this.bytes_data = this.bytes_outstream.toByteArray();
    }
    // Returns the stored array itself, so changes made by the caller change the body.
    return this.bytes_data;   
  } // end getBytesData
  
  // returns the generic Message container
  AQjmsGenMessage_C getGenMessageCont()
  {
    return gen_msg_cont;
  }

  // ---------------------------------------------------------------------------
  //   getMessageCont
  //
  // ---------------------------------------------------------------------------
  protected ORAData getMessageCont() 
  {
    // The container is handed out as ORAData, the JDBC driver's interface for custom object
    // values.
    return (ORAData)bytes_msg_cont;
  }

  void populateGenMessageContainer(OracleConnection db_conn) 
  throws JMSException
  {
    // Fills gen_msg_cont for sending as message type 1. It always makes a new session-duration
    // temporary BLOB on db_conn for a body over 2000 bytes. As a side effect it leaves the message
    // in read mode with read-only properties, through reset.
    Integer temp_int       = null;
    int bytes_len      = 0;
    int loblen   = 0;
    oracle.sql.BLOB      temp_lob   = null;  
    byte [] raw_data   = null;
    byte [] byte_data   = null;

    AQjmsOracleDebug.trace( 4, "AQjmsBytesMessage.populateGenMessageContainer", "entry" );

    try
    {
      gen_msg_cont.setHeader( super.header_ext );

      // message type 1: bytes message
      temp_int = new  Integer(1);
      gen_msg_cont.setMessageType( (Integer) temp_int );
      
      // The copy is taken before reset. reset calls getBytesData again and gets the same array, so
      // the length read here matches the body later exposed for reading.
      byte_data = this.getBytesData();
      bytes_len = this.bytes_data.length;
      
      // switch the body to read mode before populating the container
      this.reset();
      
      // always set the length in all attributes
      temp_int = new Integer( bytes_len );
      gen_msg_cont.setBytesLen(temp_int);
      AQjmsOracleDebug.trace( 5, "AQjmsBytesMessage.populateGenMessageContainer", 
                              "- bytes_len: " + bytes_len );
      
      // Split example: a 2000-byte body goes into the raw attribute with no LOB, while a 2001-byte
      // body gets a null raw attribute and is copied into a new BLOB. populateMessageContainer,
      // readBytesMessageContainer and write_lob use the same threshold, and all of them must agree
      // for a body to be read back.
      if (bytes_len  > 2000)
      {
        // raw_data is still null here, so the raw attribute is cleared and only the LOB holds the
        // body.
        gen_msg_cont.setBytesRaw( (byte []) raw_data );
        temp_lob  =  oracle.sql.BLOB.createTemporary(db_conn, false,
                                                   oracle.sql.BLOB.DURATION_SESSION);
        // putBytes positions start at 1, so offset 1 writes from the first byte of the LOB.
        loblen= temp_lob.putBytes(1, byte_data); 
        // The new LOB is kept only in the container; the bytes_lob field is not set to it.
        gen_msg_cont.setBytesLob( (oracle.sql.BLOB) temp_lob );
      }
      else
      { 
        gen_msg_cont.setBytesRaw( (byte []) byte_data );
        // temp_lob is still null here, so a small body also clears the LOB attribute.
        gen_msg_cont.setBytesLob( (oracle.sql.BLOB) temp_lob );
      }
    }
    catch (SQLException e)
    {
      throw new AQjmsException(e);
    }
    AQjmsOracleDebug.trace( 4, "AQjmsBytesMessage.populateMessageContainer", 
                            "exit" );
  }  //end populateGenMessageContainer
  

  // ---------------------------------------------------------------------------
  //   populateMessageContainer
  //
  // ---------------------------------------------------------------------------

  protected void populateMessageContainer( OracleConnection db_conn,
                                     boolean create_lob          )
     throws javax.jms.JMSException, SQLException
  {
    // Works like populateGenMessageContainer but fills bytes_msg_cont, and the caller can skip
    // creating the BLOB. It also calls reset, so the message ends up in read mode.
    Integer temp_int       = null;
    int bytes_len      = 0;
    int loblen   = 0;
    oracle.sql.BLOB      temp_lob   = null;  
    byte [] raw_data   = null;
    byte [] byte_data   = null;

    AQjmsOracleDebug.trace( 4, "AQjmsBytesMessage.populateMessageContainer", 
                            "entry" );

    bytes_msg_cont.setHeader( super.header_ext );

    byte_data = this.getBytesData();
    bytes_len = this.bytes_data.length;

    // switch the body to read mode before populating the container
    this.reset();

    // always set the length in all attributes
    temp_int = new Integer( bytes_len );
    bytes_msg_cont.setBytesLen(temp_int);
    AQjmsOracleDebug.trace( 5, "AQjmsBytesMessage.populateMessageContainer", 
                            "- bytes_len: " + bytes_len );

    // With create_lob false, a body over 2000 bytes gets a null raw attribute and its LOB
    // attribute is not assigned here. write_lob is the method that writes such a body into the LOB
    // of the stored row.
    if (bytes_len  > 2000)
    {
      bytes_msg_cont.setBytesRaw( (byte []) raw_data );
      if (create_lob)
      {
        temp_lob  =  oracle.sql.BLOB.createTemporary(db_conn, false, oracle.sql.BLOB.DURATION_SESSION);
        loblen= temp_lob.putBytes(1, byte_data); 
        bytes_msg_cont.setBytesLob( (oracle.sql.BLOB) temp_lob );
      }
    }
    else
    { 
      // A small body goes in raw, and the null temp_lob clears the LOB attribute.
      bytes_msg_cont.setBytesRaw( (byte []) byte_data );
      bytes_msg_cont.setBytesLob( (oracle.sql.BLOB) temp_lob );
    }

    AQjmsOracleDebug.trace( 4, "AQjmsBytesMessage.populateMessageContainer", 
                            "exit" );
  }  //end populateMessageContainer


  //---------------------------------------------------------------------------
  //   readBoolean
  //
  //---------------------------------------------------------------------------

  public boolean readBoolean()
     throws javax.jms.JMSException
  {
    // Reads one byte, and any nonzero value is true. In every typed read, an EOFException becomes
    // error 160 and any other IOException becomes error 157.
    if(this.isBodyWriteOnly())
    {
      AQjmsError.throwMsgNotReadableEx(162);
      return false;
    }
    try
    {
      return bytes_datainstream.readBoolean();
    }
    catch (EOFException e)
    {
      AQjmsError.throwEOFileEx(160, e.getMessage());
    }
    catch (IOException e)
    {
      AQjmsError.throwEx(157, e.getMessage());
    }
    
    return false;
  } // end readBoolean

  //---------------------------------------------------------------------------
  //   readByte
  //
  //---------------------------------------------------------------------------

  public byte readByte()
     throws javax.jms.JMSException
  {
    // Reads one signed byte, so the byte FF gives -1.
    if(this.isBodyWriteOnly())
    {
      AQjmsError.throwMsgNotReadableEx(162);
      return (byte) 0;
    }
    try
    {
      return bytes_datainstream.readByte();
    }
    catch (EOFException e)
    {
      AQjmsError.throwEOFileEx(160, e.getMessage());
    }
    catch (IOException e)
    {
      AQjmsError.throwEx(157, e.getMessage());
    }

    return (byte) 0;
  } // end readByte()


  //---------------------------------------------------------------------------
  //   readBytes
  //
  //---------------------------------------------------------------------------

  public int readBytes(byte [] value)
     throws javax.jms.JMSException
  {
    // Unlike the typed reads, end of data is reported by returning -1, because
    // DataInputStream.read does not raise EOFException. The count returned can be less than
    // value.length. Example: with 3 bytes left and an 8-byte array it returns 3, and the next call
    // returns -1. An empty array returns 0.
    if(this.isBodyWriteOnly())
    {
     
      AQjmsError.throwMsgNotReadableEx(162);
      return 0;
    }

    try
    {
      return bytes_datainstream.read(value, 0, value.length);
    }
    catch (EOFException e)
    {
      AQjmsError.throwEOFileEx(160, e.getMessage());
      return -1;
     }
    catch (IOException e)
    {
      AQjmsError.throwEx(157, e.getMessage());
    }
    
    return 0;
  } // end readBytes

  //---------------------------------------------------------------------------
  //   readBytes with length
  //
  //---------------------------------------------------------------------------

  public int readBytes(byte [] value, int len)
     throws javax.jms.JMSException
  {
    // Reads at most len bytes into the start of value. A len below 0 or above value.length makes
    // the stream throw IndexOutOfBoundsException, which is not caught here.
    if(this.isBodyWriteOnly())
    {
      AQjmsError.throwMsgNotReadableEx(162);
      return 0;
    }

    try
    {
      return bytes_datainstream.read(value, 0, len);
    }
    catch (EOFException e)
    { 
      AQjmsError.throwEOFileEx(160, e.getMessage());
      return -1;
    }
    catch (IOException e)
    {
      AQjmsError.throwEx(157, e.getMessage());
    }
 
    return 0;
  } // end readBytes
  
  //---------------------------------------------------------------------------
  //   readBytesMessageContainer
  //
  //---------------------------------------------------------------------------

  void readBytesMessageContainer() throws javax.jms.JMSException
  {
    // Loads the body from bytes_msg_cont, and the stored length decides where the body lives.
    // Example: length 5000 reads 5000 bytes from the LOB starting at position 1, while length 100
    // takes the raw attribute as it is.
    int loblen = 0;
    byte [] byte_lobdata = null;


    AQjmsOracleDebug.trace( 4, "AQjmsBytesMessage.readBytesMessageContainer", 
                            "entry" );
    try
    {
      loblen = bytes_msg_cont.getBytesLen();
      AQjmsOracleDebug.trace( 5, "AQjmsBytesMessage.readBytesMessageContainer",
                              "- bytes_len: " + loblen );

      // Must use the same 2000-byte threshold as the populate methods, or a body stored in one
      // place is looked for in the other.
      if( loblen > 2000 )
      { 
        // large payloads are kept in the LOB
        bytes_lob    = bytes_msg_cont.getBytesLob();
        // A null LOB leaves byte_lobdata null, and the container constructors turn the null body
        // into an empty array.
        if ( bytes_lob != null )
          byte_lobdata = bytes_lob.getBytes(1, loblen);
        bytes_data = byte_lobdata;
      }
      else
      {
        bytes_data = bytes_msg_cont.getBytesRaw();
      }
    }
    catch (SQLException e)
    { 
      throw new AQjmsException(e);
    }
    
    AQjmsOracleDebug.trace( 4, "AQjmsBytesMessage.readBytesMessageContainer", 
                            "exit" );
  } // end readBytesmessageContainer

  //---------------------------------------------------------------------------
  //   readChar
  //
  //---------------------------------------------------------------------------

  public char readChar()
     throws javax.jms.JMSException
  {
    // Reads two bytes, high byte first, as one UTF-16 code unit, matching writeChar.
    if(this.isBodyWriteOnly())
    {
      AQjmsError.throwMsgNotReadableEx(162);
      return 0;
    }

    try
    {
      return bytes_datainstream.readChar();
    }
    catch (EOFException e)
    { 
      AQjmsError.throwEOFileEx(160, e.getMessage());
    }
    catch (IOException e)
    {
      AQjmsError.throwEx(157, e.getMessage());
    }
    
    return 0;
  } // end readChar
  
  //---------------------------------------------------------------------------
  //   readDouble
  //
  //---------------------------------------------------------------------------

  public double readDouble()
     throws javax.jms.JMSException
  {
    // Reads eight bytes, high byte first, as the IEEE 754 bits of a double.
    if(this.isBodyWriteOnly())
    {
      AQjmsError.throwMsgNotReadableEx(162);
      return 0;
    }

    try
    { 
      return bytes_datainstream.readDouble();
    }
    catch (EOFException e)
    {
      AQjmsError.throwEOFileEx(160, e.getMessage());
    }
    catch (IOException e)
    {
      AQjmsError.throwEx(157, e.getMessage());
    }
    
    return 0;
  } // end readDouble
  
  //---------------------------------------------------------------------------
  //   readFloat
  //
  //---------------------------------------------------------------------------

  public float readFloat()
     throws javax.jms.JMSException
  {
    // Reads four bytes, high byte first, as the IEEE 754 bits of a float.
    if(this.isBodyWriteOnly())
    {
      AQjmsError.throwMsgNotReadableEx(162);
      return 0;
    }

    try
    {
      return bytes_datainstream.readFloat();
    }
    catch (EOFException e)
    {
      AQjmsError.throwEOFileEx(160, e.getMessage());
    }
    catch (IOException e)
    {
      AQjmsError.throwEx(157, e.getMessage());
    }
    
    return 0;
  } // end readFloat
  
  //---------------------------------------------------------------------------
  //   readInt
  //
  //---------------------------------------------------------------------------

  public int readInt()
     throws javax.jms.JMSException
  {
    // Reads four bytes, high byte first. Example: 00 00 01 00 gives 256.
    if(this.isBodyWriteOnly())
    {
      AQjmsError.throwMsgNotReadableEx(162);
      return 0;
    }

    try
    {
      return bytes_datainstream.readInt();
    }
    catch (EOFException e)
    {
      AQjmsError.throwEOFileEx(160, e.getMessage());
    }
    catch (IOException e)
    {
      AQjmsError.throwEx(157, e.getMessage());
    }

    return 0;
  } // end readInt
  
  //---------------------------------------------------------------------------
  //   readLong
  //
  //---------------------------------------------------------------------------

  public long readLong()
     throws javax.jms.JMSException
  {
    // Reads eight bytes, high byte first, as a signed long.
    if(this.isBodyWriteOnly())
    {
      AQjmsError.throwMsgNotReadableEx(162);
      return 0;
    }

    try
    {
      return bytes_datainstream.readLong();
    }
    catch (EOFException e)
    {
      AQjmsError.throwEOFileEx(160, e.getMessage());
    }
    catch (IOException e)
    {
      AQjmsError.throwEx(157, e.getMessage());
    }
    
    return 0;
  } // end readLong
  
  //---------------------------------------------------------------------------
  //   readShort
  //
  //---------------------------------------------------------------------------

  public short readShort()
     throws javax.jms.JMSException
  {
    // Reads two bytes as a signed value. Example: FF FE gives -2.
    if(this.isBodyWriteOnly())
    {
      AQjmsError.throwMsgNotReadableEx(162);
      return 0;
    }

    try
    {
      return bytes_datainstream.readShort();
    }
    catch (EOFException e)
    {
      AQjmsError.throwEOFileEx(160, e.getMessage());
    }
    catch (IOException e)
    {
      AQjmsError.throwEx(157, e.getMessage());
    }
    
    return 0;
  } // end readShort
  
  
  //---------------------------------------------------------------------------
  //   readUTF
  //
  //---------------------------------------------------------------------------

  public String readUTF()
     throws javax.jms.JMSException
  {
    // Reads a 2-byte length and then that many bytes of modified UTF-8, matching writeUTF. Running
    // out of data partway raises error 160. Malformed bytes raise UTFDataFormatException, an
    // IOException, which becomes error 157.
    if(this.isBodyWriteOnly())
    {
      AQjmsError.throwMsgNotReadableEx(162);
      return null;
    }

    try
    {
      return bytes_datainstream.readUTF();
    }
    catch (EOFException e)
    { 
      AQjmsError.throwEOFileEx(160, e.getMessage());
    }
    catch (IOException e)
    {
      AQjmsError.throwEx(157, e.getMessage());
    }
    
    return null;
  } // end readUTF

  //---------------------------------------------------------------------------
  //   readUnsignedByte
  //
  //---------------------------------------------------------------------------

  public int readUnsignedByte()
     throws javax.jms.JMSException
  {
    // Returns 0 to 255. The byte FF gives 255 here, where readByte gives -1.
    if(this.isBodyWriteOnly())
    {
      AQjmsError.throwMsgNotReadableEx(162);
      return 0;
    }

    try
    {
      return bytes_datainstream.readUnsignedByte();
    }
    catch (EOFException e)
    { 
      AQjmsError.throwEOFileEx(160, e.getMessage());
    }
    catch (IOException e)
    {
      AQjmsError.throwEx(157, e.getMessage());
    }
    
    return 0;
  } // end readUnsignedByte

  //---------------------------------------------------------------------------
  //   readUnsignedShort
  //
  //---------------------------------------------------------------------------

  public int readUnsignedShort()
     throws javax.jms.JMSException
  {
    // Returns 0 to 65535. FF FE gives 65534 here, where readShort gives -2.
    if(this.isBodyWriteOnly())
    {
      AQjmsError.throwMsgNotReadableEx(162);
      return 0;
    }

    try
    {
      return bytes_datainstream.readUnsignedShort();
    }
    catch (EOFException e)
    {
      AQjmsError.throwEOFileEx(160, e.getMessage());
    }
    catch (IOException e)
    {
      AQjmsError.throwEx(157, e.getMessage());
    }
   
    return 0;
  } // end readUnsignedShort
  


  //---------------------------------------------------------------------------
  //   reset
  //
  //---------------------------------------------------------------------------

  public void reset() 
     throws javax.jms.JMSException
  {

    // reset must write whatever is in bytes_outstream to bytes_data
    byte[]  bytes_data1 = null;  // AQjms internal use only
    // getBytesData copies the written bytes only while bytes_data is null. Calling reset again
    // therefore rewinds to the start of the same body. Example: writeInt(7) then reset gives a
    // 4-byte body and readInt returns 7; a second reset lets readInt return 7 again.
    bytes_data1 = this.getBytesData();
 
    // Read mode makes every write method fail with error 163 until clearBody, and the properties
    // become read-only too.
    this.setAccessMode(0);  // read mode
    this.setPropReadOnly(true);
    
    // re-create the instream    
    this.bytes_instream = new ByteArrayInputStream(bytes_data1);
    this.bytes_datainstream = new DataInputStream(bytes_instream);

    // re-create the outstream
    this.bytes_outstream.reset();
    // The write buffer can be emptied because its bytes are already in bytes_data.
    this.bytes_dataoutstream   = new DataOutputStream(bytes_outstream);
   
  } // end reset
  
  //---------------------------------------------------------------------------
  //   writeBoolean
  //
  //---------------------------------------------------------------------------

  public void writeBoolean(boolean value)
     throws javax.jms.JMSException
  {


    // Writes one byte, 1 for true and 0 for false. In every write method, read mode raises error
    // 163 and an IOException raises error 157.
    if(this.isBodyReadOnly())
    {
      AQjmsError.throwMsgNotWriteableEx(163); 
    }
    else 
    {
      try
      {
        bytes_dataoutstream.writeBoolean(value);
      }
      catch (IOException e)
      {
        AQjmsError.throwEx(157, e.getMessage());
      }
    }
  } // end writeBoolean
  
  //---------------------------------------------------------------------------
  //   writeByte
  //
  //---------------------------------------------------------------------------

  public void writeByte(byte value)
     throws  javax.jms.JMSException
  {


    // Writes the byte as it is, one byte long.
    if(this.isBodyReadOnly())
    {
      AQjmsError.throwMsgNotWriteableEx(163); 
    }
    else 
    {
      try
      {
        bytes_dataoutstream.writeByte(value);
      }
      catch (IOException e)
      {
        AQjmsError.throwEx(157, e.getMessage());
      }
    }
  } // end writeByte
  
  //---------------------------------------------------------------------------
  //   writeBytes
  //
  //---------------------------------------------------------------------------

  public void writeBytes(byte [] value)
     throws javax.jms.JMSException
  {


    // Copies the bytes with no length prefix, so a reader must know how many to read. A null array
    // writes nothing and raises no error.
    if(this.isBodyReadOnly())
    {
      AQjmsError.throwMsgNotWriteableEx(163); 
    }
    else 
    {
      if(value == null)
        return;
      
      try
      {
        bytes_dataoutstream.write(value, 0, value.length);
      }
      catch (IOException e)
      {
        AQjmsError.throwEx(157, e.getMessage());
      }
    }
  } // end writeBytes


  //---------------------------------------------------------------------------
  //   writeBytes with length
  //
  //---------------------------------------------------------------------------

  public void writeBytes(byte [] value, int offset, int len)
     throws javax.jms.JMSException
  {


    // Writes value[offset] up to value[offset + len - 1]. Bounds outside the array make the stream
    // throw IndexOutOfBoundsException, which is not caught here.
    if(this.isBodyReadOnly())
    {
      AQjmsError.throwMsgNotWriteableEx(163); 
    }
    else 
    {
      if(value == null)
        return;
      
      try
      {
        bytes_dataoutstream.write(value, offset, len);
      }
      catch (IOException e)
      {
        AQjmsError.throwEx(157, e.getMessage());
      }
    }
  } // end writeBytes
  
  //---------------------------------------------------------------------------
  //   writeChar
  //
  //---------------------------------------------------------------------------

  public void writeChar(char value)
     throws javax.jms.JMSException
  {


    // Writes two bytes, high byte first.
    if(this.isBodyReadOnly())
    {
      AQjmsError.throwMsgNotWriteableEx(163); 
    }
    else 
    {
      try
      {
        bytes_dataoutstream.writeChar(value);
      }
      catch (IOException e)
      {
        AQjmsError.throwEx(157, e.getMessage());
      }
    }
  } // end writeChar
  
  //---------------------------------------------------------------------------
  //   writeDouble
  //
  //---------------------------------------------------------------------------

  public void writeDouble(double value)
     throws javax.jms.JMSException
  {


    // Writes Double.doubleToLongBits of the value as eight bytes, high byte first.
    if(this.isBodyReadOnly())
    {
      AQjmsError.throwMsgNotWriteableEx(163); 
    }
    else 
    {
      try
      {
        bytes_dataoutstream.writeDouble(value);
      }
      catch (IOException e)
      {
        AQjmsError.throwEx(157, e.getMessage());
      }
    }
  } // end writeDouble
  
  //---------------------------------------------------------------------------
  //   writeFloat
  //
  //---------------------------------------------------------------------------

  public void writeFloat(float value)
     throws javax.jms.JMSException
  {


    // Writes Float.floatToIntBits of the value as four bytes, high byte first.
    if(this.isBodyReadOnly())
    {
      AQjmsError.throwMsgNotWriteableEx(163); 
    }
    else 
    {
      try
      {
        bytes_dataoutstream.writeFloat(value);
      }
      catch (IOException e)
      {
        AQjmsError.throwEx(157, e.getMessage());
      }
    }
  } // end writeFloat
  
  //---------------------------------------------------------------------------
  //   writeInt
  //
  //---------------------------------------------------------------------------

  public void writeInt(int value)
     throws javax.jms.JMSException
  {


    // Writes four bytes, high byte first. Example: 256 becomes 00 00 01 00.
    if(this.isBodyReadOnly())
    {
      AQjmsError.throwMsgNotWriteableEx(163); 
    }
    else 
    {
      try
      {
        bytes_dataoutstream.writeInt(value);
      }
      catch (IOException e)
      {
        AQjmsError.throwEx(157, e.getMessage());
      }
    }
  } // end writeInt
  
  //---------------------------------------------------------------------------
  //   writeLong
  //
  //---------------------------------------------------------------------------

  public void writeLong(long value)
     throws javax.jms.JMSException
  {


    // Writes eight bytes, high byte first.
    if(this.isBodyReadOnly())
    {
      AQjmsError.throwMsgNotWriteableEx(163);     
    }
    else 
    {
      try
      {
        bytes_dataoutstream.writeLong(value);   
      }
      catch (IOException e)
      {
        AQjmsError.throwEx(157, e.getMessage());
      }
    }
  } // end writeLong
  
  //---------------------------------------------------------------------------
  //   writeObject
  //
  //---------------------------------------------------------------------------

  public void writeObject(Object value)
     throws javax.jms.JMSException
  {

    // The read-only check comes before the null check, so a null in read mode reports error 163
    // rather than a NullPointerException. Each branch calls the public typed writer, which checks
    // the mode again.
    if(this.isBodyReadOnly())
    {
      AQjmsError.throwMsgNotWriteableEx(163); 
    }
    else if(value == null)
    {
      // Throw the NullPointerException (as per spec).    
      throw new java.lang.NullPointerException(AQjmsError.getMessage(229));
    }
    else
    {
      // Each wrapper type goes to the matching typed writer, so it is encoded exactly like a
      // direct call. Any unlisted type raises a format error.
      if (value instanceof Integer)
      {
        Integer i_value = (Integer) value;
        
        writeInt(i_value.intValue());

      }
      else if (value instanceof Long)
      {
        Long lng_value = (Long) value;

        writeLong(lng_value.longValue());

      }
      else if (value instanceof Float)
      {
        Float flt_value = (Float) value;

        writeFloat(flt_value.floatValue());
      }
      else if (value instanceof Short)
      {        
      
        Short s_value = (Short) value;

        writeShort(s_value.shortValue());
      }      
      else if (value instanceof Byte)
      {
        Byte b_value = (Byte) value;

        writeByte(b_value.byteValue());
      }      
      else if (value instanceof Double)
      {
        Double dbl_value = (Double) value;

        writeDouble(dbl_value.doubleValue());
      }      
      else if (value instanceof String)
      {
        // A String is written with writeUTF, with its 2-byte length prefix, so readUTF can read it
        // back.
        String str_value = value.toString();
        writeUTF(str_value);
      }
      else if (value instanceof Boolean)
      {
        Boolean bool_value = (Boolean) value;
        writeBoolean(bool_value.booleanValue());
      }
      else if (value instanceof Character)
        writeChar(((Character)value).charValue());
      else if (value instanceof byte [])
      {
        // A byte array is written with no length prefix, unlike a String.
        byte [] b_arr_value = (byte []) value;
        writeBytes(b_arr_value);
      }
      else
      {
        // Message format exception 
        AQjmsError.throwMsgFormatEx(161, null);
      }
    }

  } // end writeObject
  
  //---------------------------------------------------------------------------
  //   writeShort
  //
  //---------------------------------------------------------------------------

  public void writeShort(short value)
     throws javax.jms.JMSException
  {
    // Writes the low 16 bits as two bytes, high byte first.
    if(this.isBodyReadOnly())
    {
      AQjmsError.throwMsgNotWriteableEx(163); 
    }
    else 
    {
      try
      {
        bytes_dataoutstream.writeShort(value);
      }
      catch (IOException e)
      {
        AQjmsError.throwEx(157, e.getMessage());
      }
    }
  } // end writeShort
  
  //---------------------------------------------------------------------------
  //   writeUTF
  //
  //---------------------------------------------------------------------------

  public void writeUTF(String value)
     throws javax.jms.JMSException
  {
    // Writes a 2-byte length and then modified UTF-8. A string whose encoding is over 65535 bytes
    // makes DataOutputStream throw UTFDataFormatException, reported as error 157. A null string
    // throws NullPointerException from the stream.
    if(this.isBodyReadOnly())
    {
      AQjmsError.throwMsgNotWriteableEx(163); 
    }
    else 
    {
      try
      {
        bytes_dataoutstream.writeUTF(value);
      }
      catch (IOException e)
      {
        AQjmsError.throwEx(157, e.getMessage());
      }
    }
  } // end writeUTF

  //---------------------------------------------------------------------------
  //   write_lob
  //     
  //---------------------------------------------------------------------------
  // msgid is the id of the stored message whose LOB is written
  protected void write_lob( Connection db_conn,       // database connection
                            String     qtable,        // queue table to read from
                            byte[]     msgid,         // msgid of the message
                            boolean    gen_message,   // is this a GenMsg 
                            boolean    anydata_dest   // is this anydata dest 
                          )
    throws javax.jms.JMSException
  {
    // This local shadows the field, so the LOB fetched here is neither kept nor freed by
    // closeContainer.
    oracle.sql.BLOB bytes_lob = null;

    int ret_err       = 0;
    byte[] outMsgid   = null;
          
    Statement st = null;
    String dq_sql     = null;

    AQjmsOracleDebug.trace( 4, "AQjmsBytesMessage.write_blob", "entry" );

    try
    {
      // flush the data from bytes_outstream to bytes_data
      byte [] bytes_data = getBytesData();
      // getBytesData copies any pending writes first, so the length and bytes match what the
      // populate methods stored.
      int bytes_len = bytes_data.length;

      // qtable is checked after the body is copied. A null qtable raises error 122 whatever the
      // body size.
      if (qtable == null)
      {
        AQjmsOracleDebug.trace( 1, "AQjmsBytesMessage.write_blob", 
                                "Internal error - qtable is null"); 
        
        AQjmsError.throwEx( 122, "qtable is null"); 
      }
      
      AQjmsOracleDebug.trace( 5, "AQjmsBytesMessage.write_blob", 
                              "- bytes_len: " + bytes_len + 
                              "   qtable: " + qtable      );

      // Bodies of 2000 bytes or fewer need nothing here, because the raw attribute already carries
      // them.
      if (bytes_len > 2000) // if size > 2000 bytes, write lob 
      {
        // At this point we need to get the LOB for this message before it can
        // be replaced
        ORADataFactory factory;
        // The factory must match the object type stored in user_data, generic or bytes, so that
        // getORAData builds the right container class.
        if (gen_message)
          factory = AQjmsGenMessage_C.getFactory();
        else
          factory = AQjmsBytesMessage_C.getFactory();

        AQjmsOracleDebug.trace( 5, "AQjmsBytesMessage.write_blob", 
                                "is_anydata_dest: " + anydata_dest);   
        // For anydata destinations a database function pulls the BLOB out of the payload;
        // otherwise user_data is read as a whole object. qtable is joined into the SQL text, while
        // msgid is a bind parameter.
        if (anydata_dest)
           dq_sql = "SELECT dbms_aqin.aq$_getblob_from_jmsanydata(user_data) FROM " + qtable + " where msgid = ?";
        else
           dq_sql = "SELECT user_data FROM " + qtable + " where msgid = ?";
         st = (OracleCallableStatement)db_conn.prepareCall(dq_sql);
        ((OracleCallableStatement) st).setBytes( 1, msgid); 
        ResultSet rs = ((OracleCallableStatement) st).executeQuery();
        // Only the first matching row is used. No row leaves bytes_lob null, which leads to error
        // 122 below.
        if (rs.next()) 
        {
          if (anydata_dest)
             bytes_lob = ((OracleResultSet) rs).getBLOB(1);
          else
             if (gen_message)
                bytes_lob = ((AQjmsGenMessage_C) ((OracleResultSet)rs).
                      getORAData(1, (ORADataFactory)factory)).getBytesLob();
             else
                bytes_lob = ((AQjmsBytesMessage_C) ((OracleResultSet)rs).
                      getORAData(1, (ORADataFactory)factory)).getBytesLob();
        }
        if ( bytes_lob == null )
          {
            AQjmsOracleDebug.trace( 1, "AQjmsBytesMessage.write_blob", 
                                    "Internal error - bytes_lob is null"); 
            AQjmsError.throwEx( 122, "bytes_lob is null"
                              ); 
          }
        // Writes the body from position 1 through the LOB locator read from the selected row.
        bytes_lob.putBytes( 1, bytes_data );
        // Closing the statement also closes its result set, and errors from close are ignored.
        try { st.close(); } catch (Exception e) {}
      } // end if (bytes_len > 2000) // if size > 2000 bytes, write lob 

    } // end try
    catch (SQLException e)
    {
      // On SQLException the statement is closed if it was opened, and the error is rethrown
      // wrapped in an AQjmsException.
      try { if (st != null) st.close(); } catch (Exception ee) {}
      throw new AQjmsException(e);
    }

    AQjmsOracleDebug.trace( 4, "AQjmsBytesMessage.write_blob", "exit" );
  } // end write_lob


  
} // end public class AQjmsBytesMessage 

/* End of file AQjmsBytesMessage.java */
