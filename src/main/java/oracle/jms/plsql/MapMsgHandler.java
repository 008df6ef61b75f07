package oracle.jms.plsql;

import oracle.sql.ARRAY;
import oracle.sql.BLOB;
import oracle.sql.CLOB;
import oracle.sql.NUMBER;
import oracle.sql.STRUCT;

/** This class provides static methods to be called from PL/SQL
  * procedures to interact with non-persistent MapMessages.
  * Each PL/SQL message is represented by a unique identifier which can be used
  * to locate the corresponding message data. 
  * Non-zero return values from a method represent a JMS exception error code.
  * The error code can then be used to raise, if required, the corresponding
  * JMS exception.
  * @see ExceptionHandler
  *
  */

public class MapMsgHandler
{
  // Shared instance of MsgStore for MapMessage (message type 3).
  private static MsgStore msgStore = new MsgStore(3);
  
  /** Clean a message specified by the msg_id parameter.
    * An error code is returned if the msg_id does not refer to a valid message.
    * @param msgId The message to clean.
    */
  public static int clean(int msgId)
  {
    // Every failure, including runtime errors, becomes a nonzero return code, because an exception
    // thrown back into the PL/SQL caller would not carry a JMS error code.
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
    *    <br>If message_id is not negative, then it is reused to reference 
    *    the cleared message body. The new message_id and the old message_id
    *    will reference the same message. Otherwise, a new message_id will be
    *    returned.
    * @param msgId The id of message to be cleared.
    * @param newId  Contains id of the cleared message.
    */
  public static int clear_body(int msgId, int[] newId)
  {
    try
    {
      // A negative id asks for the first free slot; a valid id has its old entity cleaned and
      // replaced in the same slot.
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
    * @param data Byte array of the message.
    * @param lob Temporary Blob containing the message data.
    */
  public static int flush(int msgId, byte[][] data, BLOB[] lob)
  {
    try
    {
      // The entity is never removed from the store here, so the same id can be flushed again or
      // cleaned later.
      byte[] byteArray = ((MapMsgEntity)msgStore.getMsgEntity(msgId)).flush();
    
      // It is better to use LOB than RAW when data size is large.
      if (byteArray.length > 2000)
      {
        // An existing caller-supplied LOB is trimmed and reused instead of creating another
        // temporary LOB, so repeated flushes do not allocate new ones.
        if (lob[0] == null)
          lob[0] = BLOB.createTemporary(ResourceMgr.getConnection(), true, 
                                        BLOB.DURATION_SESSION);
        else
          lob[0].trim(0);
        // LOB offsets are 1-based, so writing at 1 places the first byte at the start of the BLOB.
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
  
  /** Read a Java bytes object and return it in a temporary Blob.
    * @param msgId The specified message.
    * @param name The specified item.
    * @param lob Temporary Blob containing the message data.
    */
  public static int get_bytes(int msgId, String name, BLOB[] lob)
  {
    try
    {
      // 9: bytes type
      Object obj = ((MapMsgEntity)msgStore.getMsgEntity(msgId)).get(name, 
                                                 9);
      // A missing item or a null value gives a null LOB with success, not an error code.
      if (obj == null)
      {
        lob[0] = null;
        return 0;
      }
      
      byte[] byteArray = (byte[])obj;
      // The temporary BLOB only lasts for the call, so a caller that keeps it must copy it before
      // returning to SQL.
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
    * @param name The specified item.
    * @param data The value.
    */
  public static int get_char(int msgId, String name, String[] data)
  {
    try
    {
      // 7: char type
      Object obj = ((MapMsgEntity)msgStore.getMsgEntity(msgId)).get(name, 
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
  
  /** Get VARRAY object of item names in a MapMessage.
    * @param msgId The specified message.
    * @param data The item names.
    */
  public static int get_names(int msgId, ARRAY[] data)
  {
    try
    {
      data[0] = TypeConversion.arrayToARRAY(
		  ((MapMsgEntity)msgStore.getMsgEntity(msgId)).getNames());
      return 0;
    }
    catch (Throwable e)
    {
      // On failure the out parameter still gets a null VARRAY, so the PL/SQL side never sees an
      // unset value; a second failure here is ignored so the first error code is the one returned.
      try
      {
        // Initialize to a null VARRAY.
        data[0] = TypeConversion.getNullARRAY();
      }
      catch (Throwable e1)
      {
        // Should not reach here.
      }
      return ExceptionHandler.getErrorCode(e);
    }
  }
   
  /** Get a ranged VARRAY object of item names in a MapMessage.
    * @param msgId The specified message.
    * @param data The item names.
    * @param startNo The starting item number.
    * @param entryNo The number of entries.
    * @param totalNo The total entry number.
    */
  public static int get_names(int msgId, ARRAY[] data, int startNo, int entryNo,
                              int[] totalNo)
  {
    try
    {
      data[0] = TypeConversion.arrayToARRAY(
                 ((MapMsgEntity)msgStore.getMsgEntity(msgId)).getNames(
                 startNo, entryNo, totalNo));
      return 0;
    }
    catch (Throwable e)
    {
      try
      {
        // The total is reset to zero so a failed ranged call cannot leave a stale count next to an
        // empty result.
        totalNo[0] = 0;
        // Initialize to a null VARRAY.
        data[0] = TypeConversion.getNullARRAY();
      }
      catch (Throwable e1)
      {
        // Should not reach here.
      }
      return ExceptionHandler.getErrorCode(e);
    }
  }
   
  /** Read a number object with expected value type. 
    * An error code is returned if the value is not convertible to the
    * specified type.
    * @param msgId The specified message.
    * @param name The specified item.
    * @param data The value.
    * @param type The expected value type.
    * @see TypeConversion
    */
  public static int get_number(int msgId, String name, NUMBER[] data, int type)
  {
    try
    {
      data[0] = TypeConversion.objToNumber((
		        (MapMsgEntity)msgStore.getMsgEntity(msgId)).get(name, type), type);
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
    * @param name The specified item.
    * @param data The value.
    * @param type The value type.
    * @see TypeConversion
    */
  public static int get_object(int msgId, String name, STRUCT[] data, int[] type)
  {
    try
    {
      Object obj = ((MapMsgEntity)msgStore.getMsgEntity(msgId)).get(name);
      TypeConversion.objToJmsValue(obj, data, type);
      return 0;
    }
    catch (Throwable e)
    {
      // The type and value are set together to the NULL STRUCT form, so the caller can decode the
      // pair consistently even after an error.
      try
      {
        // Map to NULL STRUCT (type 1) on failure.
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
     
  /** Get the number of items in a MapMessage.
    * @param msgId The specified message.
    * @param size The message size.
    */
  public static int get_size(int msgId, int[] size)
  {
    try
    {
      size[0] = ((MapMsgEntity)msgStore.getMsgEntity(msgId)).size();
      return 0;
    }
    catch (Throwable e)
    {
     return ExceptionHandler.getErrorCode(e);
    }
  }
  
  /** Read a VARCHAR2 value as a CLOB value. 
    * @param msgId The specified message.
    * @param name The specified item.
    * @param data Temporary CLOB containing the value.
    */
  public static int get_string(int msgId, String name, CLOB[] data)
  {
    try
    {
      // 8: string type
      Object obj = ((MapMsgEntity)msgStore.getMsgEntity(msgId)).get(name, 
                                                   8);
      if (obj == null)
      {
        data[0] = null;
        return 0;
      }
 
      String str = (String)obj;
      // This is the same reuse rule as for BLOBs: an existing CLOB is trimmed to zero and
      // overwritten from character position 1.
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
   
  /** Check if an item exists in a MapMessage.
    * @param msgId The specified message.
    * @param name The item to be checked.
    * @param exist True if the item exists.
    */
  public static int item_exists(int msgId, String name, NUMBER[] exist)
  {
    try
    {
      MapMsgEntity msgEntity = (MapMsgEntity)msgStore.getMsgEntity(msgId);
      exist[0] = new NUMBER(msgEntity.itemExists(name));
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
    * @param msgData Raw bytes containing a serialized MapMessage.
    * @param lob Blob containing a serialized MapMessage.
    */
  public static int prepare(int msgId, int[] newId, byte[] msgData, BLOB lob)
  {
    try
    {
      byte[] buf = null;
      // Raw bytes win over the LOB when both are given; when both are null a new, empty, writable
      // entity is created.
      if (msgData != null)
        buf = msgData;
      else if (lob != null)
      {
        long lobLen = lob.length();
        // The cast to int caps the bytes read at Integer.MAX_VALUE; longer LOBs would overflow the
        // cast.
        buf = lob.getBytes(1, (int)lobLen);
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
   
  /** Write a Blob value as a byte array. 
    * @param msgId The specified message.
    * @param name The specified item.
    * @param lob Temporary Blob containing the message data.
    * @param offset The start offset from which data will be written.
    * @param length The data length.
    */
  public static int set_bytes(int msgId, String name, BLOB lob, int offset, 
                              int length)
  {
    try
    {
      if (lob == null)
        return 0;
        
      MapMsgEntity msgEntity = (MapMsgEntity)msgStore.getMsgEntity(msgId);
      long lobLen = lob.length();
      // The offset is 0-based, while LOB positions are 1-based, hence offset+1 below. For example,
      // offset 2 with length 3 needs at least 5 bytes and reads LOB bytes 3 to 5.
      if (offset+length > lobLen)
        throw new IndexOutOfBoundsException();

      msgEntity.set(name, lob.getBytes(offset+1, length));
      return 0;
    }
    catch (Throwable e)
    {
      return ExceptionHandler.getErrorCode(e);
    }
  }
   
  /** Write a byte array. 
    * @param msgId The specified message.
    * @param name The specified item.
    * @param byteArray Input byte array.
    * @param offset The start offset from which data will be written.
    * @param length The data length.
    */
  public static int set_bytes(int msgId, String name, byte[] byteArray, 
                              int offset, int length)
  {
    try
    {
      if (byteArray == null)
        return 0;
        
      MapMsgEntity msgEntity = (MapMsgEntity)msgStore.getMsgEntity(msgId);
      // The whole array is stored without a copy, so later changes by the caller to it would show
      // in the message.
      if (offset == 0 && length == byteArray.length)
        msgEntity.set(name, byteArray);
      else
      {
        byte[] buf = new byte[length];
        System.arraycopy(byteArray, offset, buf, 0, length);
        msgEntity.set(name, buf);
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
    * @param name The specified item.
    * @param data The value to be written.
    */
  public static int set_char(int msgId, String name, String data)
  {
    try
    {
      // Only the first character is stored; null or an empty string stores nothing and still
      // returns success.
      if (data != null && data.length() > 0)
      {
        MapMsgEntity msgEntity = (MapMsgEntity)msgStore.getMsgEntity(msgId);
        msgEntity.set(name, new Character(data.charAt(0)));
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
    * @param name The specified item.
    * @param data The value to be written.
    * @param type The value type.
    */
  public static int set_number(int msgId, String name, NUMBER data, int type)
  {
    try
    {
      MapMsgEntity msgEntity = (MapMsgEntity)msgStore.getMsgEntity(msgId);
      msgEntity.set(name, TypeConversion.numberToObj(data, type));
      return 0;
    }
    catch (Throwable e)
    {
      return ExceptionHandler.getErrorCode(e);
    }
  }
   
  /** Write a VARCHAR2 as a String. 
    * @param msgId The specified message.
    * @param name The specified item.
    * @param data The value to be written.
    */
  public static int set_string(int msgId, String name, String data)
  {
    try
    {
      // A null value is ignored, so the item keeps any earlier value rather than being set to
      // null.
      if (data ==  null)
        return 0;
        
      MapMsgEntity msgEntity = (MapMsgEntity)msgStore.getMsgEntity(msgId);
      msgEntity.set(name, data);
      return 0;
    }
    catch (Throwable e)
    {
      return ExceptionHandler.getErrorCode(e);
    }
  }
   
  /** Write a CLOB as a String. 
    * @param msgId The specified message.
    * @param name The specified item.
    * @param data The value to be written.
    */
  public static int set_string(int msgId, String name, CLOB data)
  {
    try
    {
      if (data ==  null)
        return 0;
        
      MapMsgEntity msgEntity = (MapMsgEntity)msgStore.getMsgEntity(msgId);
      // The whole CLOB is read into a String; lengths beyond int range would overflow the cast.
      msgEntity.set(name, data.getSubString(1, (int)data.length()));
      return 0;
    }
    catch (Throwable e)
    {
      return ExceptionHandler.getErrorCode(e);
    }
  }
}
