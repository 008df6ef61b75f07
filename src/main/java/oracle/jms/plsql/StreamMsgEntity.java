/*
 * Represents a StreamMessage body as a sequence of Java-serialized values that are written and
 * read in order. The no-argument constructor starts in write mode, appending objects to an
 * in-memory buffer. The byte-array constructor starts in read mode, reading values back from those
 * bytes. reset switches a written message to read mode or rewinds a message being read, and flush
 * returns the serialized bytes. Deserialization resolves only the value classes in the allowed
 * set.
 */
package oracle.jms.plsql;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.ObjectStreamClass;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

/** This class represents a StreamMessage. 
*/

class StreamMsgEntity extends MsgEntity
{
  // Access mode: 0 is read-only, 1 is write-only.
  private int accessMode;
  private ObjectInputStream objectInput;
  private ObjectOutputStream objectOutput;
  private ByteArrayOutputStream byteOutput;
  /**
   * In read mode these are the source bytes; in write mode they are filled in by flush or reset.
   */
  private byte[] data;
  
  // Classes of the values a StreamMessage may carry.
  private static final Set<String> streamValueClasses = new HashSet<String>(
    Arrays.asList(new String[] {
      "java.lang.Boolean", "java.lang.Byte", "java.lang.Character",
      "java.lang.Short", "java.lang.Integer", "java.lang.Long",
      "java.lang.Float", "java.lang.Double", "java.lang.Number",
      "java.lang.String", "[B" }));
  
  /**
   * resolveClass checks each class descriptor against the allowed set before loading it. Any other
   * class, such as java.util.Date, fails with InvalidClassException. java.lang.Number is in the
   * set because the numeric wrappers' descriptors carry it as their superclass.
   */
  private static ObjectInputStream openInput(byte[] data) throws IOException
  {
    return new ObjectInputStream(new ByteArrayInputStream(data))
    {
      protected Class<?> resolveClass(ObjectStreamClass desc)
                           throws IOException, ClassNotFoundException
      {
        if (!streamValueClasses.contains(desc.getName()))
          throw new InvalidClassException(desc.getName(),
                                          "Unsupported stream message value type");
        return super.resolveClass(desc);
      }
    };
  }
  
  StreamMsgEntity() throws IOException
  {
    byteOutput = new ByteArrayOutputStream();
    // ObjectOutputStream writes its stream header on construction, so even a message with no
    // values flushes to non-empty bytes.
    objectOutput = new ObjectOutputStream(byteOutput);
    accessMode = 1;
  }
  
  StreamMsgEntity(byte[] data) throws IOException
  {
    this.data = data;
    objectInput = openInput(data);
    accessMode = 0;
  }
  
  void clean() throws IOException
  {
    if (accessMode == 0)
    {
      if (objectInput != null)
      {
        objectInput.close();
        objectInput = null;
      }
      data = null;
    }
    else
    {
      if (objectOutput != null)
      {
        objectOutput.close();
        objectOutput = null;
      }
      if (byteOutput != null)
      {
        byteOutput.close();
        byteOutput = null;
      }
      data = null;
    }
  }
    
  byte[] flush() throws IOException
  {
    if (accessMode == 1)
      data = byteOutput.toByteArray();
    // In read mode this returns the original input bytes unchanged.
    return data;
  }

  int getMode()
  {
    return accessMode;
  }
  
  Object readObject() throws WrongAccessModeException, 
                             ClassNotFoundException, IOException
  {
    if (accessMode == 1) 
      throw new WrongAccessModeException();
    
    try
    {
      return objectInput.readObject();
    }
    catch (EOFException e)
    {
      return null;
    }
  }
  
  Object readObject(int type) throws WrongAccessModeException,
                                     TypeConversionException,
                                     ClassNotFoundException, IOException
  {
    if (accessMode == 1) 
      throw new WrongAccessModeException();
    
    try
    {
      // A null value skips conversion; any other value goes through TypeConversion.jmsConvert
      // using the requested type code.
      Object obj = objectInput.readObject();
      if (obj == null)
        return null;
      else
        return TypeConversion.jmsConvert(obj, type);
    }
    catch (EOFException e)
    {
      return null;
    }
  }

  void reset() throws IOException
  {
    if (accessMode == 0)
    {
      objectInput.close();
      objectInput = openInput(data);
    }
    else
    {
      // Closing flushes the object stream's buffered data into byteOutput before the bytes are
      // captured. The write streams are then dropped, and later writes throw
      // WrongAccessModeException.
      objectOutput.close();
      data = byteOutput.toByteArray();
      objectOutput = null;
      byteOutput = null;
      objectInput = openInput(data);
      accessMode = 0;
    }
  }
  
  void writeObject(Object obj) throws WrongAccessModeException, IOException
  {
    if (accessMode == 0) 
      throw new WrongAccessModeException();
    
    objectOutput.writeObject(obj);
  }

}
