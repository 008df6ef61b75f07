/*
 * Maps the database object type SYS.AQ$_JMS_OBJECT_MESSAGE to Java, holding its four attributes in
 * a MutableStruct in this order: header, byte length, raw bytes and BLOB. Each getter and setter
 * reads or writes one slot of that struct by position. The shared static instance acts as the
 * ORADataFactory: the driver calls create with a STRUCT to get a populated wrapper, and toDatum
 * turns the wrapper back into a STRUCT on a given connection.
 */
package oracle.jms;

import java.sql.Connection;
import java.sql.SQLException;

import oracle.jpub.runtime.MutableStruct;
import oracle.sql.BLOB;
import oracle.sql.Datum;
import oracle.sql.ORAData;
import oracle.sql.ORADataFactory;
import oracle.sql.STRUCT;

// PL/SQL compatible object class 
public class AQjmsObjectMessage_C implements ORAData, ORADataFactory
{
  public static final String _SQL_NAME = "SYS.AQ$_JMS_OBJECT_MESSAGE";
  public static final int _SQL_TYPECODE = 2002;    
  MutableStruct _struct;
  
  /**
   * Per-attribute java.sql.Types codes, by slot: STRUCT for the header, INTEGER for the length,
   * BINARY for the raw bytes and BLOB for the LOB.
   */
  static int[] _sqlType =  { 2002,4,-2,2004 };
  /**
   * Only slot 0 gets a factory, because the header is the one nested object type; the other slots
   * hold plain driver values.
   */
  static ORADataFactory[] _factory = new ORADataFactory[4];
  
  static
  {
    _factory[0] = AQjmsMessageHeaderExt.getFactory();
  }
  public ORAData create(Datum __d, int __sqlType) throws SQLException 
  {
    if (__d == null)  return null;
    AQjmsObjectMessage_C __o = new AQjmsObjectMessage_C();
    // Wraps the incoming STRUCT rather than copying its values, so attributes are converted when
    // they are read.
    __o._struct= new MutableStruct((STRUCT) __d, _sqlType, _factory);
    return __o;
  }
  public AQjmsObjectMessage_C()
  {
    _struct = new MutableStruct(new Object[4], AQjmsObjectMessage_C._sqlType, 
                         AQjmsObjectMessage_C._factory);
  }
  public Integer getBytesLen() throws SQLException
  {
    return (Integer) _struct.getAttribute(1);
  }

  public BLOB getBytesLob() throws SQLException
  {
    return (BLOB) _struct.getAttribute(3);
  }

  public byte[] getBytesRaw() throws SQLException
  {
    return (byte[]) _struct.getAttribute(2);
  }

  public static ORADataFactory getFactory()
  {
    return _AQjmsObjectMessage_CFactory;
  }

  public AQjmsMessageHeaderExt getHeader() throws SQLException
  {
    return (AQjmsMessageHeaderExt) _struct.getAttribute(0);
  }

  public void setBytesLen(Integer BytesLen) throws SQLException
  {
    _struct.setAttribute(1, BytesLen);
  }

  public void setBytesLob(BLOB BytesLob) throws SQLException
  {
    _struct.setAttribute(3, BytesLob);
  }

  public void setBytesRaw(byte[] BytesRaw) throws SQLException
  {
    _struct.setAttribute(2, BytesRaw);
  }

  public void setHeader(AQjmsMessageHeaderExt Header) throws SQLException
  {
    _struct.setAttribute(0, Header);
  }

  /**
   * Makes this wrapper use the same struct as o, so a later setter on either one changes both.
   */
  void shallowCopy(AQjmsObjectMessage_C o) throws SQLException
  {
    _struct = o._struct;
  }

  public Datum toDatum(Connection c) throws SQLException 
  {
    return _struct.toDatum(c, _SQL_NAME);
  }
  /**
   * Shared factory instance returned by getFactory; it carries an empty four-slot struct that
   * create never uses.
   */
  static final AQjmsObjectMessage_C _AQjmsObjectMessage_CFactory =
 new AQjmsObjectMessage_C();
 
}
