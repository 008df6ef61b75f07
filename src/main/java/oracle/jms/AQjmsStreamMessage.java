package oracle.jms;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.EOFException;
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
import java.util.HashSet;
import java.util.Set;

import javax.jms.JMSException;
import javax.jms.StreamMessage;

import oracle.jdbc.OracleCallableStatement;
import oracle.jdbc.OracleConnection;
import oracle.jdbc.OracleResultSet;
import oracle.sql.BLOB;
import oracle.sql.ORAData;
import oracle.sql.ORADataFactory;

/**
 * <P>
 * A <CODE>StreamMessage</CODE> is a message whose payload consists of
 * a stream of Java primitive values, strings and byte arrays.  It is filled
 * and read sequentially.  It inherits from <CODE>AQjmsMessage</CODE> and
 * adds a stream message body.
 * </P>
 *
 * <P>
 * Every <CODE>write&lt;Type&gt;</CODE> method writes its value to an
 * <CODE>ObjectOutputStream</CODE> using the matching Java wrapper object,
 * e.g. <CODE>writeInt(int)</CODE> writes an <CODE>Integer</CODE>
 * using <CODE>ObjectOutputStream.writeObject(Object)</CODE>.
 * Strings and byte arrays are written as they are.
 * </P>
 *
 * <P>
 * The <CODE>read&lt;Type&gt;</CODE> methods accept some conversions from
 * other written types, e.g. a numeric value can be read from a String.
 * Disallowed conversions throw a <CODE>MessageFormatException</CODE>;
 * a String that cannot be parsed throws a
 * <CODE>java.lang.NumberFormatException</CODE>.
 * </P>
 */
public
class     AQjmsStreamMessage
extends   AQjmsMessage
implements StreamMessage
{
   /**
    * A null value means the output stream has not yet been captured.
    */
   byte[]                    bytes_data;       /* marshalled data - either buffer
                                                  or LOB optimized  */
   AQjmsStreamMessage_C      stream_msg_cont;  
   AQjmsGenMessage_C         gen_msg_cont;
   ByteArrayInputStream      bytes_instream;
   ObjectInputStream         bytes_objectinstream;
   ByteArrayOutputStream     bytes_outstream;
   ObjectOutputStream        bytes_objectoutstream;

   /**
    * This holds the undelivered rest of a byte array that readBytes is returning in parts.
    */
   byte[]                    bytes_cache = null;
   /**
    * This is true while readBytes still owes either more bytes or a closing -1.
    */
   boolean                   cache_valid = false;

   /**
    * This is the BLOB the body was read from; closeContainer frees it.
    */
   BLOB                      bytes_lob = null;

   /* Classes that may appear in a stream message body */
   private static final Set<String> STREAM_BODY_CLASSES =
      new HashSet<String>(Arrays.asList(
         "java.lang.Boolean", "java.lang.Byte", "java.lang.Short",
         "java.lang.Character", "java.lang.Integer", "java.lang.Long",
         "java.lang.Float", "java.lang.Double", "java.lang.String",
         "java.lang.Number", "[B"));

   /** Opens an object stream over the message body that accepts only
     * the element types a stream message can hold.
     */
   private static
   ObjectInputStream openBodyInputStream(ByteArrayInputStream in)
      throws IOException
   {
      // The constructor reads the serialization stream header at once, so a body that does not
      // start with one fails here with an IOException. A class outside STREAM_BODY_CLASSES fails
      // while it is being resolved, before any instance of it is built.
      return new ObjectInputStream(in)
      {
         protected Class<?> resolveClass(ObjectStreamClass desc)
            throws IOException, ClassNotFoundException
         {
            // Every class descriptor in the stream passes through here, superclasses included. A
            // serialized Integer also names java.lang.Number, which is why Number is in the set
            // although no write method stores one. "[B" is the JVM name of byte[]. The rejection
            // is an IOException subtype, so the typed read methods report it through their
            // IOException branch and readObject through its own InvalidClassException branch.
            if (!STREAM_BODY_CLASSES.contains(desc.getName()))
               throw new InvalidClassException(desc.getName(),
                  "unsupported type in stream message");
            return super.resolveClass(desc);
         }
      };
   }

   /** constructor for an empty, writable message
    */
   AQjmsStreamMessage() throws JMSException
   {
      super(true);

      try
      {
         bytes_data = null;
         stream_msg_cont = new AQjmsStreamMessage_C();
         stream_msg_cont.setHeader(header_ext);
         gen_msg_cont = new AQjmsGenMessage_C();
         gen_msg_cont.setHeader(header_ext);

         bytes_outstream = new ByteArrayOutputStream();
         // The ObjectOutputStream constructor writes the stream header into bytes_outstream at
         // once.
         bytes_objectoutstream = new ObjectOutputStream(bytes_outstream);

         // New messages start writable.
         access_mode = 1;
      }
      catch (IOException e)
      {
         AQjmsError.throwEx(157, e.getMessage());
      }
      catch (SQLException e)
      {
          throw new AQjmsException(e);
      }
   }
 
   /** constructor to create a new message based on supplied message
    */
   AQjmsStreamMessage(AQjmsMessage message) throws JMSException
   {
      // The body of message is not copied; this message's body starts empty.
      super(message);

      try
      {
         stream_msg_cont = new AQjmsStreamMessage_C();
         stream_msg_cont.setHeader(header_ext);
         gen_msg_cont = new AQjmsGenMessage_C();
         gen_msg_cont.setHeader(header_ext);

         bytes_outstream = new ByteArrayOutputStream();
         bytes_objectoutstream = new ObjectOutputStream(bytes_outstream);
      }
      catch (IOException e)
      {
         AQjmsError.throwEx(157, e.getMessage());
      }
      catch (SQLException e)
      {
          throw new AQjmsException(e);
      }
   }
 
   /** constructor for an empty jms message in a session
    */
   AQjmsStreamMessage(AQjmsSession session) throws JMSException
   {
      super(session, true);

      try
      {
         bytes_data = null;
         stream_msg_cont = new AQjmsStreamMessage_C();
         stream_msg_cont.setHeader(header_ext);
         gen_msg_cont = new AQjmsGenMessage_C();
         gen_msg_cont.setHeader(header_ext);

         bytes_outstream = new ByteArrayOutputStream();
         bytes_objectoutstream = new ObjectOutputStream(bytes_outstream);

         access_mode = 1;
      }
      catch (IOException e)
      {
         AQjmsError.throwEx(157, e.getMessage());
      }
      catch (SQLException e)
      {
          throw new AQjmsException(e);
      }
   }

   /** constructor to construct a Stream message from the generic container
    */
   AQjmsStreamMessage(AQjmsSession session, AQjmsGenMessage_C container)
      throws JMSException
   {
      super(session, true);

      try
      {
         bytes_data = null;

         /* Copy the generic container's header, length, raw and lob
          * fields into a new AQjmsStreamMessage_C container.
          */
         stream_msg_cont = new AQjmsStreamMessage_C();
         stream_msg_cont.setHeader(container.getHeader());
         stream_msg_cont.setBytesLen(container.getBytesLen());
         stream_msg_cont.setBytesRaw(container.getBytesRaw());
         stream_msg_cont.setBytesLob(container.getBytesLob());
         // The message adopts the received header, so its properties come from the container.
         header_ext = container.getHeader();

         // This needs stream_msg_cont to be filled first; it sets bytes_data.
         readStreamMessageContainer();

         bytes_instream        = new ByteArrayInputStream(bytes_data);
         // The stream header is read here, so a malformed body fails in the constructor.
         bytes_objectinstream  = openBodyInputStream(bytes_instream);
         bytes_outstream       = new ByteArrayOutputStream();
         bytes_objectoutstream = new ObjectOutputStream(bytes_outstream);

         // Received messages start in the same read mode that reset sets, at the first element.
         access_mode = 0;
      }
      catch (IOException e)
      {
         AQjmsError.throwEx(157, e.getMessage());
      }
      catch (SQLException e)
      {
          throw new AQjmsException(e);
      }
   }

   /** constructor to construct a Stream message from the container
    */
   AQjmsStreamMessage(AQjmsSession session,
                      AQjmsStreamMessage_C stream_msg_cont)
      throws JMSException
   {
      super(session, true);

      try
      {
         bytes_data = null;

         // The given container is used as it is, not copied.
         this.stream_msg_cont = stream_msg_cont;
         header_ext = this.stream_msg_cont.getHeader();

         readStreamMessageContainer();

         bytes_instream        = new ByteArrayInputStream(bytes_data);
         bytes_objectinstream  = openBodyInputStream(bytes_instream);
         bytes_outstream       = new ByteArrayOutputStream();
         bytes_objectoutstream = new ObjectOutputStream(bytes_outstream);

         access_mode = 0;
      }
      catch (IOException e)
      {
         AQjmsError.throwEx(157, e.getMessage());
      }
      catch (SQLException e)
      {
          throw new AQjmsException(e);
      }
   }

   /** constructor to construct a AQjmsStreamMessage from raw marshalled data
    */
   AQjmsStreamMessage(AQjmsSession session, byte[] bytes_data) 
      throws JMSException
   {
      super(session, true);

      try
      {
         // ByteArrayInputStream reads from this array directly, so changes the caller makes to it
         // show up in later reads.
         this.bytes_data = bytes_data;

         bytes_instream        = new ByteArrayInputStream(this.bytes_data);
         bytes_objectinstream  = openBodyInputStream(bytes_instream);
         bytes_outstream       = new ByteArrayOutputStream();
         bytes_objectoutstream = new ObjectOutputStream(bytes_outstream);

         access_mode = 0;
      }
      catch (IOException e)
      {
         AQjmsError.throwEx(157, e.getMessage());
      }
   }

   /** Fails while a byte array is being read in parts by readBytes;
     * other elements cannot be read until it is finished.
     */
   private
   void checkCacheInvalid()
      throws JMSException
   {
      // cache_valid is set only by readBytes, and cleared by it once the array is finished or by
      // reset.
      if (cache_valid)
         AQjmsError.throwMsgFormatEx(161,
                                     null);
   }

   /** per JMS spec
    */
   public
   void clearBody()
      throws JMSException
   {
      // With bytes_data null, the next getBytesData snapshots the new output instead of the old
      // body.
      bytes_data = null; 
      setAccessMode(1);

      setPropReadOnly(false);
      // This releases any BLOB kept from reading a received body.
      closeContainer();

      /* Set up the stream, ready to write
       */
      bytes_outstream.reset();

      try
      {
         // A fresh ObjectOutputStream writes a new stream header into the emptied buffer and
         // starts with an empty handle table. Reusing the old stream would leave the buffer
         // without a header and could emit back-references to objects of the cleared body.
         bytes_objectoutstream = new ObjectOutputStream(bytes_outstream);
      }
      catch (IOException e)
      {
         AQjmsError.throwEx(157, e.getMessage());
      }
   }

   /** per JMS spec
    */
   public
   void clearProperties()
      throws JMSException
   {
      super.clearProperties();

      try
      {
         // The raw-data constructor leaves stream_msg_cont null, hence the check. Otherwise the
         // container is pointed at header_ext as it stands after clearing.
         if (stream_msg_cont != null)
            stream_msg_cont.setHeader(header_ext);
      }
      catch (SQLException e)
      {
          throw new AQjmsException(e);
      }
   }

   protected 
   void closeContainer()
   {
       // A failure to free the BLOB is only traced, never thrown.
       if (bytes_lob != null)
       {
           try
           {
               bytes_lob.freeTemporary();
           }
           catch(SQLException e)
           {
               AQjmsOracleDebug.traceEx(1, "AQjmsBytesMessage.closeContainer (LOB Leak!!)", e);
           }
       }
       // The field is cleared either way, so a second call does nothing.
       bytes_lob = null;
   }

   byte[] getBytesData()
   {
      // The snapshot is taken once. Later writes to the output stream are not reflected until
      // clearBody sets bytes_data back to null. An unwritten body still holds the 4-byte
      // serialization header, so its length is 4, not 0.
      if (bytes_data == null) 
         bytes_data = bytes_outstream.toByteArray();
      return bytes_data;
   }

   AQjmsGenMessage_C getGenMessageCont()
   {
      return this.gen_msg_cont;
   }

   protected ORAData getMessageCont()
   {
      return this.stream_msg_cont;
   }

   /** Populates the generic message container from the message body
    */
   void populateGenMessageContainer(oracle.jdbc.OracleConnection jdbc_conn)
      throws JMSException 
   {
      ByteArrayOutputStream out_stream = null;
      int array_size = 0;

      ObjectOutputStream object_out_stream = null;
      int object_count = 0;

      byte[] bytes_val = null;

      AQjmsOracleDebug.trace(4, "AQjmsStreamMessage.populateGenMessageContainer", "entry");

      try
      {
         gen_msg_cont.setHeader(header_ext);
         Integer gen_msg_type = new Integer(2);
         gen_msg_cont.setMessageType(gen_msg_type); 

         /* Get stream message data as byte array
          */
         bytes_val = getBytesData();
         // getBytesData has just set bytes_data, so it is not null here.
         int bytes_len = bytes_data.length;
         // reset leaves the message in read mode with read-only properties, positioned at the
         // first element.
         reset();

         gen_msg_cont.setBytesLen(new Integer(bytes_len));

         AQjmsOracleDebug.trace(5, "AQjmsStreamMessage.populateGenMessageContainer", "- bytes_len: " + bytes_len); 

         /* If message size > 2000, instantiate the LOB
          * and populate with message data
          */
         if (bytes_len > 2000)
         {
            gen_msg_cont.setBytesRaw(null);

            BLOB tmplob = BLOB.createTemporary(jdbc_conn, false, 10);
            // BLOB positions start at 1.
            tmplob.putBytes(1, bytes_val);
            gen_msg_cont.setBytesLob(tmplob);
         }
         else
         {
            /* Else, copy message data into the generic container
             */
            gen_msg_cont.setBytesRaw(bytes_val);
            gen_msg_cont.setBytesLob(null);
         }

      }
      catch(SQLException e)
      {
          throw new AQjmsException(e);
      }
      AQjmsOracleDebug.trace(4, 
            "AQjmsStreamMessage.populateGenMessageContainer", "exit");
   }

   /** Populates the message container from the existing object stream
    */
   protected
   void populateMessageContainer(oracle.jdbc.OracleConnection jdbc_conn,
                                 boolean                      isSubClass)
      throws JMSException, SQLException 
   {
      ByteArrayOutputStream out_stream = null;
      int array_size = 0;

      ObjectOutputStream object_out_stream = null;

      byte[] bytes_val = null;

      AQjmsOracleDebug.trace(4, 
         "AQjmsStreamMessage.populateMessageContainer", "entry");

      stream_msg_cont.setHeader(header_ext);

      /* Get stream message data as byte array
       */
      bytes_val = getBytesData();
      int bytes_len = bytes_data.length;
      reset();

      stream_msg_cont.setBytesLen(new Integer(bytes_len));

      AQjmsOracleDebug.trace(5, 
         "AQjmsStreamMessage.populateMessageContainer", "- bytes_len: " + bytes_len); 

      /* If message size > 2000, instantiate the LOB
       * and populate with message data
       */
      if (bytes_len > 2000)
      {
         stream_msg_cont.setBytesRaw(null);

         // A temporary BLOB is created only when isSubClass is set. Otherwise raw is cleared and
         // the LOB field keeps whatever it held. write_lob is the method here that writes such
         // bodies into a BLOB read back from the queue table.
         if (isSubClass)
         {
            BLOB tmplob = BLOB.createTemporary(jdbc_conn, false, 10);
            tmplob.putBytes(1, bytes_val);
            stream_msg_cont.setBytesLob(tmplob);
         }
      }
      else
      {
         /* Else, copy message data into stream container
          */
         stream_msg_cont.setBytesRaw(bytes_val);
         stream_msg_cont.setBytesLob(null);
      }

      AQjmsOracleDebug.trace(4, 
         "AQjmsStreamMessage.populateMessageContainer", "exit");
   }

   /** Reads the next element of the stream. If there are no more
     * elements in the stream, a <CODE>MessageEOFException</CODE>
     * is thrown.
     *
     * @return next boolean value in stream
     *
     * @exception JMSException general
     * @exception MessageEOFException If there are no more elements in
     * the stream
     * @exception MessageFormatException If a non boolean is read.
     * @exception MessageNotReadableException If the message is write
     * only.
     */
   public
   boolean readBoolean()
      throws JMSException
   {
      Object  o = null;
      boolean ret = false;

      if (isBodyWriteOnly())
      {
         AQjmsError.throwMsgNotReadableEx(162);
         return ret;
      }

      checkCacheInvalid();

      try
      {
         // Boolean or String is accepted. A String never fails: Boolean.valueOf gives true only
         // for "true" in any letter case, so "yes" or "1" read as false. A null element or any
         // other type gives a format error.
         o = bytes_objectinstream.readObject();
         /* Check the type of the object read */
         if (o instanceof java.lang.Byte ||
             o instanceof java.lang.Short ||
             o instanceof java.lang.Character ||
             o instanceof java.lang.Integer ||
             o instanceof java.lang.Long ||
             o instanceof java.lang.Float ||
             o instanceof java.lang.Double ||
             o instanceof byte[])
            AQjmsError.throwMsgFormatEx(161,
                                        null); 
         else if (o instanceof java.lang.Boolean)
            ret = ((Boolean)o).booleanValue();
         else if (o instanceof java.lang.String)
            ret = Boolean.valueOf(((String)o)).booleanValue();
         else
            AQjmsError.throwMsgFormatEx(161,
               "invalid type");
      }
      catch (ClassNotFoundException e)
      {
         AQjmsError.throwMsgFormatEx(161,
                                     e.getMessage());
         return false;
      }
      catch (EOFException e)
      {
         AQjmsError.throwEOFileEx(160,
                                  e.getMessage());
         return false;
      }
      catch (IOException e)
      {
         AQjmsError.throwEx(157, e.getMessage());
         return false;
      }
      return ret;
   }

   /** Reads the next element of the stream. If there are no more
     * elements in the stream, a <CODE>MessageEOFException</CODE>
     * is thrown.
     *
     * @return next byte value in stream
     *
     * @exception JMSException general
     * @exception MessageEOFException If there are no more elements in
     * the stream
     * @exception MessageFormatException If a non byte is read.
     * @exception MessageNotReadableException If the message is write
     * only.
     */
   public
   byte readByte()
      throws JMSException
   {
      Object o   = null;
      byte   ret = 0;

      if (isBodyWriteOnly())
      {
         AQjmsError.throwMsgNotReadableEx(162);
         return ret;
      }

      checkCacheInvalid();

      try
      {
         // This marks the byte position before the element, so the NumberFormatException branch
         // can move the byte stream back to it. ByteArrayInputStream ignores the read limit
         // argument.
         bytes_instream.mark(bytes_instream.available());

         // Only Byte and String are accepted. A String is parsed with Byte.valueOf, which rejects
         // values outside -128 to 127, e.g. "200".
         o = bytes_objectinstream.readObject();
         /* Check the type of the object read */
         if (o instanceof java.lang.Boolean ||
             o instanceof java.lang.Character ||
             o instanceof java.lang.Short ||
             o instanceof java.lang.Integer ||
             o instanceof java.lang.Long ||
             o instanceof java.lang.Float ||
             o instanceof java.lang.Double ||
             o instanceof byte[])
            AQjmsError.throwMsgFormatEx(161,
                                        null);
         else if (o instanceof java.lang.Byte)
            ret = ((Byte)o).byteValue();
         else if (o instanceof java.lang.String)
            ret = Byte.valueOf((String)o).byteValue();
         else
            AQjmsError.throwMsgFormatEx(161,
               "invalid type");
      }
      catch (NumberFormatException e)
      {
	// Only readByte rewinds on a String that fails to parse. The NumberFormatException is rethrown
	// as it is, not wrapped in a JMSException. A failure while rewinding is ignored, so the parse
	// error is the one reported.
	try
        {
          bytes_instream.reset();
          // The object stream is rebuilt and replayed up to the marked position, so its handle
          // table matches the bytes still to be read.
          int left = bytes_instream.available();
          bytes_instream = new ByteArrayInputStream(bytes_data);
          bytes_objectinstream = openBodyInputStream(bytes_instream);
          while (bytes_instream.available() > left)
            bytes_objectinstream.readObject();
        }
        catch( Exception re )
        {
          // ignore ..
        }
        throw e;
      }
      catch (ClassNotFoundException e)
      {
         AQjmsError.throwMsgFormatEx(161,
                                     e.getMessage());
         return ret;
      }
      catch (EOFException e)
      {
         AQjmsError.throwEOFileEx(160,
                                  e.getMessage());
         return ret;
      }
      catch (IOException e)
      {
         AQjmsError.throwEx(157, e.getMessage());
         return ret;
      }
      return ret;
   }

   /** Reads a byte array field from the stream message.
     *
     * <P>If the byte array is longer than <CODE>value</CODE>, the
     * remaining bytes are returned by subsequent calls.  After a byte
     * array has been read, a further call may return -1 to mark its end.
     * While a byte array is being read in parts, no other element can
     * be read.</P>
     *
     * @param value Buffer into which the data is read
     *
     * @return The actual number of bytes read, -1 if the end of the
     *   byte array was reached.
     *
     * @exception JMSException general
     * @exception MessageNotReadableException If the message is write
     * only.
     */
   public
   int readBytes(byte[] value)
      throws JMSException
   {
      Object  o = null;
      byte[]  ret = null;
      int     arr_size = 0;
      byte[]  new_bytes_cache = null;

      if (isBodyWriteOnly())
      {
         AQjmsError.throwMsgNotReadableEx(162);
         return 0;
      }

      // readBytes does not call checkCacheInvalid, because it is the method that drains the cache.
      // A null buffer fails with NullPointerException at its first use.
      try
      {
         /* If a cache is in operation, check to see if this new
          * request can be satisfied from this cache.
          */
         if (cache_valid)
         {
            // cache_valid with no remainder means the last array was delivered whole or ended
            // exactly at the buffer's end. This call consumes that state and returns -1 without
            // touching the stream.
            if (bytes_cache == null)
            {
               cache_valid = false;
               return -1;
            }

            // The tail fits, so it is copied and the array ends. Only an exact fill leaves
            // cache_valid set, which makes -1 the next result. A shorter tail clears it, and the
            // next call reads the next element. Example: 10 bytes into a 4-byte buffer return 4,
            // 4, 2, then the next element. Into a 5-byte buffer they return 5, 5, -1.
            if (bytes_cache.length <= value.length)
            {
               arr_size = bytes_cache.length;
               System.arraycopy(bytes_cache, 0, value, 0, bytes_cache.length);
               /* If the rest exactly fills the buffer, the next
                * request returns -1
                */
               cache_valid = (bytes_cache.length == value.length);
               bytes_cache = null;
               return arr_size;
            }
            else
            {
               // The remainder is larger than the buffer, so value.length bytes are delivered and
               // the rest is kept as a fresh array. Example: 6 bytes left and a 4-byte buffer
               // leave 2 cached.
               System.arraycopy(bytes_cache, 0, value, 0, value.length);
               new_bytes_cache = new byte[bytes_cache.length - value.length];
               System.arraycopy(bytes_cache, value.length, new_bytes_cache,
                                0, new_bytes_cache.length);
               bytes_cache = new_bytes_cache;
               /* the cache may potentially be good for a next request
                */
               cache_valid = true;
               return value.length;
            }
         }

         // No cache is in use, so a new element is read. A null element, as written by
         // writeObject(null), fails as an invalid type. At the end of the stream the EOF error is
         // thrown, not -1.
         o = bytes_objectinstream.readObject();
         /* Check the type of the object read */
         if (o instanceof java.lang.Byte ||
             o instanceof java.lang.Short ||
             o instanceof java.lang.Character ||
             o instanceof java.lang.Integer ||
             o instanceof java.lang.Long ||
             o instanceof java.lang.Float ||
             o instanceof java.lang.Double ||
             o instanceof java.lang.String)
            AQjmsError.throwMsgFormatEx(161,
                                        null);
         else if (o instanceof byte[])
         {
            ret = (byte[])o;
            // The whole array fits. Only an exact fill leaves cache_valid set, which makes -1 the
            // next result; a shorter array (an empty one returns 0) ends the element here.
            if (ret.length <= value.length)
            {
               System.arraycopy(ret, 0, value, 0, ret.length);
               bytes_cache = null;
               cache_valid = (ret.length == value.length);
               return ret.length;
            }
            else
            {
               // A zero-length buffer takes this branch for any non-empty array. It returns 0 and
               // caches the whole array.
               System.arraycopy(ret, 0, value, 0, value.length);
               new_bytes_cache = new byte[ret.length - value.length];
               System.arraycopy(ret, value.length, new_bytes_cache, 0,
                                new_bytes_cache.length);
               bytes_cache = new_bytes_cache;
               cache_valid = true;
               return value.length;
            }
         }
         else
            AQjmsError.throwMsgFormatEx(161,
               "invalid type");
      }
      catch (ClassNotFoundException e)
      {
         AQjmsError.throwMsgFormatEx(161,
            e.getMessage());
         return 0;
      }
      catch (EOFException e)
      {
         AQjmsError.throwEOFileEx(160,
                                  e.getMessage());
         return 0;
      }
      catch (IOException e)
      {
         AQjmsError.throwEx(157, e.getMessage());
         return 0;
      }
      return 0;
   }

   /** Reads the next element of the stream. If there are no more
     * elements in the stream, a <CODE>MessageEOFException</CODE>
     * is thrown.
     *
     * @return next char value in stream
     *
     * @exception JMSException general
     * @exception MessageEOFException If there are no more elements in
     * the stream
     * @exception MessageFormatException If a non char is read.
     * @exception MessageNotReadableException If the message is write
     * only.
     */
   public
   char readChar()
      throws JMSException
   {
      Object o = null;
      char   ret = Character.MIN_VALUE;

      if (isBodyWriteOnly())
      {
         AQjmsError.throwMsgNotReadableEx(162);
         return ret;
      }

      checkCacheInvalid();

      try
      {
         // Only a Character is accepted; even a one-letter String is a format error. A null
         // element throws NullPointerException rather than a JMSException.
         o = bytes_objectinstream.readObject();
         /* Check the type of the object read */
         if (o != null)
         {
            if (o instanceof java.lang.Boolean ||
                o instanceof java.lang.Byte ||
                o instanceof java.lang.Short ||
                o instanceof java.lang.Integer ||
                o instanceof java.lang.Long ||
                o instanceof java.lang.Float ||
                o instanceof java.lang.Double ||
                o instanceof byte[])
               AQjmsError.throwMsgFormatEx(161,
                                           null);
            else if (o instanceof java.lang.Character)
               ret = ((Character)o).charValue();
            else
               AQjmsError.throwMsgFormatEx(161,
                  "invalid type");
         }
         else
            throw new NullPointerException("readChar() of null value");
      }
      catch (ClassNotFoundException e)
      {
         AQjmsError.throwMsgFormatEx(161,
                                     e.getMessage());
         return ret;
      }
      catch (EOFException e)
      {
         AQjmsError.throwEOFileEx(160,
                                  e.getMessage());
         return ret;
      }
      catch (IOException e)
      {
         AQjmsError.throwEx(157, e.getMessage());
         return ret;
      }
      return ret;
   }

   /** Reads the next element of the stream. If there are no more
     * elements in the stream, a <CODE>MessageEOFException</CODE>
     * is thrown.
     *
     * @return next double value in stream
     *
     * @exception JMSException general
     * @exception MessageEOFException If there are no more elements in
     * the stream
     * @exception MessageFormatException If a non double is read.
     * @exception MessageNotReadableException If the message is write
     * only.
     */
   public
   double readDouble()
      throws JMSException
   {
      Object o = null;
      double ret = 0;

      if (isBodyWriteOnly())
      {
         AQjmsError.throwMsgNotReadableEx(162);
         return ret;
      }

      checkCacheInvalid();

      try
      {
         // A Float widens to double, so 0.1f reads as 0.10000000149011612. Integer and Long are
         // refused even though they would convert.
         o = bytes_objectinstream.readObject();
         /* Check the type of the object read */
         if (o instanceof java.lang.Boolean ||
             o instanceof java.lang.Byte ||
             o instanceof java.lang.Short ||
             o instanceof java.lang.Character ||
             o instanceof java.lang.Integer ||
             o instanceof java.lang.Long ||
             o instanceof byte[])
            AQjmsError.throwMsgFormatEx(161,
                                        null);
         else if (o instanceof java.lang.Float)
            ret = ((Float)o).doubleValue();
         else if (o instanceof java.lang.Double)
            ret = ((Double)o).doubleValue();
         else if (o instanceof java.lang.String)
            ret = Double.valueOf((String)o).doubleValue();
         else
            AQjmsError.throwMsgFormatEx(161,
               "invalid type");
      }
      catch (ClassNotFoundException e)
      {
         AQjmsError.throwMsgFormatEx(161,
                                     e.getMessage());
         return ret;
      }
      catch (EOFException e)
      {
         AQjmsError.throwEOFileEx(160,
                                  e.getMessage());
         return ret;
      }
      catch (IOException e)
      {
         AQjmsError.throwEx(157, e.getMessage());
         return ret;
      }
      return ret;
   }

   /** Reads the next element of the stream. If there are no more
     * elements in the stream, a <CODE>MessageEOFException</CODE>
     * is thrown.
     *
     * @return next float value in stream
     *
     * @exception JMSException general
     * @exception MessageEOFException If there are no more elements in
     * the stream
     * @exception MessageFormatException If a non float is read.
     * @exception MessageNotReadableException If the message is write
     * only.
     */
   public
   float readFloat()
      throws JMSException
   {
      Object o = null;
      float ret = 0;

      if (isBodyWriteOnly())
      {
         AQjmsError.throwMsgNotReadableEx(162);
         return ret;
      }

      checkCacheInvalid();

      try
      {
         // A Double is refused, since there is no narrowing to float. A String is parsed with
         // Float.valueOf.
         o = bytes_objectinstream.readObject();
         /* Check the type of the object read */
         if (o instanceof java.lang.Boolean ||
             o instanceof java.lang.Byte ||
             o instanceof java.lang.Short ||
             o instanceof java.lang.Character ||
             o instanceof java.lang.Integer ||
             o instanceof java.lang.Long ||
             o instanceof java.lang.Double ||
             o instanceof byte[])
            AQjmsError.throwMsgFormatEx(161,
                                        null);
         else if (o instanceof java.lang.Float)
            ret = ((Float)o).floatValue();
         else if (o instanceof java.lang.String)
            ret = Float.valueOf((String)o).floatValue();
         else
            AQjmsError.throwMsgFormatEx(161,
                "invalid type");
      }
      catch (ClassNotFoundException e)
      {
         AQjmsError.throwMsgFormatEx(161,
                                     e.getMessage());
         return ret;
      }
      catch (EOFException e)
      {
         AQjmsError.throwEOFileEx(160,
                                  e.getMessage());
         return ret;
      }
      catch (IOException e)
      {
         AQjmsError.throwEx(157, e.getMessage());
         return ret;
      }
      return ret;
   }

   /** Reads the next element of the stream. If there are no more
     * elements in the stream, a <CODE>MessageEOFException</CODE>
     * is thrown.
     *
     * @return next int value in stream
     *
     * @exception JMSException general
     * @exception MessageEOFException If there are no more elements in
     * the stream
     * @exception MessageFormatException If a non int is read.
     * @exception MessageNotReadableException If the message is write
     * only.
     */
   public
   int readInt()
      throws JMSException
   {
      Object o = null;
      int    ret = 0;

      if (isBodyWriteOnly())
      {
         AQjmsError.throwMsgNotReadableEx(162);
         return ret;
      }

      checkCacheInvalid();

      try
      {
         // Byte, Short, Integer and String are accepted; a Long is refused whatever its value. A
         // String that does not parse, e.g. "12x" or "3000000000", throws NumberFormatException
         // after the element has been consumed.
         o = bytes_objectinstream.readObject();
         /* Check the type of the object read */
         if (o instanceof java.lang.Boolean ||
             o instanceof java.lang.Character ||
             o instanceof java.lang.Long ||
             o instanceof java.lang.Float ||
             o instanceof java.lang.Double ||
             o instanceof byte[])
            AQjmsError.throwMsgFormatEx(161,
                                        null);
         else if (o instanceof java.lang.Byte)
            ret = ((Byte)o).intValue();
         else if (o instanceof java.lang.Short)
            ret = ((Short)o).intValue();
         else if (o instanceof java.lang.Integer)
            ret = ((Integer)o).intValue();
         else if (o instanceof java.lang.String)
            ret = Integer.valueOf((String)o).intValue();
         else
            AQjmsError.throwMsgFormatEx(161,
                "invalid type");
      }
      catch (ClassNotFoundException e)
      {
         AQjmsError.throwMsgFormatEx(161,
                                     e.getMessage());
         return ret;
      }
      catch (EOFException e)
      {
         AQjmsError.throwEOFileEx(160,
                                  e.getMessage());
         return ret;
      }
      catch (IOException e)
      {
         AQjmsError.throwEx(157, e.getMessage());
         return ret;
      }
      return ret;
   }

   /** Reads the next element of the stream. If there are no more
     * elements in the stream, a <CODE>MessageEOFException</CODE>
     * is thrown.
     *
     * @return next long value in stream
     *
     * @exception JMSException general
     * @exception MessageEOFException If there are no more elements in
     * the stream
     * @exception MessageFormatException If a non long is read.
     * @exception MessageNotReadableException If the message is write
     * only.
     */
   public
   long readLong()
      throws JMSException
   {
      Object o = null;
      long   ret = 0;

      if (isBodyWriteOnly())
      {
         AQjmsError.throwMsgNotReadableEx(162);
         return ret;
      }

      checkCacheInvalid();

      try
      {
         // Every integral wrapper and String is accepted; Character is refused.
         o = bytes_objectinstream.readObject();

         /* Check the type of the object read */
         if (o instanceof java.lang.Boolean ||
             o instanceof java.lang.Character ||
             o instanceof java.lang.Float ||
             o instanceof java.lang.Double ||
             o instanceof byte[])
            AQjmsError.throwMsgFormatEx(161,
                                        null);
         else if (o instanceof java.lang.Byte)
            ret = ((Byte)o).longValue();
         else if (o instanceof java.lang.Short)
            ret = ((Short)o).longValue();
         else if (o instanceof java.lang.Integer)
            ret = ((Integer)o).longValue();
         else if (o instanceof java.lang.Long)
            ret = ((Long)o).longValue();
         else if (o instanceof java.lang.String)
            ret = Long.valueOf((String)o).longValue();
         else
            AQjmsError.throwMsgFormatEx(161,
               "invalid type");
      }
      catch (ClassNotFoundException e)
      {
         AQjmsError.throwMsgFormatEx(161,
                                     e.getMessage());
         return ret;
      }
      catch (EOFException e)
      {
         AQjmsError.throwEOFileEx(160,
                                  e.getMessage());
         return ret;
      }
      catch (IOException e)
      {
         AQjmsError.throwEx(157, e.getMessage());
         return ret;
      }
      return ret;
   }

   /** Reads the next element of the stream. If there are no more
     * elements in the stream, a <CODE>MessageEOFException</CODE>
     * is thrown.
     *
     * @return next Object value in stream
     *
     * @exception JMSException general
     * @exception MessageEOFException If there are no more elements in
     * the stream
     * @exception MessageNotReadableException If the message is write
     * only.
     */
   public
   Object readObject()
      throws JMSException
   {
      Object o = null;

      if (isBodyWriteOnly())
      {
         AQjmsError.throwMsgNotReadableEx(162);
         return null;
      }

      checkCacheInvalid();

      try
      {
         // The element is returned as stored, null included. A byte[] comes back as a newly
         // deserialized array. Only the classes allowed by openBodyInputStream can come back.
         o = bytes_objectinstream.readObject();
         return o;
      }
      catch (EOFException e)
      {
         AQjmsError.throwEOFileEx(160,
                                  e.getMessage());
         return null;
      }
      catch (ClassNotFoundException e)
      {
         AQjmsError.throwEx(109,
                            e.getMessage());
         return null;
      }
      catch (InvalidClassException e)
      {
         // This catch has to come before the IOException catch, because InvalidClassException is a
         // subclass of it. It is the path taken by types refused in openBodyInputStream.
         AQjmsError.throwEx(156,
                            e.getMessage());
         return null;
      }
      catch (IOException e)
      {
         AQjmsError.throwEx(157, e.getMessage());
         return null;
      }
   }

   /** Reads the next element of the stream. If there are no more
     * elements in the stream, a <CODE>MessageEOFException</CODE>
     * is thrown.
     *
     * @return next short value in stream
     *
     * @exception JMSException general
     * @exception MessageEOFException If there are no more elements in
     * the stream
     * @exception MessageFormatException If a non short is read.
     * @exception MessageNotReadableException If the message is write
     * only.
     */
   public
   short readShort()
      throws JMSException
   {
      Object o = null;
      short  ret = 0;

      if (isBodyWriteOnly())
      {
         AQjmsError.throwMsgNotReadableEx(162);
         return ret;
      }

      checkCacheInvalid();

      try
      {
         // Only Byte, Short and String are accepted; an Integer is refused even when small, e.g.
         // 5.
         o = bytes_objectinstream.readObject();
         /* Check the type of the object read */
         if (o instanceof java.lang.Boolean ||
             o instanceof java.lang.Character ||
             o instanceof java.lang.Integer ||
             o instanceof java.lang.Long ||
             o instanceof java.lang.Float ||
             o instanceof java.lang.Double ||
             o instanceof byte[])
            AQjmsError.throwMsgFormatEx(161,
                                        null);
         else if (o instanceof java.lang.Short)
            ret = ((Short)o).shortValue();
         else if (o instanceof java.lang.Byte)
            ret = ((Byte)o).shortValue();
         else if (o instanceof java.lang.String)
            ret = Short.valueOf((String)o).shortValue();
         else
            AQjmsError.throwMsgFormatEx(161,
                "invalid type");
      }
      catch (ClassNotFoundException e)
      {
         AQjmsError.throwMsgFormatEx(161,
                                     e.getMessage());
         return ret;
      }
      catch (EOFException e)
      {
         AQjmsError.throwEOFileEx(160,
                                  e.getMessage());
         return ret;
      }
      catch (IOException e)
      {
         AQjmsError.throwEx(157, e.getMessage());
         return ret;
      }
      return ret;
   }

   void readStreamMessageContainer()
      throws JMSException
   {
      int array_size = 0;

      byte[] bytes_val = null;

      AQjmsOracleDebug.trace(4, 
            "AQjmsStreamMessage.readBytesMessageContainer", "entry");

      try
      {
         /* Get Data from LOB if size > 2000
          */
         int bytes_len = stream_msg_cont.getBytesLen();

         AQjmsOracleDebug.trace(5, 
            "AQjmsStreamMessage.readStreamMessageContainer", 
            "- bytes_len: " + bytes_len); 

         // This uses the same 2000-byte rule as the populate methods. Example: a 2500-byte body is
         // fetched with getBytes(1, 2500).
         if (bytes_len > 2000)
         {
            // The BLOB is kept in the field so that closeContainer can free it.
            bytes_lob = stream_msg_cont.getBytesLob();

            // If the container holds no LOB, bytes_data stays null.
            if (bytes_lob != null)
               bytes_val = bytes_lob.getBytes(1, (int)bytes_len); 
            bytes_data = (byte[])bytes_val;
         }
         else
         {
            /* Else, get data directly from container
             */
            bytes_val = stream_msg_cont.getBytesRaw();
            bytes_data = (byte[])bytes_val;
         }
      }
      catch (SQLException e)
      {
         throw new AQjmsException(e);
      }

      AQjmsOracleDebug.trace(4, 
         "AQjmsStreamMessage.readStreamMessageContainer", "exit");
   }

   /** Reads the next element of the stream as a String.  Wrapped
     * primitive values are converted with <CODE>toString()</CODE>;
     * byte arrays and other types cause a
     * <CODE>MessageFormatException</CODE>.
     *
     * @return the next string in the stream.
     *
     * @exception JMSException general
     * @exception MessageEOFException If there are no more elements in
     * the stream
     * @exception MessageFormatException If a non string is read.
     * @exception MessageNotReadableException If the message is write
     * only.
     */
   public
   String readString()
      throws JMSException
   {
      Object o = null;
      String ret = null;

      if (isBodyWriteOnly())
      {
         AQjmsError.throwMsgNotReadableEx(162);
         return ret;
      }

      checkCacheInvalid();

      try
      {
         // Each wrapper converts through toString, e.g. Character 'x' to "x" and Double 1.0 to
         // "1.0". byte[] and null elements fail.
         o = bytes_objectinstream.readObject();
         /* Check the type of the object read */
         if (o instanceof java.lang.Boolean ||
             o instanceof java.lang.Byte ||
             o instanceof java.lang.Short ||
             o instanceof java.lang.Character ||
             o instanceof java.lang.Integer ||
             o instanceof java.lang.Long ||
             o instanceof java.lang.Float ||
             o instanceof java.lang.Double)
            ret = o.toString();
         else if (o instanceof java.lang.String)
            ret = (String)o;
         else if (o instanceof byte[])
            AQjmsError.throwMsgFormatEx(161,
                                        null);
         else
            AQjmsError.throwMsgFormatEx(161,
                "invalid type");
      }
      catch (ClassNotFoundException e)
      {
         AQjmsError.throwMsgFormatEx(161,
                                     e.getMessage());
         return ret;
      }
      catch (EOFException e)
      {
         AQjmsError.throwEOFileEx(160,
                                  e.getMessage());
         return ret;
      }
      catch (IOException e)
      {
         AQjmsError.throwEx(157, e.getMessage());
         return ret;
      }
      return ret;
   }

   /** Per JMS spec
     */ 
   public
   void reset()
      throws JMSException
   {
      Object o = null;
      byte[] data = null;

      // The snapshot is taken before the switch to read mode, so it captures everything written so
      // far.
      data = getBytesData();
      setAccessMode(0);
      setPropReadOnly(true);

      try
      {
         // Reading restarts at the first element of the snapshot.
         cache_valid = false;
         bytes_cache = null;
         bytes_instream = new ByteArrayInputStream(data);
         bytes_objectinstream = openBodyInputStream(bytes_instream);

         // The output buffer is emptied and given a new header; from here on the body lives only
         // in bytes_data.
         bytes_outstream.reset();
         bytes_objectoutstream = new ObjectOutputStream(bytes_outstream);
      }
      catch (IOException e)
      {
         AQjmsError.throwEx(157, e.getMessage());
      }
   }

   /** Writes a boolean to the stream message as a
     * <CODE>Boolean</CODE> object.
     * 
     * @param value Boolean value to be written.
     *
     * @exception JMSException general
     * @exception MessageNotWriteableException If the message is read
     * only.
     */
   public
   void writeBoolean(boolean value)
      throws JMSException
   {
      if (isBodyReadOnly())
         AQjmsError.throwMsgNotWriteableEx(163);
      else
      {
         try
         {
            Boolean b = new Boolean(value);
            bytes_objectoutstream.writeObject(b);
         }
         catch (IOException e)
         {
            AQjmsError.throwEx(157, e.getMessage());
         }
      }
   }

   /** Writes a byte to the stream message.
     *
     * @param value byte value to be written.
     *
     * @exception JMSException general
     * @exception MessageNotWriteableException If the message is read
     * only.
     */
   public
   void writeByte(byte value)
      throws JMSException
   {
      if (isBodyReadOnly())
         AQjmsError.throwMsgNotWriteableEx(163);
      else
      {
         try
         {
            Byte b = new Byte(value);
            bytes_objectoutstream.writeObject(b);
         }
         catch (IOException e)
         {
            AQjmsError.throwEx(157, e.getMessage());
         }
      }
   }

   /** Writes a byte array to the stream message.
     *
     * <P>The byte array <CODE>value</CODE> is written in its entirety
     * into the <CODE>StreamMessage</CODE> as one field.</P>
     * 
     * @param value A byte array to be written.
     *
     * @exception JMSException general
     * @exception MessageNotWriteableException If the message is read
     * only.
     */
   public
   void writeBytes(byte[] value)
      throws JMSException
   {
      if (isBodyReadOnly())
         AQjmsError.throwMsgNotWriteableEx(163);
      else
      {
         try
         {
            // ObjectOutputStream writes a repeated array instance as a back-reference. Writing the
            // same array twice therefore reads back the contents it had at the first write, even
            // if it was changed in between.
            bytes_objectoutstream.writeObject(value);
         }
         catch (IOException e)
         {
            AQjmsError.throwEx(157, e.getMessage());
         }
      }
   }

   /** Writes a portion of a byte array to the stream message.
     * <P>
     * <CODE>length</CODE> bytes of <CODE>value</CODE>, starting at
     * <CODE>offset</CODE> in <CODE>value</CODE>, are written as one
     * byte array field.
     * </P>
     *
     * @param value A byte array holding the data
     * @param offset Start of the data within value
     * @param length Number of bytes within value to write
     *
     * @exception JMSException general
     * @exception MessageNotWriteableException If the message is read
     * only.
     */
   public
   void writeBytes(byte[] value, int offset, int length)
      throws JMSException
   {
      // The copy holds exactly length bytes starting at offset. Bounds errors from arraycopy
      // propagate unchecked.
      byte[] tmp = new byte[length];
      byte[] val = null;

      if (isBodyReadOnly())
         AQjmsError.throwMsgNotWriteableEx(163);
      else
      {
         try
         {
            System.arraycopy(value, offset, tmp, 0, length);
            bytes_objectoutstream.writeObject(tmp);
         }
         catch (IOException e)
         {
            AQjmsError.throwEx(157, e.getMessage());
         }
      }
   }

   /** Writes a char to the stream message.
     *
     * @param value char value to be written.
     *
     * @exception JMSException general
     * @exception MessageNotWriteableException If the message is read
     * only.
     */
   public
   void writeChar(char value)
      throws JMSException
   {
      if (isBodyReadOnly())
         AQjmsError.throwMsgNotWriteableEx(163);
      else
      {
         try
         {
            Character c = new Character(value);
            bytes_objectoutstream.writeObject(c);
         }
         catch (IOException e)
         {
            AQjmsError.throwEx(157, e.getMessage());
         }
      }
   }

   /** Writes a double to the stream message.
     *
     * @param value double value to be written.
     *
     * @exception JMSException general
     * @exception MessageNotWriteableException If the message is read
     * only.
     */
   public
   void writeDouble(double value)
      throws JMSException
   {
      if (isBodyReadOnly())
         AQjmsError.throwMsgNotWriteableEx(163);
      else
      {
         try
         {
            Double d = new Double(value);
            bytes_objectoutstream.writeObject(d);
         }
         catch (IOException e)
         {
            AQjmsError.throwEx(157, e.getMessage());
         }
      }
   }

   /** Writes a float to the stream message.
     *
     * @param value float value to be written.
     *
     * @exception JMSException general
     * @exception MessageNotWriteableException If the message is read
     * only.
     */
   public
   void writeFloat(float value)
      throws JMSException
   {
      if (isBodyReadOnly())
         AQjmsError.throwMsgNotWriteableEx(163);
      else
      {
         try
         {
            Float f = new Float(value);
            bytes_objectoutstream.writeObject(f);
         }
         catch (IOException e)
         {
            AQjmsError.throwEx(157, e.getMessage());
         }
      }
   }

   /** Writes an int to the stream message.
     *
     * @param value int value to be written.
     *
     * @exception JMSException general
     * @exception MessageNotWriteableException If the message is read
     * only.
     */
   public
   void writeInt(int value)
      throws JMSException
   {
      if (isBodyReadOnly())
         AQjmsError.throwMsgNotWriteableEx(163);
      else
      {
         try
         {
            Integer i = new Integer(value);
            bytes_objectoutstream.writeObject(i);
         }
         catch (IOException e)
         {
            AQjmsError.throwEx(157, e.getMessage());
         }
      }
   }

   /** Writes a long to the stream message.
     *
     * @param value long value to be written.
     *
     * @exception JMSException general
     * @exception MessageNotWriteableException If the message is read
     * only.
     */
   public
   void writeLong(long value)
      throws JMSException
   {
      if (isBodyReadOnly())
         AQjmsError.throwMsgNotWriteableEx(163);
      else
      {
         try
         {
            Long l = new Long(value);
            bytes_objectoutstream.writeObject(l);
         }
         catch (IOException e)
         {
            AQjmsError.throwEx(157, e.getMessage());
         }
      }
   }

   /**
    * Writes a Boolean, Byte, Short, Character, Integer, Long, Float,
    * Double, String, byte[] or null into the message stream.
    *
    * @exception JMSException general
    * @exception MessageNotWriteableException If the message is read
    * only.
    * @exception MessageFormatException If an unsupported type is
    * written.
    */
   public
   void writeObject(Object value)
      throws JMSException
   {
      if (isBodyReadOnly())
         AQjmsError.throwMsgNotWriteableEx(163);
      else
      {
         try
         {
            // null is written as a null reference. readObject returns it; the typed reads reject
            // it. Any other type, e.g. java.util.Date, gives a format error and writes nothing.
            if (value == null)
               bytes_objectoutstream.writeObject(value);
            else if (value instanceof java.lang.Boolean ||
                     value instanceof java.lang.Byte ||
                     value instanceof java.lang.Short ||
                     value instanceof java.lang.Character ||
                     value instanceof java.lang.Integer ||
                     value instanceof java.lang.Long ||
                     value instanceof java.lang.Float ||
                     value instanceof java.lang.Double ||
                     value instanceof java.lang.String)
               bytes_objectoutstream.writeObject(value);
            else if (value instanceof byte[])
               bytes_objectoutstream.writeObject(value);
            else
               AQjmsError.throwMsgFormatEx(161,
                                           null);
         }
         catch (IOException e)
         {
            AQjmsError.throwEx(157, e.getMessage());
         }
      }
   }

   /** Writes a short to the stream message.
     *
     * @param value short value to be written.
     *
     * @exception JMSException general
     * @exception MessageNotWriteableException If the message is read
     * only.
     */
   public
   void writeShort(short value)
      throws JMSException
   {
      if (isBodyReadOnly())
         AQjmsError.throwMsgNotWriteableEx(163);
      else
      {
         try
         {
            Short s = new Short(value);
            bytes_objectoutstream.writeObject(s);
         }
         catch (IOException e)
         {
            AQjmsError.throwEx(157, e.getMessage());
         }
      }
   }

   /** Writes a String to the stream message.
     *
     * @param value String value to be written.
     *
     * @exception JMSException general
     * @exception MessageNotWriteableException If the message is read
     * only.
     */
   public
   void writeString(String value)
      throws JMSException
   {
      if (isBodyReadOnly())
         AQjmsError.throwMsgNotWriteableEx(163);
      else
      {
         try
         {
            // A null String is written as a null reference, which readString then rejects.
            bytes_objectoutstream.writeObject(value);
         }
         catch (IOException e)
         {
            AQjmsError.throwEx(157, e.getMessage());
         }
      }
   }

    protected
    void write_lob(Connection conn, String qtable, byte[] msgId, boolean is_genmessage,
                   boolean is_anydata_dest)
    throws JMSException
    {
        // This local shadows the bytes_lob field; the field is not touched here.
        BLOB bytes_lob = null;
        int arr_size = 0;
        byte[] old_bytes = null;
        int bytes_len = 0;

        OracleCallableStatement msg_read = null;
        ResultSet row_read = null;

        AQjmsOracleDebug.trace(4, 
            "AQjmsStreamMessage.write_blob", "entry");

        try
        {
              old_bytes = getBytesData();
              bytes_len = bytes_data.length;

              if (qtable == null)
              {
                  AQjmsOracleDebug.trace(1, 
                      "AQjmsStreamMessage.write_blob", "Internal error - qtable is null");
                  AQjmsError.throwEx(122, "qtable is null");
              }

              AQjmsOracleDebug.trace(5, 
                  "AQjmsStreamMessage.write_blob", 
                  "- bytes_len: " + bytes_len + "   qtable: " + qtable);

               // Bodies of 2000 bytes or less need nothing here; they travel in the raw field.
               if (bytes_len > 2000)
               {
                  /* Get BLOB locator
                   */
                  ORADataFactory fact;
                  // The factory has to match the container type stored in the column, generic or
                  // stream.
                  if (is_genmessage)
                       fact = AQjmsGenMessage_C.getFactory();
                  else
                     fact = AQjmsStreamMessage_C.getFactory();

                  String readSQL;
                  
                  AQjmsOracleDebug.trace(5, 
                      "AQjmsStreamMessage.write_blob", "is_anydata_dest: " + is_anydata_dest);

                  // For ANYDATA destinations the BLOB comes from the database function instead of
                  // being read out of the column as a container object.
                  if (is_anydata_dest)
                  {
                      /*
                       * ANYDATA destinations: fetch the BLOB through a getter function in dbms_aqin.
                       */
                      readSQL = "SELECT dbms_aqin.aq$_getblob_from_jmsanydata(user_data) FROM " +
                              qtable + " where msgid = ?";
                          
                      msg_read = (OracleCallableStatement)conn.prepareCall(readSQL);
                  }
                  else
                  {
                      readSQL = "SELECT user_data FROM " +
                              qtable + " where msgid = ?";
                          
                      msg_read = (OracleCallableStatement)conn.prepareCall(readSQL);
                  }
                  
                  msg_read.setBytes(1, msgId);
                  row_read = msg_read.executeQuery();

                  // When no row matches, bytes_lob stays null and the error below is raised.
                  if (row_read.next())
                  {
                      if (is_anydata_dest)
                      {
                          OracleResultSet rs = (OracleResultSet)row_read;
                          bytes_lob = rs.getBLOB(1);
                      }
                      else
                      if (is_genmessage)
                          bytes_lob = ((AQjmsGenMessage_C)((oracle.jdbc.OracleResultSet)row_read).getORAData(1, fact)).getBytesLob();
                      else
                          bytes_lob = ((AQjmsStreamMessage_C)((oracle.jdbc.OracleResultSet)row_read).getORAData(1, fact)).getBytesLob();
                  }

                  if (bytes_lob == null)
                  {
                      AQjmsOracleDebug.trace(1, 
                          "AQjmsStreamMessage.write_blob", 
                          "Internal error - bytes_lob is null");
                      AQjmsError.throwEx(122, 
                          "bytes_lob is null");
                  }

                  // The whole body is written starting at position 1 of the fetched LOB.
                  bytes_lob.putBytes(1, old_bytes);
               // A failure while closing is ignored once the data has been written.
               try {msg_read.close();} catch (Exception e2) {}
               }
        }
        catch (SQLException e)
        {
               // The statement is closed before the SQL error is wrapped and rethrown.
               try {if (msg_read != null) msg_read.close();} catch(Exception e1){}
               throw new AQjmsException(e);
        }
        AQjmsOracleDebug.trace(4, 
            "AQjmsStreamMessage.write_blob", "exit");
    }

}  /* end class AQjmsStreamMessage */
