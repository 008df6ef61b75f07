/*
 * Exposes bytes-message operations as static methods that take a message id, return 0 or a
 * negative error code, and hand results back through one-element arrays used as out parameters.
 * All of them share one static MsgStore created for JMS_BYTES_MESSAGE. Each looks up the entity by
 * id, casts it to BytesMsgEntity and delegates, and any Throwable becomes a code through
 * ExceptionHandler.getErrorCode. Values cross between database and Java types here: NUMBER for
 * numbers and booleans, CLOB for strings, and RAW-sized arrays or temporary BLOBs for bytes. Reads
 * and writes follow the entity's access mode, so a written body must go through reset before it
 * can be read.
 */
package oracle.jms.plsql;

import java.io.EOFException;

import oracle.sql.BLOB;
import oracle.sql.CLOB;
import oracle.sql.NUMBER;

public class BytesMsgHandler {
  /**
   * Static, so the ids issued by clear_body and prepare are looked up here by every later call.
   */
  private static MsgStore msgStore = new MsgStore (
                                             Constants.JMS_BYTES_MESSAGE);
  
  public static int clean (int msgId)
  {
    int errCode = 0;
    
    try
    {
      msgStore.cleanMsgEntity (msgId);
    }
    catch (Throwable exp)
    {
      // getErrorCode returns the code carried by package exceptions and ERROR_JAVA_EXCEPTION for
      // anything else, recording the latter for get_exception; every method here ends the same
      // way.
      errCode = ExceptionHandler.getErrorCode (exp);
    }
    
    return errCode;
  }
  
  public static int clean_all ()
  {
    int errCode = 0;
    
    try
    {
      msgStore.cleanAllMsgEntity ();
    }
    catch (Throwable exp)
    {
      errCode = ExceptionHandler.getErrorCode (exp);
    }
    
    return errCode;
  }

  /**
   * A negative msgId asks the store for a new id, otherwise the given id is passed back to the
   * store; either way no body bytes are supplied.
   */
  public static int clear_body (int msgId, int[] newId)
  {
    int errCode = 0;
    
    try
    {
      if (msgId < 0)
        newId[0] = msgStore.createMsgEntity ();
      else
        newId[0] = msgStore.createMsgEntity (msgId);
    }
    catch (Throwable exp)
    {
      errCode = ExceptionHandler.getErrorCode (exp);
    }
    
    return errCode;
  }

  /**
   * Bodies longer than MAX_BYTES_RAW go into fatBuf as a BLOB and others into thinBuf, and only
   * the chosen slot is written; e.g. 2000 bytes go to thinBuf while 2001 go to fatBuf.
   */
  public static int flush (int msgId, byte[][] thinBuf, BLOB[] fatBuf)
  {
    int errCode = 0;
    
    try
    {
      byte[] data = ((BytesMsgEntity)msgStore.getMsgEntity(msgId)).flush();
      if (data.length > Constants.MAX_BYTES_RAW)
      {
        // A BLOB supplied by the caller is reused after trimming it to zero length, so older,
        // longer content does not remain; otherwise a temporary BLOB is created on the resource
        // connection.
        if (fatBuf[0] == null)
          fatBuf[0] = BLOB.createTemporary (ResourceMgr.getConnection(), 
                                         true, 12);
        else
          fatBuf[0].trim (0);
    
        // BLOB offsets start at 1.
        fatBuf[0].putBytes (1, data);
      }
      else
        thinBuf[0] = data;
    }
    catch (Throwable exp)
    {
      errCode = ExceptionHandler.getErrorCode (exp);
    }
    
    return errCode;
  }

  public static int get_mode (int msgId, int[] mode)
  {
    int errCode = 0;
    
    try
    {
      mode[0] = ((BytesMsgEntity)msgStore.getMsgEntity(msgId)).getMode();
    }
    catch (Throwable exp)
    {
      errCode = ExceptionHandler.getErrorCode (exp);
    }
    
    return errCode;
  }

  /**
   * thinBuf wins when both are given; the BLOB is read whole from offset 1 with its length cast to
   * int, and with neither buffer, null is passed to the store as the body.
   */
  public static int prepare (int msgId, int[] newId, byte[] thinBuf, 
                             BLOB fatBuf)
  {
    int errCode = 0;
    
    try
    {
      byte[] inData = null;
      if (thinBuf != null)
        inData = thinBuf;
      else if (fatBuf != null)
        inData = fatBuf.getBytes (1, (int)fatBuf.length());

      // As in clear_body, a negative id requests a new one.
      if (msgId < 0)
        newId[0] = msgStore.createMsgEntity (inData);
      else
        newId[0] = msgStore.createMsgEntity (msgId, inData);
    }
    catch (Throwable exp)
    {
      errCode = ExceptionHandler.getErrorCode (exp);
    }
    
    return errCode;
  }

  /**
   * Reads up to readLen bytes and copies exactly the count read into readBuf; at end of body
   * readBuf[0] becomes null and readCnt[0] is -1. E.g. readLen 100 with 30 bytes left gives
   * readCnt 30 and a 30-byte BLOB.
   */
  public static int read_bytes (int msgId, BLOB[] readBuf, int readLen,
                                int[] readCnt)
  {
    int errCode = 0;
    
    try
    {
      BytesMsgEntity msg = (BytesMsgEntity)msgStore.getMsgEntity (msgId);
      
      // A negative readLen makes this allocation throw, which comes back as ERROR_JAVA_EXCEPTION.
      byte[] bytes = new byte[readLen];
      readCnt[0] = msg.readBytes (bytes);
          
      if (readCnt[0] == -1)
        readBuf[0] = null;
      else
      {
        if (readBuf[0] == null)
          readBuf[0] = BLOB.createTemporary (ResourceMgr.getConnection(), 
                                         true, 12);
        else
          readBuf[0].trim (0);
    
        readBuf[0].putBytes (1, bytes, readCnt[0]);
      }
    }
    catch (Throwable exp)
    {
      errCode = ExceptionHandler.getErrorCode (exp);
    }
    
    return errCode;
  }

  /**
   * Reaching the end of the body is not an error here: readChar[0] becomes null and 0 is returned.
   */
  public static int read_char (int msgId, String[] readChar)
  {
    int errCode = 0;
    
    try
    {
      BytesMsgEntity msg = (BytesMsgEntity)msgStore.getMsgEntity (msgId);
      readChar[0] = String.valueOf (msg.readChar());
    }
    catch (EOFException eofe)
    {
      readChar[0] = null;
    }
    catch (Throwable exp)
    {
      errCode = ExceptionHandler.getErrorCode (exp);
    }
    
    return errCode;
  }

  /**
   * dataType picks the width to read, and each result is wrapped as a NUMBER; the unsigned codes
   * give 0 to 255 or 0 to 65535. Running out of bytes leaves readNum[0] null and returns 0, and a
   * type code without a case raises InternalException, reported as ERROR_JAVA_EXCEPTION.
   */
  public static int read_number (int msgId, NUMBER[] readNum, 
                                 int dataType)
  {
    int errCode = 0;
    
    try
    {
      BytesMsgEntity msg = (BytesMsgEntity)msgStore.getMsgEntity (msgId);
      
      switch (dataType)
      {
        case Constants.DATA_TYPE_BYTE:
          readNum[0] = new NUMBER(msg.readByte());
          break;
        case Constants.DATA_TYPE_SHORT:
          readNum[0] = new NUMBER(msg.readShort());
          break;
        case Constants.DATA_TYPE_INTEGER:
          readNum[0] = new NUMBER(msg.readInt());
          break;
        case Constants.DATA_TYPE_LONG:
          readNum[0] = new NUMBER(msg.readLong());
          break;
        case Constants.DATA_TYPE_FLOAT:
          readNum[0] = new NUMBER(msg.readFloat());
          break;
        case Constants.DATA_TYPE_DOUBLE:
          readNum[0] = new NUMBER(msg.readDouble());
          break;
        case Constants.DATA_TYPE_BOOLEAN:
          readNum[0] = new NUMBER(msg.readBoolean());
          break;
        case Constants.DATA_TYPE_UNSIGNED_BYTE:
          readNum[0] = new NUMBER(msg.readUnsignedByte());
          break;
        case Constants.DATA_TYPE_UNSIGNED_SHORT:
          readNum[0] = new NUMBER(msg.readUnsignedShort());
          break;
        default:
          throw new InternalException ();
      }
    }
    catch (EOFException eofe)
    {
      readNum[0] = null;
    }
    catch (Throwable exp)
    {
      errCode = ExceptionHandler.getErrorCode (exp);
    }
    
    return errCode;
  }

  /**
   * A null from readUTF marks the end of the body and is passed back as a null CLOB; otherwise the
   * CLOB is reused after trimming or created as a temporary one, as in flush.
   */
  public static int read_utf (int msgId, CLOB[] inStr)
  {
    int errCode = 0;
    
    try
    {
      BytesMsgEntity msg = (BytesMsgEntity)msgStore.getMsgEntity (msgId);
      String readStr = msg.readUTF();
      
      if (readStr == null)
        inStr[0] = null;
      else
      {
        if (inStr[0] == null)
          inStr[0] = CLOB.createTemporary (ResourceMgr.getConnection(), 
                                           true, 12);
        else  
          inStr[0].trim (0);
        inStr[0].putString (1, readStr);
      }
    }
    catch (Throwable exp)
    {
      errCode = ExceptionHandler.getErrorCode (exp);
    }
    
    return errCode;
  }

  /**
   * Turns a written body into a readable one, or rewinds a body being read to its start.
   */
  public static int reset (int msgId)
  {
    int errCode = 0;
    
    try
    {
      ((BytesMsgEntity)msgStore.getMsgEntity(msgId)).reset();
    }
    catch (Throwable exp)
    {
      errCode = ExceptionHandler.getErrorCode (exp);
    }
    
    return errCode;
  }

  /**
   * writeFrom is a 0-based offset shifted by one for the 1-based BLOB API. E.g. a 10-byte BLOB
   * with writeFrom 4 and writeLen 6 passes the check (4+6 is not above 10) and appends BLOB bytes
   * 5 to 10, while writeFrom 5 fails with ERROR_JAVA_EXCEPTION.
   */
  public static int write_bytes (int msgId, BLOB writeBuf, int writeFrom,
                                                            int writeLen)
  {
    int errCode = 0;
    
    try
    {
      // A null buffer writes nothing and returns success before the id is even looked up.
      if (writeBuf == null)
        return 0;

      BytesMsgEntity msg = (BytesMsgEntity)msgStore.getMsgEntity (msgId);
      
      if (writeFrom + writeLen > writeBuf.length())
        throw new IndexOutOfBoundsException ();
      msg.writeBytes (writeBuf.getBytes (writeFrom+1, writeLen), 0, writeLen);
    }
    catch (Throwable exp)
    {
      errCode = ExceptionHandler.getErrorCode (exp);
    }
    
    return errCode;
  }


  public static int write_bytes (int msgId, byte[] writeBuf, int writeFrom,
                                                             int writeLen)
  {
    int errCode = 0;
    
    try
    {
      // Same null rule as the BLOB version; a range outside writeBuf surfaces from the write call
      // as ERROR_JAVA_EXCEPTION.
      if (writeBuf == null)
        return 0;
      
      BytesMsgEntity msg = (BytesMsgEntity)msgStore.getMsgEntity (msgId);
      msg.writeBytes (writeBuf, writeFrom, writeLen);
    }
    catch (Throwable exp)
    {
      errCode = ExceptionHandler.getErrorCode (exp);
    }
    
    return errCode;
  }

  /**
   * Only the first character of the string is written; a null or empty string writes nothing and
   * returns 0.
   */
  public static int write_char (int msgId, String writeChar)
  {
    int errCode = 0;
    
    try
    {
      if (writeChar != null && writeChar.length() > 0)
      {
        BytesMsgEntity msg = (BytesMsgEntity)msgStore.getMsgEntity (msgId);
        msg.writeChar (writeChar.charAt(0));
      }
    }
    catch (Throwable exp)
    {
      errCode = ExceptionHandler.getErrorCode (exp);
    }
    
    return errCode;
  }

  /**
   * The NUMBER is narrowed by its value conversion to the width dataType names; the unsigned codes
   * have no case here, so they raise InternalException like any unknown code.
   */
  public static int write_number (int msgId, NUMBER writeNum, int dataType)
  {
    int errCode = 0;
    
    try
    {
      BytesMsgEntity msg = (BytesMsgEntity)msgStore.getMsgEntity (msgId);
      
      switch (dataType)
      {
        case Constants.DATA_TYPE_BYTE:
          msg.writeByte (writeNum.byteValue());
          break;
        case Constants.DATA_TYPE_SHORT:
          msg.writeShort(writeNum.shortValue());
          break;
        case Constants.DATA_TYPE_INTEGER:
          msg.writeInt(writeNum.intValue());
          break;
        case Constants.DATA_TYPE_LONG:
          msg.writeLong(writeNum.longValue());
          break;
        case Constants.DATA_TYPE_FLOAT:
          msg.writeFloat(writeNum.floatValue());
          break;
        case Constants.DATA_TYPE_DOUBLE:
          msg.writeDouble(writeNum.doubleValue());
          break;
        case Constants.DATA_TYPE_BOOLEAN:
          msg.writeBoolean(writeNum.booleanValue());
          break;
        default:
          throw new InternalException ();
      }
    }
    catch (Throwable exp)
    {
      errCode = ExceptionHandler.getErrorCode (exp);
    }
    
    return errCode;
  }
	  
  /**
   * A null string writes nothing, while an empty one writes a zero length prefix.
   */
  public static int write_utf (int msgId, String writeStr)
  {
    int errCode = 0;
    
    try
    {
      if (writeStr == null)
        return 0;
      BytesMsgEntity msg = (BytesMsgEntity)msgStore.getMsgEntity (msgId);
      msg.writeUTF (writeStr);
    }
    catch (Throwable exp)
    {
      errCode = ExceptionHandler.getErrorCode (exp);
    }
    
    return errCode;
  }
  
  /**
   * The whole CLOB is read from offset 1 and written as one UTF string, so its encoded size is
   * bound by writeUTF's 65535-byte limit.
   */
  public static int write_utf (int msgId, CLOB writeStr)
  {
    int errCode = 0;
    
    try
    {
      if (writeStr == null)
        return 0;
      BytesMsgEntity msg = (BytesMsgEntity)msgStore.getMsgEntity (msgId);
      msg.writeUTF (writeStr.getSubString (1, (int)writeStr.length()));
    }
    catch (Throwable exp)
    {
      errCode = ExceptionHandler.getErrorCode (exp);
    }
    
    return errCode;
  }
}
