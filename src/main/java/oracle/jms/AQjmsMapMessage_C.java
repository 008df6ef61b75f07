package oracle.jms;

import java.sql.Connection;
import java.sql.SQLException;

import oracle.jdbc.OracleTypes;
import oracle.jpub.runtime.MutableStruct;
import oracle.sql.BLOB;
import oracle.sql.Datum;
import oracle.sql.ORAData;
import oracle.sql.ORADataFactory;
import oracle.sql.STRUCT;

/**
 * Represent an ADT that contains the body of a MapMessage
 */
public class AQjmsMapMessage_C implements ORAData, ORADataFactory
{
  /**
   * The SQL object type this class maps to; toDatum passes it so the driver can build a STRUCT of
   * that type.
   */
  public static final String _SQL_NAME = "SYS.AQ$_JMS_MAP_MESSAGE";
  public static final int _SQL_TYPECODE = OracleTypes.STRUCT;

  public Datum toDatum(Connection c) throws SQLException
  {
    return _struct.toDatum(c, _SQL_NAME);
  }

  /**
   * One slot per attribute, indexed like _sqlType; only slot 0, the header, holds a factory
   * because it is the only nested object attribute.
   */
  static ORADataFactory[] _factory = new ORADataFactory[ 4 ];
  static 
  {
    _factory[ 0 ] = AQjmsMessageHeaderExt.getFactory();
  }

  MutableStruct _struct;

  /**
   * JDBC type codes for the four attributes in order: STRUCT header, INTEGER length, BINARY raw
   * content, BLOB content.
   */
  static int[] _sqlType =  { 2002, 4, -2, 2004 };
  /**
   * Shared instance handed out by getFactory; it is only used to call create, never to hold data.
   */
  static final AQjmsMapMessage_C _AQjmsMapMessage_CFactory =
    new AQjmsMapMessage_C();

  public static ORADataFactory getFactory()
  {
    return _AQjmsMapMessage_CFactory;
  }

  /**
   * constructor 
   */
  public AQjmsMapMessage_C()
  {
    _struct = new MutableStruct(new Object[4], _sqlType, _factory);
  }

  /**
   * Returns null for a SQL null so a missing body maps to a null Java object rather than an empty
   * one.
   */
  public ORAData create(Datum d, int sqlType) throws SQLException
  {
    if(d == null)
      {
        return null;
      }

    AQjmsMapMessage_C o = new AQjmsMapMessage_C();
    // Wraps the fetched STRUCT directly; attribute values are read through _struct on demand.
    o._struct = new MutableStruct((STRUCT)d, _sqlType, _factory);
    return o;
  }

  /**
   * get the length of the content
   * @return the length of the content in bytes
   */
  public Integer getBytesLen() throws SQLException
  {
    return (Integer)_struct.getAttribute(1);
  }

  /**
   * get the content if the content is in a Blob
   * @return the content as a Blob
   */
  public BLOB getBytesLob() throws SQLException
  {
    return (BLOB)_struct.getAttribute(3);
  }

  /**
   * get the content if the content is in a RAW
   * @return the content as a byte array
   */
  public byte[] getBytesRaw() throws SQLException
  {
    return (byte[])_struct.getAttribute(2);
  }

  /**
   * get the header of the message, the header is of the type AQjmsMessageHeaderExt
   * 
   * @return the header
   */
  public AQjmsMessageHeaderExt getHeader() throws SQLException
  {
    return (AQjmsMessageHeaderExt)_struct.getAttribute(0);
  }

  /**
   * set the length of the content of the message
   * @param len the length of the content
   */
  public void setBytesLen(Integer len) throws SQLException
  {
    _struct.setAttribute(1, len);
  }

   /**
   * set the content of the message as a Blob
   * @param lob the content
   */
  public void setBytesLob(BLOB lob) throws SQLException
  {
    _struct.setAttribute(3, lob);
  }

  /**
   * set the content of the message as a RAW
   * @param raw the content
   */

  public void setBytesRaw(byte[] raw) throws SQLException
  {
    _struct.setAttribute(2, raw);
  }


  /**
   * set the header of this message
   * @param header the header of the message
   */
  public void setHeader(AQjmsMessageHeaderExt header) throws SQLException
  {
    _struct.setAttribute(0, header);
  }

  /**
   * Shares, not copies, the struct, so later setters on either object are seen by both.
   */
  void shallowCopy(AQjmsMapMessage_C o) throws SQLException
  {
    _struct = o._struct;
  }
}
