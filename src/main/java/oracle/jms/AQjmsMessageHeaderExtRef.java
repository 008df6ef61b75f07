/*
 * Wraps a database REF to the header object type; toDatum hands the REF itself to JDBC. getValue
 * dereferences it and converts the STRUCT through AQjmsMessageHeaderExt's factory, while setValue
 * writes a header back through the REF.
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

public class AQjmsMessageHeaderExtRef implements ORAData, ORADataFactory 
{
  public static final String _SQL_BASETYPE = AQjmsMessageHeaderExt._SQL_NAME;
  public static final int _SQL_TYPECODE = OracleTypes.REF;
     
  REF _ref;
 
  public Datum toDatum(Connection c) throws SQLException 
  {
    return _ref;
  }

  static final AQjmsMessageHeaderExtRef _AQjmsMessageHeaderExtRefFactory =
    new AQjmsMessageHeaderExtRef();

  public static ORADataFactory getFactory()
  {
    return _AQjmsMessageHeaderExtRefFactory;
  }

  public ORAData create(Datum d, int sqlType) throws SQLException 
  {
    if (d == null) 
      {
        return null;
      }
    AQjmsMessageHeaderExtRef r = new AQjmsMessageHeaderExtRef();
    // _ref stays null on the shared factory instance, so getValue and setValue need an object made
    // by create.
    r._ref = (REF)d;
    return r;
  }

  public AQjmsMessageHeaderExt getValue() throws SQLException 
  {
    AQjmsMessageHeaderExt c = 
      (AQjmsMessageHeaderExt)AQjmsMessageHeaderExt.getFactory().create((STRUCT)_ref.getValue(),
           OracleTypes.REF);
    return c;
  }

  public void setValue(AQjmsMessageHeaderExt c) throws SQLException 
  {
    // The STRUCT is built on the REF's own connection, the one the REF came from.
    _ref.setValue((STRUCT)c.toDatum( ((DatumWithConnection)_ref).getConnection()));
  }
}
