/*
 * Wraps one SQL object of type SYS.AQ$_JMS_MESSAGE as a MutableStruct of nine attributes, and
 * gives each attribute position a typed getter and setter. It is both an ORAData and an
 * ORADataFactory: create builds an instance from a STRUCT, and toDatum turns the attributes back
 * into a STRUCT on a given connection. The static _sqlType and _factory arrays describe the
 * attribute layout and are shared by every instance. Text and bytes payloads each have a length
 * slot, an inline slot (VARCHAR or RAW) and a LOB slot.
 */
package oracle.jms;

import java.sql.Connection;
import java.sql.SQLException;

import oracle.jdbc.OracleTypes;
import oracle.jpub.runtime.MutableStruct;
import oracle.sql.BLOB;
import oracle.sql.CLOB;
import oracle.sql.Datum;
import oracle.sql.ORAData;
import oracle.sql.ORADataFactory;
import oracle.sql.STRUCT;

public class AQjmsGenMessage_C implements ORAData, ORADataFactory {
  public static final String _SQL_NAME = "SYS.AQ$_JMS_MESSAGE";

  public static final int _SQL_TYPECODE = OracleTypes.STRUCT;

  MutableStruct _struct;

  /**
   * Per-attribute factories, indexed like _sqlType; only slot 0 is filled, by the static block
   * below.
   */
  static ORADataFactory[] _factory = new ORADataFactory[9];

  /**
   * SQL type code for each attribute position, and the getter and setter indexes must match it: 0
   * header, 1 sender id, 2 message type, 3 text length, 4 bytes length, 5 inline text, 6 raw
   * bytes, 7 CLOB, 8 BLOB.
   */
  static int[] _sqlType =
    { OracleTypes.STRUCT, OracleTypes.VARCHAR, OracleTypes.INTEGER, 
				OracleTypes.INTEGER, OracleTypes.INTEGER, 
			  OracleTypes.VARCHAR, OracleTypes.RAW, 
				OracleTypes.CLOB, OracleTypes.BLOB};

  /**
   * Static initializers run in textual order, so this block sets _factory[0] before the factory
   * instance at the end of the class is built.
   */
  static
  {
    _factory[0] = AQjmsMessageHeaderExt.getFactory();
  }

  public AQjmsGenMessage_C()
  {
    // A new instance starts with all nine attributes null until the setters fill them.
    _struct = new MutableStruct(new Object[9], _sqlType, _factory);
  }

  public ORAData create(Datum d, int sqlType) throws SQLException
  {
    // A null datum maps to a null Java object, not to an empty wrapper.
    if (d == null) return null;
    AQjmsGenMessage_C o = new AQjmsGenMessage_C();
    // Replaces the empty struct made by the constructor with one backed by the given STRUCT. The
    // sqlType argument is not used, and a datum that is not a STRUCT fails the cast.
    o._struct = new MutableStruct((STRUCT) d, _sqlType, _factory);
    return o;
  }

  public Integer getBytesLen() throws SQLException
  {
    return (Integer) _struct.getAttribute(4);
  }

  public BLOB getBytesLob() throws SQLException
  {
    return (BLOB) _struct.getOracleAttribute(8);
  }

  public byte[] getBytesRaw() throws SQLException
  {
    return (byte[]) _struct.getAttribute(6);
  }

  public static ORADataFactory getFactory()
  {
    return _AQjmsGenMessage_CFactory;
  }

  public AQjmsMessageHeaderExt getHeader() throws SQLException
  {
    return (AQjmsMessageHeaderExt) _struct.getAttribute(0);
  }

  public Integer getMessageType() throws SQLException
  {
    return (Integer) _struct.getAttribute(2);
  }

  public String getSenderid() throws SQLException
  {
    return (String) _struct.getAttribute(1);
  }

  public Integer getTextLen() throws SQLException
  {
    return (Integer) _struct.getAttribute(3);
  }

  public CLOB getTextLob() throws SQLException
  {
    return (CLOB) _struct.getOracleAttribute(7);
  }

  public String getTextVc() throws SQLException
  {
    return (String) _struct.getAttribute(5);
  }

  public void setBytesLen(Integer bytes_len) throws SQLException
  {
    _struct.setAttribute(4, bytes_len);
  }

  public void setBytesLob(BLOB bytes_lob) throws SQLException
  {
    _struct.setOracleAttribute(8, bytes_lob);
  }

  public void setBytesRaw(byte[] bytes_raw) throws SQLException
  {
    _struct.setAttribute(6, bytes_raw);
  }

  public void setHeader(AQjmsMessageHeaderExt header) throws SQLException
  {
    _struct.setAttribute(0, header);
  }

  public void setMessageType(Integer messageType) throws SQLException
  {
    _struct.setAttribute(2, messageType);
  }

  public void setSenderid(String senderid) throws SQLException
  {
    _struct.setAttribute(1, senderid);
  }

  public void setTextLen(Integer text_len) throws SQLException
  {
    _struct.setAttribute(3, text_len);
  }

  public void setTextLob(CLOB text_lob) throws SQLException
  {
    _struct.setOracleAttribute(7, text_lob);
  }

  public void setTextVc(String textVc) throws SQLException
  {
    _struct.setAttribute(5, textVc);
  }

  /**
   * Both objects then share one MutableStruct, so a setter called on either changes both.
   */
  void shallowCopy(AQjmsGenMessage_C c) throws SQLException
  {
    _struct = c._struct;
  }

  public Datum toDatum(Connection c) throws SQLException
  {
    // Builds the STRUCT under the SQL name SYS.AQ$_JMS_MESSAGE from the current attribute values.
    return _struct.toDatum(c, _SQL_NAME);
  }

    /**
     * Shared instance that getFactory returns. Other classes use it only to call create.
     */
    static final AQjmsGenMessage_C _AQjmsGenMessage_CFactory = new AQjmsGenMessage_C();
}
