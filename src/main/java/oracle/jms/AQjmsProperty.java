/*
 * Maps the database object type SYS.AQ$_JMS_USERPROPERTY to Java, holding one user property in a
 * five-slot MutableStruct: name, type, string value, numeric value and Java type. The static
 * instance is the factory that wraps a STRUCT from the driver, and toDatum turns the values back
 * into a STRUCT on a connection. Each getter reads one slot; all but getName return null if the
 * struct throws NullPointerException while reading.
 */
package oracle.jms;

import java.math.BigDecimal;
import java.sql.Connection;
import java.sql.SQLException;

import oracle.jpub.runtime.MutableStruct;
import oracle.sql.Datum;
import oracle.sql.ORAData;
import oracle.sql.ORADataFactory;
import oracle.sql.STRUCT;

public class AQjmsProperty implements ORAData, ORADataFactory
{
  public static final String _SQL_NAME = "SYS.AQ$_JMS_USERPROPERTY";
  public static final int _SQL_TYPECODE = 2002;    
  MutableStruct _struct;
  
  /**
   * java.sql.Types codes by slot: VARCHAR name, INTEGER type, VARCHAR string value, NUMERIC
   * numeric value, INTEGER Java type.
   */
  static int[] _sqlType =  { 12,4,12,2,4 };
  /**
   * All five slots are scalar, so every factory entry stays null.
   */
  static ORADataFactory[] _factory = new ORADataFactory[5];
  
  public ORAData create(Datum d, int sqlType) throws SQLException 
  { 
    if (d == null)  return null;
    AQjmsProperty o = new AQjmsProperty();
    // Wraps the STRUCT as it is, leaving each attribute to be converted when first read.
    o._struct= new MutableStruct((STRUCT) d, _sqlType, _factory);
    return o;
  }
  public static ORADataFactory getFactory()
  {
    return _AQjmsPropertyFactory;
  }
  public AQjmsProperty()
  {
    _struct = new MutableStruct(new Object[5], AQjmsProperty._sqlType, 
                         AQjmsProperty._factory);
  }
  public Integer getJavaType() throws SQLException
  {
    Integer temp = null;
    // A NullPointerException thrown while reading the slot is turned into a null result instead of
    // being passed on.
    try 
    { temp =  (Integer) _struct.getAttribute(4); }
    catch (NullPointerException e) 
    { temp = null; }
    return temp;
  }

  /**
   * Unlike the other getters, a NullPointerException here is not caught.
   */
  public String getName() throws SQLException
  {
    return (String) _struct.getAttribute(0);
  }

  public BigDecimal getNumValue() throws SQLException
  {
    BigDecimal temp = null;
    try 
    { temp =  (BigDecimal) _struct.getAttribute(3); }
    catch (NullPointerException e) 
    { temp = null; }
    return temp;
  }

  public String getStrValue() throws SQLException
  {
    String temp = null;
    try 
    { temp =  (String) _struct.getAttribute(2); }
    catch (NullPointerException e) 
    { temp = null; }
    return temp;
  }

  public Integer getType() throws SQLException
  {
    Integer temp = null;
    try 
    { temp =  (Integer) _struct.getAttribute(1); }
    catch (NullPointerException e) 
    { temp = null; }
    return temp;
  }

  public void setJavaType(Integer JavaType) throws SQLException
  {
    _struct.setAttribute(4, JavaType);
  }

  public void setName(String Name) throws SQLException
  {
    _struct.setAttribute(0, Name);
  }

  public void setNumValue(BigDecimal NumValue) throws SQLException
  {
    _struct.setAttribute(3, NumValue);
  }

  public void setStrValue(String StrValue) throws SQLException
  {
    _struct.setAttribute(2, StrValue);
  }

  public void setType(Integer Type) throws SQLException
  {
    _struct.setAttribute(1, Type);
  }

  /**
   * Shares o's struct instead of copying it, so later setters on either object affect both.
   */
  void shallowCopy(AQjmsProperty o) throws SQLException
  {
    _struct = o._struct;
  }

  public Datum toDatum(Connection c) throws SQLException 
  {
    return _struct.toDatum(c, _SQL_NAME);
  }

  /**
   * Factory instance used by getFactory and by AQjmsPropertyList to convert each element.
   */
  static final AQjmsProperty _AQjmsPropertyFactory =
 new AQjmsProperty();
 
}
