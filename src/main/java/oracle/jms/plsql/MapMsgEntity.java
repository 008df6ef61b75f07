/*
 * Keeps a map message body as a Hashtable of named values, which flush turns into bytes with Java
 * object serialization and the data constructor rebuilds. Deserialization resolves only classes
 * named in MAP_CLASSES, and any other class in the stream fails with InvalidClassException. A
 * cached array of key names is rebuilt lazily after set marks it dirty, and getNames serves it
 * whole or in pages.
 */
package oracle.jms.plsql;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectStreamClass;
import java.io.ObjectOutputStream;
import java.util.Enumeration;
import java.util.Hashtable;

class MapMsgEntity extends MsgEntity {
  private Hashtable map;
  private String[] names = null;
  private boolean namesDirty = false;

  /**
   * Fully qualified names accepted while deserializing; "[B" is the JVM name for byte[].
   */
  private static final String[] MAP_CLASSES = {
    "java.util.Hashtable", "java.util.HashMap", "java.util.Dictionary", "java.lang.Number",
    "java.lang.String", "java.lang.Boolean", "java.lang.Byte",
    "java.lang.Short", "java.lang.Character", "java.lang.Integer",
    "java.lang.Long", "java.lang.Float", "java.lang.Double", "[B"
  };
  
  MapMsgEntity ()
  {
    map = new Hashtable();
  }

  MapMsgEntity (byte[] data) throws IOException, ClassNotFoundException
  {
    ObjectInputStream objInput = new ObjectInputStream (
                                     new ByteArrayInputStream (data))
    {
      // Called for every class descriptor in the stream, including the map type itself and each
      // value's class.
      protected Class resolveClass (ObjectStreamClass desc)
      throws IOException, ClassNotFoundException
      {
        if (!isMapClass (desc.getName ()))
          throw new InvalidClassException (desc.getName (),
                                           "unexpected class in map message");
        return super.resolveClass (desc);
      }
    };
    // Any accepted Map, such as a HashMap, is copied into a new Hashtable, which rejects null keys
    // and values.
    map = new Hashtable ((java.util.Map)objInput.readObject ());
    objInput.close ();
  }

  private static boolean isMapClass (String className)
  {
    for (int i = 0; i < MAP_CLASSES.length; i++)
      if (MAP_CLASSES[i].equals (className))
        return true;
    return false;
  }

  void clean () throws IOException
  {
    map = null;
  }

  byte[] flush () throws IOException
  {
    ByteArrayOutputStream data = new ByteArrayOutputStream();
    ObjectOutputStream objOutput = new ObjectOutputStream (data);
    objOutput.writeObject (map);
    objOutput.close ();
    
    return data.toByteArray();
  }

  Object get (String property)
  {
    return map.get (property);
  }

  Object get (String property, int targetType) 
  throws TypeConversionException
  {
    Object value = map.get (property);
    if (value == null)
      return null;
    else
      return TypeConversion.jmsConvert (value, targetType);
  }

  /**
   * Returns the cached array itself, not a copy.
   */
  String[] getNames () throws MapTooLargeException
  {
    if (map.size () > Constants.MAX_MAP_SIZE)
      throw new MapTooLargeException ();

    if (names == null || namesDirty == true)
      populateNames ();
      
    return names;
  }

  /**
   * Checks the requested page length, not the map size, against MAX_MAP_SIZE. E.g. with 5 names,
   * startPos 3 and length 10 return names 3 and 4 with numReturned 2, and startPos 5 or more
   * returns an empty array.
   */
  String[] getNames (int startPos, int length, int[] numReturned) 
  throws MapTooLargeException
  {
    if (length > Constants.MAX_MAP_SIZE)
      throw new MapTooLargeException ();
    
    if (names == null || namesDirty == true)
      populateNames ();
    
    if (startPos >= names.length)
    {
      numReturned[0] = 0;
      return new String[0];
    }
    else
    {
      int numToReturn = length > names.length - startPos ? 
                          names.length - startPos : length;
      
      String[] newNames = new String[numToReturn];
      System.arraycopy (names, startPos, newNames, 0, numToReturn);
      numReturned[0] = numToReturn;
      
      return newNames;
    }
  }
 
  boolean itemExists (String property)
  {
    return map.containsKey (property);
  }
  
  private void populateNames ()
  {
    // Order follows the Hashtable's key enumeration, not insertion order, and each key is cast to
    // String.
    names = new String[map.size()];
    int i = 0;
    for (Enumeration keys = map.keys(); keys.hasMoreElements();)
      names[i++] = (String)keys.nextElement();
    
    namesDirty = false;
  }

  void set (String property, Object value)
  {
    map.put (property, value);
    // Every put, whether the key is new or not, forces populateNames on the next getNames.
    namesDirty = true;
  }

  int size ()
  {
    return map.size();
  }
}
