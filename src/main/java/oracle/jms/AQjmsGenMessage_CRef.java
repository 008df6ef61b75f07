/*
 * Wraps a REF to a SYS.AQ$_JMS_MESSAGE object. create stores the REF, getValue dereferences it
 * into an AQjmsGenMessage_C, and setValue writes a message back through the REF. toDatum hands
 * back the stored REF unchanged, so the object itself is never copied.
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

public class AQjmsGenMessage_CRef implements ORAData, ORADataFactory {
  public static final String _SQL_BASETYPE = oracle.jms.AQjmsGenMessage_C._SQL_NAME;

  public static final int _SQL_TYPECODE = OracleTypes.REF;

  REF _ref;

  public ORAData create(Datum d, int sqlType) throws SQLException
  {
    if (d == null) return null;
    AQjmsGenMessage_CRef o = new AQjmsGenMessage_CRef();
    o._ref = (REF) d;
    return o;
  }

  public static ORADataFactory getFactory()
  {
    return _AQjmsGenMessage_CRefFactory;
  }

  public AQjmsGenMessage_C getValue() throws SQLException
  {
    // Converts the dereferenced STRUCT through the message factory. The REF type code passed here
    // is ignored by that create.
    return (AQjmsGenMessage_C) AQjmsGenMessage_C.getFactory().create((STRUCT)_ref.getValue(), OracleTypes.REF);
  }

  public void setValue(AQjmsGenMessage_C c) throws SQLException
  {
    // The STRUCT is built on the REF's own connection, so _ref must be a DatumWithConnection that
    // carries one.
    _ref.setValue((STRUCT)c.toDatum(((DatumWithConnection)_ref).getConnection()));
  }

  public Datum toDatum(Connection c) throws SQLException
  {
    return _ref;
  }

    /**
     * Shared instance returned by getFactory, used to call create.
     */
    static final AQjmsGenMessage_CRef _AQjmsGenMessage_CRefFactory = new AQjmsGenMessage_CRef();
}
