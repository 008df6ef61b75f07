/*
 * Holds the body of one bytes message either as a growing buffer being written or as a fixed byte
 * array being read, encoding each typed value in the big-endian formats of DataOutputStream and
 * DataInputStream. accessMode decides which half is live: the no-argument constructor opens the
 * output side in write-only mode, and the byte-array constructor opens the input side in read-only
 * mode. Each read or write method throws WrongAccessModeException when called in the other mode.
 * reset is the one step that turns written content into readable content, flush hands out the
 * bytes at any point, and clean releases the streams.
 */
package oracle.jms.plsql;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.IOException;

class BytesMsgEntity extends MsgEntity {
  /**
   * Holds one of the two access-mode constants and only ever changes from write-only to read-only,
   * inside reset.
   */
  private int accessMode;
  /**
   * In read mode the bytes being read; in write mode null until flush or reset copies the buffer
   * into it.
   */
  private byte[] data;
  private ByteArrayOutputStream byteOutput;
  /**
   * Non-null only in read mode; its position advances with every read and goes back to the start
   * only in reset.
   */
  private DataInputStream dataInput;
  private DataOutputStream dataOutput;
  
  // default the access mode to write only
  BytesMsgEntity ()
  {
    // Writes accumulate in memory in byteOutput through the DataOutputStream wrapper, and nothing
    // can be read back until reset.
    byteOutput = new ByteArrayOutputStream();
    dataOutput = new DataOutputStream(byteOutput);
    accessMode = Constants.MESSAGE_ACCESS_WRITEONLY;
  }
  
  BytesMsgEntity (byte[] bytes)
  {
    // The caller's array is kept as is, so reset can rewind over the same bytes later.
    data = bytes;
    dataInput = new DataInputStream(new ByteArrayInputStream(bytes));
    accessMode = Constants.MESSAGE_ACCESS_READONLY;
  }

  /**
   * Closes whichever streams the current mode uses, sets them to null and drops the data
   * reference, leaving the mode unchanged, so clean ends the entity's use.
   */
  void clean () throws IOException
  {
    if (accessMode == Constants.MESSAGE_ACCESS_READONLY)
    {
      if (dataInput != null)
      {
        dataInput.close();
        dataInput = null;
      }

      data = null;
    }
    else
    {
      if (dataOutput != null)
      {
        dataOutput.close();
        dataOutput = null;
      }
      if (byteOutput != null)
      {
        byteOutput.close();
        byteOutput = null;
      }

      data = null; 
    }
  }

  /**
   * In write mode takes a fresh copy of everything written so far without changing mode, so
   * writing can go on and a later flush returns a longer array; in read mode returns the stored
   * array no matter how much has been read.
   */
  byte[] flush () throws IOException
  {
    if (accessMode == Constants.MESSAGE_ACCESS_WRITEONLY)
      data = byteOutput.toByteArray();
    return data;
  }

  int getMode ()
  {
    return accessMode;
  }
    
  /**
   * Every read checks only for write-only mode; reading past the end lets DataInputStream's
   * EOFException propagate, and the handler turns that into a null result.
   */
  boolean readBoolean () throws WrongAccessModeException, IOException
  {
    if (accessMode == Constants.MESSAGE_ACCESS_WRITEONLY)
      throw new WrongAccessModeException();
    return dataInput.readBoolean();
  }
  
  byte readByte () throws WrongAccessModeException, IOException
  {
    if (accessMode == Constants.MESSAGE_ACCESS_WRITEONLY)
      throw new WrongAccessModeException();
    return dataInput.readByte();
  }
  
  /**
   * Fills as much of bytes as remains and returns that count, or -1 once the stream is exhausted;
   * e.g. with 5 bytes left a 10-byte array gets 5, and the next call gets -1.
   */
  int readBytes (byte[] bytes) throws WrongAccessModeException, IOException
  {
    int byteRead;
    if (accessMode == Constants.MESSAGE_ACCESS_WRITEONLY)
      throw new WrongAccessModeException();
    try
    {
      byteRead = dataInput.read(bytes);
    }
    catch (EOFException eofe)
    {
      return -1;
    }
    return byteRead;
  }
  
  char readChar () throws WrongAccessModeException, IOException
  {
    if (accessMode == Constants.MESSAGE_ACCESS_WRITEONLY)
      throw new WrongAccessModeException();
    return dataInput.readChar();
  }
  
  double readDouble () throws WrongAccessModeException, IOException
  {
    if (accessMode == Constants.MESSAGE_ACCESS_WRITEONLY)
      throw new WrongAccessModeException();
    return dataInput.readDouble();
  }

  float readFloat () throws WrongAccessModeException, IOException
  {
    if (accessMode == Constants.MESSAGE_ACCESS_WRITEONLY)
      throw new WrongAccessModeException();
    return dataInput.readFloat ();
  }
  
  int readInt () throws WrongAccessModeException, IOException
  {
    if (accessMode == Constants.MESSAGE_ACCESS_WRITEONLY)
      throw new WrongAccessModeException();
    return dataInput.readInt();
  }
  
  long readLong () throws WrongAccessModeException, IOException
  {
    if (accessMode == Constants.MESSAGE_ACCESS_WRITEONLY)
      throw new WrongAccessModeException();
    return dataInput.readLong();
  }
  
  short readShort () throws WrongAccessModeException, IOException
  {
    if (accessMode == Constants.MESSAGE_ACCESS_WRITEONLY)
      throw new WrongAccessModeException();
    return dataInput.readShort();
  }
  
  /**
   * Reads the 2-byte length prefix written by writeUTF, then that many bytes of modified UTF-8;
   * hitting the end before the whole string gives null instead of an exception.
   */
  String readUTF () throws WrongAccessModeException, IOException
  {
    String utfStr;
    if (accessMode == Constants.MESSAGE_ACCESS_WRITEONLY)
      throw new WrongAccessModeException();
    try
    {
      utfStr = dataInput.readUTF();
    }
    catch (EOFException eofe)
    {
      return null;
    }
    return utfStr;
  }
  
  /**
   * Returns 0 to 255 from one byte, e.g. byte 0xFF gives 255 where readByte gives -1.
   */
  int readUnsignedByte () throws WrongAccessModeException, IOException
  {
    if (accessMode == Constants.MESSAGE_ACCESS_WRITEONLY)
      throw new WrongAccessModeException();
    return dataInput.readUnsignedByte();
  }
  
  int readUnsignedShort () throws WrongAccessModeException, IOException
  {
    if (accessMode == Constants.MESSAGE_ACCESS_WRITEONLY)
      throw new WrongAccessModeException();
    return dataInput.readUnsignedShort();
  }
  
  /**
   * In read mode rewinds by opening a new stream over the same data. In write mode the written
   * bytes become data, the output streams are dropped and the mode becomes read-only, so any later
   * write throws WrongAccessModeException and there is no way back to writing.
   */
  void reset () throws IOException
  {
    if (accessMode == Constants.MESSAGE_ACCESS_READONLY)
    {
      dataInput.close();
      dataInput = new DataInputStream(new ByteArrayInputStream(data));
    }
    else
    {
      // Closing flushes the wrapper before the buffer is copied.
      dataOutput.close();
      data = byteOutput.toByteArray();
      dataOutput = null;
      byteOutput = null;
      dataInput = new DataInputStream(new ByteArrayInputStream(data));
      accessMode = Constants.MESSAGE_ACCESS_READONLY;
    }
  }
  
  void writeBoolean (boolean value) throws WrongAccessModeException, IOException
  {
    if (accessMode == Constants.MESSAGE_ACCESS_READONLY)
      throw new WrongAccessModeException();
    dataOutput.writeBoolean(value);
  }
  
  void writeByte (byte value) throws WrongAccessModeException, IOException
  {
    if (accessMode == Constants.MESSAGE_ACCESS_READONLY)
      throw new WrongAccessModeException();
    dataOutput.writeByte(value);
  }
  
  /**
   * Copies length bytes from index start with no length prefix, so whoever reads them must know
   * how many to ask for.
   */
  void writeBytes (byte[] bytes, int start, int length) 
  throws WrongAccessModeException, IOException
  {
    if (accessMode == Constants.MESSAGE_ACCESS_READONLY)
      throw new WrongAccessModeException();
    dataOutput.write(bytes, start, length);
  }
  
  /**
   * Each char is written as two bytes, high byte first.
   */
  void writeChar (char value) throws WrongAccessModeException, IOException
  {
    if (accessMode == Constants.MESSAGE_ACCESS_READONLY)
      throw new WrongAccessModeException();
    dataOutput.writeChar(value);
  }
  
  void writeDouble (double value) throws WrongAccessModeException, IOException
  {
    if (accessMode == Constants.MESSAGE_ACCESS_READONLY)
      throw new WrongAccessModeException();
    dataOutput.writeDouble(value);
  }

  void writeFloat (float value) throws WrongAccessModeException, IOException
  {
    if (accessMode == Constants.MESSAGE_ACCESS_READONLY)
      throw new WrongAccessModeException();
    dataOutput.writeFloat (value);
  }
  
  void writeInt (int value) throws WrongAccessModeException, IOException
  {
    if (accessMode == Constants.MESSAGE_ACCESS_READONLY)
      throw new WrongAccessModeException();
    dataOutput.writeInt (value);
  }
  
  void writeLong (long value) throws WrongAccessModeException, IOException
  {
    if (accessMode == Constants.MESSAGE_ACCESS_READONLY)
      throw new WrongAccessModeException();
    dataOutput.writeLong (value);
  }
  
  void writeShort (short value) throws WrongAccessModeException, IOException
  {
    if (accessMode == Constants.MESSAGE_ACCESS_READONLY)
      throw new WrongAccessModeException();
    dataOutput.writeShort (value);
  }
  
  /**
   * Writes a 2-byte length and then modified UTF-8, so a string whose encoding exceeds 65535 bytes
   * fails with UTFDataFormatException.
   */
  void writeUTF (String value) throws WrongAccessModeException, IOException
  {
    if (accessMode == Constants.MESSAGE_ACCESS_READONLY)
      throw new WrongAccessModeException();
    dataOutput.writeUTF (value);
  }
}
