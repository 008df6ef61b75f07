package oracle.jms.plsql;

import oracle.sql.BLOB;
import oracle.sql.CLOB;
import oracle.sql.NUMBER;
import oracle.sql.STRUCT;

/** This class provides static methods to be called from PL/SQL
  * procedures to interact with non-persistent StreamMessages.
  * Each PL/SQL message is represented by a unique identifier which can be used
  * to locate the corresponding message data. 
  * Non-zero return values from a method represent a JMS exception error code.
  * The error code can then be used to raise, if required, the corresponding
  * JMS exception.
  * @see ExceptionHandler
  *
  */

public class StreamMsgHandler
{
  // Shared instance of MsgStore for StreamMessage (message type 2).
  private static MsgStore msgStore = new MsgStore(2);
  
  /** Clean a message specified by the msg_id parameter.
    * An error code is returned if the msg_id does not refer to a valid message.
    * @param msgId The message to clean.
    */
  public static int clean(int msgId)
  {
    try
    {
      msgStore.cleanMsgEntity(msgId);
      return 0;
    }
    catch (Throwable e)
    {
      return ExceptionHandler.getErrorCode(e);
    }
  }
  
  /** Clean all messages.
    */
  public static int clean_all()
  {
    try
    {
      msgStore.cleanAllMsgEntity();
      return 0;
    }
    catch (Throwable e)
    {
      return ExceptionHandler.getErrorCode(e);
    }
  }
  
  /** Clear the body of a message and set a valid message_id.
    * If message_id is not negative, it is reused; otherwise a new
    * message_id is returned.
    * @param msgId The id of message to be cleared.
    * @param newId  Contains id of the cleared message.
    */
  public static int clear_body(int msgId, int[] newId)
  {
    try
    {
      if (msgId < 0)
        newId[0] = msgStore.createMsgEntity();
      else 
        newId[0] = msgStore.createMsgEntity(msgId);
      return 0;
    }
    catch (Throwable e)
    {
      return ExceptionHandler.getErrorCode(e);
    }
  }
  
  /** This method causes all of the objects in this message to become 
    * serialized and returned in a RAW form suitable to send as a JMS message.
    * @param msgId The specified message.
    * @param data Byte array of return data.
    * @param lob Temporary Blob containing the return data.
    */
  public static int flush(int msgId, byte[][] data, BLOB[] lob)
  {
    try
    {
      // Flushing a read-mode entity returns the original bytes, so the message can be flushed
      // whether or not it was reset.
      byte[] byteArray = ((StreamMsgEntity)msgStore.getMsgEntity(msgId)).flush();
    
      // It is better to use LOB than RAW when data size is large.
      if (byteArray.length > 2000)
      {
        // A new BLOB here lasts only for the call, unlike the session-duration BLOB in
        // MapMsgHandler.flush.
        if (lob[0] == null)
          lob[0] = BLOB.createTemporary(ResourceMgr.getConnection(), true, 
                                        BLOB.DURATION_CALL);
        else
          lob[0].trim(0);
        lob[0].putBytes(1, byteArray);
      }
      else
        data[0] = byteArray;
        
      return 0;
    }
    catch (Throwable e)
    {
      return ExceptionHandler.getErrorCode(e);
    }
  }
  
  /** Get the access mode of the specified message.
    * @param msgId The specified message.
    * @param mode The access mode.
    */
  public static int get_mode(int msgId, int[] mode)
  {
    try
    {
      mode[0] = ((StreamMsgEntity)msgStore.getMsgEntity(msgId)).getMode();
      return 0;
    }
    catch (Throwable e)
    {
      return ExceptionHandler.getErrorCode(e);
    }
  }
  
  /** Prepare to deserialize a message.
    * @param msgId The pointer to the specified message.
    * @param newId Contains id of the prepared message.
    * @param msgData Raw bytes containing a serialized StreamMessage.
    * @param lob Blob containing a serialized StreamMessage.
    */
  public static int prepare(int msgId, int[] newId, byte[] msgData, BLOB lob)
  {
    try
    {
      byte[] buf = null;
      // Raw bytes win over the LOB; with neither, a new write-mode entity is created.
      if (msgData != null)
        buf = msgData;
      else if (lob != null)
      {
        int lobLen = (int)lob.length();
        buf = lob.getBytes(1, lobLen);
      }
      
      if (msgId < 0)
        newId[0] = msgStore.createMsgEntity(buf);
      else  
        newId[0] = msgStore.createMsgEntity(msgId, buf);
      return 0;
    }
    catch (Throwable e)
    {
      return ExceptionHandler.getErrorCode(e);
    }
  }
   
  /** Read a Java bytes object and return it in a temporary Blob.
    * @param msgId The specified message.
    * @param lob Temporary Blob containing the message data.
    */
  public static int read_bytes(int msgId, BLOB[] lob)
  {
    try
    {
      // 9: bytes type
      Object obj = ((StreamMsgEntity)msgStore.getMsgEntity(msgId)).readObject(
      		                                           9);
      // A null value or the end of the stream gives a null LOB with success.
      if (obj == null)
      {
        lob[0] = null;
        return 0;
      }
      
      byte[] byteArray = (byte[])obj;
      if (lob[0] == null)
         lob[0] = BLOB.createTemporary(ResourceMgr.getConnection(), true, 
                                       BLOB.DURATION_CALL);
      else
         lob[0].trim(0);
      lob[0].putBytes(1, byteArray);
      return 0;
    }
    catch (Throwable e)
    {
      return ExceptionHandler.getErrorCode(e);
    }
  }
   
  /** Read an Unicode character value back as a VARCHAR2. 
    * @param msgId The specified message.
    * @param data The value.
    */
  public static int read_char(int msgId, String[] data)
  {
    try
    {
      // 7: char type
      Object obj = ((StreamMsgEntity)msgStore.getMsgEntity(msgId)).readObject(
      		                                           7);
      if (obj == null)
        data[0] = null;
      else
        data[0] = ((Character)obj).toString();
      return 0;
    }
    catch (Throwable e)
    {
      return ExceptionHandler.getErrorCode(e);
    }
  }

  /** Read a number object with expected value type. 
    * An error code is returned if the value is not convertible to the
    * specified type.
    * @param msgId The specified message.
    * @param data The value.
    * @param type The expected value type.
    * @see TypeConversion
    */
  public static int read_number(int msgId, NUMBER[] data, int type)
  {
    try
    {
      // Reading advances the stream even if the conversion then fails, so a failed typed read
      // skips that value.
      data[0] = TypeConversion.objToNumber((
		        (StreamMsgEntity)msgStore.getMsgEntity(msgId)).readObject(type), type);
      return 0;
    }
    catch (Throwable e)
    {
      return ExceptionHandler.getErrorCode(e);
    }
  }
   
  /** Read a Java object and convert it back to a JMS value in a JMS Java StructValue.
    * The JMS value will then be convertible into its equivalent native PL/SQL type
    * @param msgId The specified message.
    * @param data The value.
    * @param type The value type.
    * @see TypeConversion
    */
  public static int read_object(int msgId, STRUCT[] data, int[] type)
  {
    try
    {
      // A null here also means the end of the stream and is returned as the JMS null value.
      Object obj = ((StreamMsgEntity)msgStore.getMsgEntity(msgId)).readObject();
      TypeConversion.objToJmsValue(obj, data, type);
      return 0;
    }
    catch (Throwable e)
    {
      // Map to NULL STRUCT (type 1) on failure.
      try
      {
        // The NULL STRUCT pair is still set on failure so the out parameters are never left unset.
        type[0] = 1;
        data[0] = TypeConversion.getNullSTRUCT();
      }
      catch (Throwable e1)
      {
        // Should not reach here.
      }      
      return ExceptionHandler.getErrorCode(e);
    }
  }
  
  /** Read a VARCHAR2 value as a CLOB value. 
    * @param msgId The specified message.
    * @param data Temporary CLOB containing the value.
    */
  public static int read_string(int msgId, CLOB[] data)
  {
    try
    {
      // 8: string type
      Object obj = ((StreamMsgEntity)msgStore.getMsgEntity(msgId)).readObject(
                                      8);
      if (obj == null)
      {
          data[0] = null;
          return 0;
      }
 
      String str = (String)obj;
      if (data[0] == null)
         data[0] = CLOB.createTemporary(ResourceMgr.getConnection(), true, 
                                       CLOB.DURATION_CALL);
      else
         data[0].trim(0);
         
      data[0].putString(1, str);
      return 0;
    }
    catch (Throwable e)
    {
      return ExceptionHandler.getErrorCode(e);
    }
  }
   
  /** Reset the message to read-only mode and reposition the stream to 
    * begin.
    * @param msgId The specified message.
    */
  public static int reset(int msgId)
  {
    try
    {
      ((StreamMsgEntity)msgStore.getMsgEntity(msgId)).reset();
      return 0;
    }
    catch (Throwable e)
    {
      return ExceptionHandler.getErrorCode(e);
    }
  }
   
  /** Write a Blob value as a byte array. 
    * @param msgId The specified message.
    * @param lob The data to be written.
    * @param offset The start offset from which data will be written.
    * @param length The data length.
    */
  public static int write_bytes(int msgId, BLOB lob, int offset, int length)
  {
    try
    {
      if (lob == null)
        return 0;
        
      StreamMsgEntity msgEntity = (StreamMsgEntity)msgStore.getMsgEntity(msgId);
      long lobLen = lob.length();
      // The offset is 0-based, so offset+1 is the 1-based LOB position. For example, offset 0 with
      // length 4 reads bytes 1 to 4.
      if (offset+length > lobLen)
        throw new IndexOutOfBoundsException();
      
      msgEntity.writeObject(lob.getBytes(offset+1, length));
      return 0;
    }
    catch (Throwable e)
    {
      return ExceptionHandler.getErrorCode(e);
    }
  }
   
  /** Write a byte array. 
    * @param msgId The specified message.
    * @param data The data to be written.
    * @param offset The start offset from which data will be written.
    * @param length The data length.
    */
  public static int write_bytes(int msgId, byte[] data, int offset, int length)
  {
    try
    {
      if (data == null)
        return 0;
        
      StreamMsgEntity msgEntity = (StreamMsgEntity)msgStore.getMsgEntity(msgId);
      // The whole array is written without a slice copy; the object stream serializes its content
      // at the time of the call.
      if (offset == 0 && length == data.length)
        msgEntity.writeObject(data);
      else
      {
        byte[] buf = new byte[length];
        System.arraycopy(data, offset, buf, 0, length);
        msgEntity.writeObject(buf);
      }
      return 0;
    }
    catch (Throwable e)
    {
      return ExceptionHandler.getErrorCode(e);
    }
  }
   
  /** Write a VARCHAR2 value as a Character. 
    * @param msgId The specified message.
    * @param data The value to be written.
    */
  public static int write_char(int msgId, String data)
  {
    try
    {
      // Only the first character is written; null or empty input writes nothing and reports
      // success.
      if (data != null && data.length() > 0)
      {
        StreamMsgEntity msgEntity = (StreamMsgEntity)msgStore.getMsgEntity(
    		msgId);
        msgEntity.writeObject(new Character(data.charAt(0)));
      }
      return 0;
    }
    catch (Throwable e)
    {
      return ExceptionHandler.getErrorCode(e);
    }
  }

   
  /** Write a PL/SQL built-in number type as a Java primitive number type. 
    * @param msgId The specified message.
    * @param data The value to be written.
    * @param type The value type.
    */
  public static int write_number(int msgId, NUMBER data, int type)
  {
    try
    {
      StreamMsgEntity msgEntity = (StreamMsgEntity)msgStore.getMsgEntity(msgId);
      msgEntity.writeObject(TypeConversion.numberToObj(data, type));
      return 0;
    }
    catch (Throwable e)
    {
      return ExceptionHandler.getErrorCode(e);
    }
  }
   
  /** Write a VARCHAR2 as a String. 
    * @param msgId The specified message.
    * @param data The value to be written.
    */
  public static int write_string(int msgId, String data)
  {
    try
    {
      // A null is skipped rather than written, so a stream written from PL/SQL never holds a null
      // string.
      if (data ==  null)
        return 0;
        
      StreamMsgEntity msgEntity = (StreamMsgEntity)msgStore.getMsgEntity(msgId);
      msgEntity.writeObject(data);
      return 0;
    }
    catch (Throwable e)
    {
      return ExceptionHandler.getErrorCode(e);
    }
  }
   
  /** Write a CLOB as a String. 
    * @param msgId The specified message.
    * @param data The value to be written.
    */
  public static int write_string(int msgId, CLOB data)
  {
    try
    {
      if (data ==  null)
        return 0;
        
      StreamMsgEntity msgEntity = (StreamMsgEntity)msgStore.getMsgEntity(msgId);
      // The whole CLOB is materialized as one String; lengths beyond int range would overflow the
      // cast.
      msgEntity.writeObject(data.getSubString(1, (int)data.length()));
      return 0;
    }
    catch (Throwable e)
    {
      return ExceptionHandler.getErrorCode(e);
    }
  }
}
