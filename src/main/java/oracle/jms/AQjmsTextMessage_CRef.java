/*
 * Wraps a database reference to a SYS.AQ$_JMS_TEXT_MESSAGE object so JDBC can map it to and from
 * Java. The shared factory instance turns a fetched REF datum into a new wrapper through create.
 * getValue and setValue then read or overwrite the referenced object as an AQjmsTextMessage_C,
 * using the connection the reference belongs to.
 */
package oracle.jms;

import java.sql.Connection;
import java.sql.SQLException;

import oracle.jdbc.OracleTypes;
import oracle.sql.Datum;
import oracle.sql.DatumWithConnection;
import oracle.sql.ORAData;
import oracle.sql.ORADataFactory;
import oracle.sql.REF;
import oracle.sql.STRUCT;

public class AQjmsTextMessage_CRef implements oracle.sql.ORAData, oracle.sql.ORADataFactory {
  public static final String _SQL_BASETYPE = "SYS.AQ$_JMS_TEXT_MESSAGE";

  public static final int _SQL_TYPECODE = OracleTypes.REF;

  REF _ref;

  /**
   * Factory prototype whose _ref is never set; only the instances returned by create carry a
   * reference.
   */
  static final AQjmsTextMessage_CRef _AQjmsTextMessage_CRefFactory = new AQjmsTextMessage_CRef();

  public static ORADataFactory getFactory() {
    return _AQjmsTextMessage_CRefFactory;
  }

  /* constructor */
  public AQjmsTextMessage_CRef() {
  }

  public Datum toDatum(Connection c) throws SQLException {
    return _ref;
  }

  public ORAData create(Datum d, int sqlType) throws SQLException {
    if(d == null) return (AQjmsTextMessage_CRef)null; 
    AQjmsTextMessage_CRef o = new AQjmsTextMessage_CRef();
    o._ref = (REF)d;
    return o;
  }

  public AQjmsTextMessage_C getValue()
    throws SQLException
  {
    return (AQjmsTextMessage_C) AQjmsTextMessage_C.getFactory().create((Datum)_ref.getValue(), OracleTypes.REF);
  }

  public void setValue(AQjmsTextMessage_C c)
    throws SQLException
  {
    _ref.setValue((STRUCT)c.toDatum(((DatumWithConnection)_ref).getConnection())); 
  }
 }
