/*
 * Converts values between Java wrapper types and the Oracle SQL types behind the SYS.AQ$_JMS_VALUE
 * struct and the SYS.AQ$_JMS_NAMEARRAY collection. Both type descriptors are looked up lazily on
 * the ResourceMgr connection and cached in static fields, so every STRUCT and ARRAY built here
 * reuses the descriptor from the first lookup. Values are tagged with integer codes 0 to 9: byte,
 * short, int, long, float, double, boolean, char, string and byte[]. jmsConvert coerces an object
 * to the Java type of a code, numberToObj and objToNumber map between NUMBER and codes 0 to 6, and
 * objToJmsValue packs any supported object into a five-attribute struct.
 */
package oracle.jms.plsql;

import java.sql.SQLException;

import oracle.sql.ARRAY;
import oracle.sql.ArrayDescriptor;
import oracle.sql.BLOB;
import oracle.sql.CLOB;
import oracle.sql.NUMBER;
import oracle.sql.STRUCT;
import oracle.sql.StructDescriptor;

class TypeConversion {
   /**
    * Cached descriptor for the name collection type; null until getNameArrayAD first runs, then
    * reused for every later ARRAY.
    */
   private static ArrayDescriptor adNameArray = null;
   /**
    * Cached descriptor for the value struct type, filled on the first getJmsValueSD call.
    */
   private static StructDescriptor sdJmsValue = null;
   /**
    * Five nulls, one per attribute of the value struct, shared by every struct that getNullSTRUCT
    * builds.
    */
   private static Object[] nullAttribs = {
      null,
      null,
      null,
      null,
      null};

   //
   // ARRAY creation support
   //
   static ARRAY arrayToARRAY(String[] p1names)

                      throws SQLException {
      // Each string of p1names becomes one element of a collection bound to the connection from
      // ResourceMgr.
      return new ARRAY(getNameArrayAD(),

                       ResourceMgr.getConnection(),

                       p1names);

   }

   //
   // STRUCT and ARRAY creation support
   //
   private static StructDescriptor getJmsValueSD() throws SQLException {
      // The descriptor lookup goes to the database only on the first call; afterwards the cached
      // one is returned even if ResourceMgr hands out a different connection.
      if (sdJmsValue == null)

         sdJmsValue = StructDescriptor.createDescriptor("SYS.AQ$_JMS_VALUE",

                                                        ResourceMgr.getConnection());
      return sdJmsValue;
   }

   private static ArrayDescriptor getNameArrayAD() throws SQLException {
      // Same lazy caching as getJmsValueSD, for the collection type.
      if (adNameArray == null)

         adNameArray = ArrayDescriptor.createDescriptor("SYS.AQ$_JMS_NAMEARRAY",

                                                        ResourceMgr.getConnection());

      return adNameArray;
   }

   static ARRAY getNullARRAY() throws SQLException {
      // Gives an empty collection with zero elements rather than a Java null, built from a fresh
      // zero-length array on each call.
      return new ARRAY(getNameArrayAD(),

                       ResourceMgr.getConnection(),

                       new String[0]);

   }

   static STRUCT getNullSTRUCT() throws SQLException {
      // With all five attributes null, the struct carries neither a type code nor a value.
      return new STRUCT(getJmsValueSD(),

                        ResourceMgr.getConnection(),

                        nullAttribs);

   }

   //
   // Conversion between PLSQL supported datatypes and their respective
   // Java datatypes
   //
   static Object jmsConvert(Object p1do,  int p2type)

                     throws TypeConversionException {
      try {
         // p2type selects the target Java type; the source may already be that type, a String to
         // parse, or a narrower type that widens without loss. A null input matches no instanceof
         // test, so it always ends in TypeConversionException.
         switch (p2type)
         {
         case 6: // boolean
            // Boolean.valueOf never fails: "true" in any letter case gives true, and any other
            // string, such as "yes", gives false.
            if (p1do instanceof Boolean)
               return p1do;
            else if (p1do instanceof String)
               return Boolean.valueOf((String)p1do);
            else
               throw new TypeConversionException();
         // Accepts only Byte or a parsable String: "12" gives 12, while "300" is out of range and
         // its NumberFormatException is turned into TypeConversionException below.
         case 0: // byte
            if (p1do instanceof Byte)
               return p1do;
            else if (p1do instanceof String)
               return Byte.valueOf((String)p1do);
            else
               throw new TypeConversionException();
         // Byte is accepted as a lossless widening; Integer and wider types are rejected even when
         // the value would fit.
         case 1: // short
            if (p1do instanceof Short)
               return p1do;
            else if (p1do instanceof String)
               return Short.valueOf((String)p1do);
            else if (p1do instanceof Byte)
               return new Short(((Byte)p1do).shortValue());
            else
               throw new TypeConversionException();
         case 2: // int
            if (p1do instanceof Integer)
               return p1do;
            else if (p1do instanceof String)
               return Integer.valueOf((String)p1do);
            else if (p1do instanceof Byte)
               return new Integer(((Byte)p1do).intValue());
            else if (p1do instanceof Short)
               return new Integer(((Short)p1do).intValue());
            else
               throw new TypeConversionException();
         // Every integral wrapper narrower than Long is widened; Float and Double are rejected,
         // not truncated.
         case 3: // long
            if (p1do instanceof Long)
               return p1do;
            else if (p1do instanceof String)
               return Long.valueOf((String)p1do);
            else if (p1do instanceof Byte)
               return new Long(((Byte)p1do).longValue());
            else if (p1do instanceof Short)
               return new Long(((Short)p1do).longValue());
            else if (p1do instanceof Integer)
               return new Long(((Integer)p1do).longValue());
            else
               throw new TypeConversionException();
         // No integral source is accepted here, only Float or a parsable String such as "1.5".
         case 4: // float
            if (p1do instanceof Float)
               return p1do;
            else if (p1do instanceof String)
               return Float.valueOf((String)p1do);
            else
               throw new TypeConversionException();
         // Float widens to Double; integral types are not accepted.
         case 5: // double
            if (p1do instanceof Double)
               return p1do;
            else if (p1do instanceof String)
               return Double.valueOf((String)p1do);
            else if (p1do instanceof Float)
               return new Double(((Float)p1do).doubleValue());
            else
               throw new TypeConversionException();
         // Every wrapper, Character included, converts through toString, so Integer 7 becomes "7";
         // byte[] is rejected.
         case 8: // string
            if (p1do instanceof String)
               return p1do;
            else if (p1do instanceof Boolean ||

                     p1do instanceof Byte ||

                     p1do instanceof Short ||

                     p1do instanceof Character ||

                     p1do instanceof Integer ||

                     p1do instanceof Long ||

                     p1do instanceof Float ||

                     p1do instanceof Double)

               return p1do.toString();
            else
               throw new TypeConversionException();
         // Only a Character passes; neither a one-letter String nor a number converts to char.
         case 7: // char
            if (p1do instanceof Character)
               return p1do;
            else
               throw new TypeConversionException();
         // The same byte[] reference is returned, not a copy.
         case 9: // byte[]
            if (p1do instanceof byte[])
               return p1do;
            else
               throw new TypeConversionException();
         default:
            throw new TypeConversionException();
         }
      } catch (NumberFormatException e) {
         // A parse failure in any String branch comes out as the package's own conversion error.
         throw new TypeConversionException();
      }
   }

   //
   // Convert a NUMBER to various datatypes like Boolean. Byte.
   //
   static Object numberToObj(NUMBER p1num,

                             int p2type)

                      throws InternalException,

                             SQLException {
      // Only codes 0 to 6 have a numeric form; the char, string and byte[] codes reach the default
      // and raise InternalException. Each case narrows through the matching NUMBER accessor.
      switch (p2type)
      {
         case 6: // boolean
          return new Boolean(p1num.booleanValue());
         case 0: // byte
          return new Byte(p1num.byteValue());
         case 1: // short
          return new Short(p1num.shortValue());
         case 2: // int
          return new Integer(p1num.intValue());
         case 3: // long
          return new Long(p1num.longValue());
         case 4: // float
          return new Float(p1num.floatValue());
         case 5: // double
          return new Double(p1num.doubleValue());
         default:
          throw new InternalException();
        }
   }

   //
   // Convert an Object to a JMSvalue.
   //
   static void objToJmsValue(Object p1do,

                             STRUCT[] p2Stru,

                             int[] p3int)

                      throws TypeConversionException,

                             SQLException {
      // Attribute slots are 0 type code, 1 numeric value, 2 char as a string, 3 CLOB text and 4
      // BLOB bytes; only slot 0 and one value slot are filled, and the rest stay null.
      Object[] tmpattribs = {
         null,
         null,
         null,
         null,
         null};
      // p2Stru and p3int are single-element out parameters, and p3int[0] is 0 for a value and 1
      // for null. A null input still gets a struct, with all five attributes null. For example,
      // Integer 42 gives attributes {NUMBER(2), NUMBER(42), null, null, null} and p3int[0] = 0.
      if (p1do != null)
      {
         p3int[0] = 0;
         if (p1do instanceof Byte)
         {
            // Slot 0 holds the same type code that jmsConvert and numberToObj switch on.
            tmpattribs[0] = new NUMBER(0);

            tmpattribs[1] = new NUMBER(((Byte)p1do).byteValue());
         }
         else if (p1do instanceof Short)
         {
            tmpattribs[0] = new NUMBER(1);

            tmpattribs[1] = new NUMBER(((Short)p1do).shortValue());
         }
         else if (p1do instanceof Integer)
         {
            tmpattribs[0] = new NUMBER(2);

            tmpattribs[1] = new NUMBER(((Integer)p1do).intValue());
         }
         else if (p1do instanceof Long)
         {
            tmpattribs[0] = new NUMBER(3);

            tmpattribs[1] = new NUMBER(((Long)p1do).longValue());
         }
         else if (p1do instanceof Float)
         {
            tmpattribs[0] = new NUMBER(4);

            tmpattribs[1] = new NUMBER(((Float)p1do).floatValue());
         }
         else if (p1do instanceof Double)
         {
            tmpattribs[0] = new NUMBER(5);

            tmpattribs[1] = new NUMBER(((Double)p1do).doubleValue());
         }
         else if (p1do instanceof Boolean)
         {
            tmpattribs[0] = new NUMBER(6);

            // The boolean is stored as a NUMBER in the numeric slot and can be read back through
            // numberToObj with code 6.
            tmpattribs[1] = new NUMBER(((Boolean)p1do).booleanValue());
         }
         else if (p1do instanceof Character)
         {
            tmpattribs[0] = new NUMBER(7);

            // A char is stored as a one-character string in slot 2, not as a number.
            tmpattribs[2] = ((Character)p1do).toString();
         }
         else if (p1do instanceof String)
         {
            tmpattribs[0] = new NUMBER(8);

            // The CLOB is shared through ResourceMgr. Writing starts at offset 1, which is the
            // first position for LOBs. A later call overwrites it, so the struct must be used
            // before the next String conversion. getSharedClob empties it first, so nothing of a
            // longer earlier string is left.
            CLOB tmpClob = ResourceMgr.getSharedClob();

            tmpClob.putString(1,(String)p1do);

            tmpattribs[3] = tmpClob;
         }
         else if (p1do instanceof byte[])
         {
            tmpattribs[0] = new NUMBER(9);

            // The bytes are written from offset 1, the first LOB position, into the BLOB returned
            // by ResourceMgr.getSharedBlob, and that LOB is placed in slot 4.
            BLOB tmpBlob = ResourceMgr.getSharedBlob();

            tmpBlob.putBytes(1,(byte[])p1do);

            tmpattribs[4] = tmpBlob;
         }
         else
            throw new TypeConversionException();
      }
      else
         p3int[0] = 1;
      // The struct is built after both branches, so a null input also yields a typed struct.
      p2Stru[0] = new STRUCT(getJmsValueSD(),

                             ResourceMgr.getConnection(),

                             tmpattribs);
   }

   //
   // Convert an Object to NUMBER.
   //
   static NUMBER objToNumber(Object p1do,

                             int p2type)

                      throws InternalException,

                             SQLException {
      // Null maps to SQL NULL rather than to a NUMBER.
      if (p1do == null) return null;

      // p1do must already be the wrapper for p2type, such as Integer for code 2, which is what
      // jmsConvert returns. A mismatch such as Short with code 2 throws ClassCastException, and
      // codes 7 to 9 or any other code throw InternalException.
      switch (p2type)
      {
         case 6: // boolean
          return new NUMBER(((Boolean)p1do).booleanValue());
         case 0: // byte
          return new NUMBER(((Byte)p1do).byteValue());
         case 1: // short
          return new NUMBER(((Short)p1do).shortValue());
         case 2: // int
          return new NUMBER(((Integer)p1do).intValue());
         case 3: // long
          return new NUMBER(((Long)p1do).longValue());
         case 4: // float
          return new NUMBER(((Float)p1do).floatValue());
         case 5: // double
          return new NUMBER(((Double)p1do).doubleValue());
         default:
          throw new InternalException();
        }
   }
}
