package oracle.jms;

import java.sql.Connection;
import java.sql.SQLException;

import oracle.jdbc.OracleTypes;
import oracle.jpub.runtime.MutableStruct;
import oracle.sql.CLOB;
import oracle.sql.Datum;
import oracle.sql.ORAData;
import oracle.sql.ORADataFactory;
import oracle.sql.STRUCT;

/**
 * Java mapping of SYS.AQ$_JMS_TEXT_MESSAGE, the body of a TextMessage: header, text length,
 * text up to AQjmsConstants.MAX_VARCHAR_SIZE characters in text_vc, longer text in the text_lob
 * CLOB.
 */
public class AQjmsTextMessage_C implements ORAData, ORADataFactory
{
  public static final String _SQL_NAME = "SYS.AQ$_JMS_TEXT_MESSAGE";
  public static final int _SQL_TYPECODE = OracleTypes.STRUCT;

  MutableStruct _struct;

  /**
   * Only slot 0, the nested header, has a factory.
   */
  static ORADataFactory[] _factory = new ORADataFactory[4];

  /**
   * STRUCT header, INTEGER text_len, VARCHAR text_vc, CLOB text_lob.
   */
  static int[] _sqlType =
    { OracleTypes.STRUCT, OracleTypes.INTEGER, OracleTypes.VARCHAR, OracleTypes.CLOB };

  /**
   * Runs before the prototype below is built, because static initializers execute in text order
   * and the constructor reads _factory.
   */
  static
  {
    _factory[0] = AQjmsMessageHeaderExt.getFactory();
  }

  /**
   * _sqlType and _factory must stay above this line, since this constructor reads both.
   */
  static final AQjmsTextMessage_C _AQjmsTextMessage_CFactory = new AQjmsTextMessage_C();

  public static ORADataFactory getFactory()
  {
    return _AQjmsTextMessage_CFactory;
  }

  public AQjmsTextMessage_C()
  {
    _struct = new MutableStruct(new Object[4], _sqlType, _factory);
  }

  public Datum toDatum(Connection c) throws SQLException
  {
    return _struct.toDatum(c, _SQL_NAME);
  }

  /**
   * A SQL null gives null, not an empty container.
   */
  public ORAData create(Datum d, int sqlType) throws SQLException
  {
    // sqlType is not consulted.
    if (d == null) return null;
    AQjmsTextMessage_C o = new AQjmsTextMessage_C();
    o._struct = new MutableStruct((STRUCT) d, _sqlType, _factory);
    return o;
  }

  public AQjmsMessageHeaderExt getHeader() throws SQLException
  {
    return (AQjmsMessageHeaderExt) _struct.getAttribute(0);
  }

  public void setHeader(AQjmsMessageHeaderExt header) throws SQLException
  {
    _struct.setAttribute(0, header);
  }

  /**
   * Readers use text_len to choose between text_vc and text_lob, so it must be set in both cases.
   */
  public Integer getTextLen() throws SQLException
  {
    return (Integer) _struct.getAttribute(1);
  }

  public void setTextLen(Integer text_len) throws SQLException
  {
    _struct.setAttribute(1, text_len);
  }

  public String getTextVc() throws SQLException
  {
    return (String) _struct.getAttribute(2);
  }

  public void setTextVc(String text_vc) throws SQLException
  {
    _struct.setAttribute(2, text_vc);
  }

  public CLOB getTextLob() throws SQLException
  {
    // The Oracle form of the attribute is read, which the cast to oracle.sql.CLOB relies on. The
    // setter likewise uses setOracleAttribute.
    return (CLOB) _struct.getOracleAttribute(3);
  }

  public void setTextLob(CLOB text_lob) throws SQLException
  {
    _struct.setOracleAttribute(3, text_lob);
  }
}
