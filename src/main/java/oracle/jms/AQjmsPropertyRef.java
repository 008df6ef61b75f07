/*
 * Wraps an Oracle REF to a SYS.AQ$_JMS_USERPROPERTY object. The static instance is the factory
 * that builds a wrapper around a REF from the driver. getValue dereferences the REF into an
 * AQjmsProperty, setValue writes a property back through the REF using the REF's own connection,
 * and toDatum hands back the REF unchanged.
 */
package oracle.jms;

import java.sql.Connection;
import java.sql.SQLException;

import oracle.sql.Datum;
import oracle.sql.DatumWithConnection;
import oracle.sql.ORAData;
import oracle.sql.ORADataFactory;
import oracle.sql.REF;
import oracle.sql.STRUCT;

public class AQjmsPropertyRef implements ORAData, ORADataFactory
{
  public static final String _SQL_BASETYPE = "SYS.AQ$_JMS_USERPROPERTY";
  public static final int _SQL_TYPECODE = 2006;    
  REF _ref;
  
  /**
   * The factory instance has no REF, so calling getValue or setValue on it would dereference null.
   */
  static final AQjmsPropertyRef _AQjmsPropertyRefFactory = new AQjmsPropertyRef();
  
  public static ORADataFactory getFactory()
  {
    return _AQjmsPropertyRefFactory;   
  }
  /* constructor */
  public AQjmsPropertyRef()
  { }
  
  public ORAData create(Datum d, int sqlType) throws SQLException 
  { 
    if (d == null)
      return null;
    AQjmsPropertyRef r = new AQjmsPropertyRef();
    r._ref = (REF) d;
    
    return r;
  }
  public AQjmsProperty getValue() throws SQLException
  {
    // Reads the referenced STRUCT and converts it with AQjmsProperty's factory, passing this
    // class's REF typecode as the SQL type.
    return(AQjmsProperty) AQjmsProperty.getFactory().create(
      ((Datum)(_ref.getValue())), AQjmsPropertyRef._SQL_TYPECODE);
      
  }
  
  public void setValue(AQjmsProperty c) throws SQLException
  {
    // Converts the property on the connection the REF came from, which requires the REF to be a
    // DatumWithConnection.
    _ref.setValue((STRUCT) 
      c.toDatum(((DatumWithConnection) _ref).getConnection()));
  }
  
  public Datum toDatum(Connection c) throws SQLException 
  {
    // The connection argument is not used; the REF already refers to its database row.
    return _ref;
  }
}
