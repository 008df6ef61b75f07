/*
 * Maps a six-attribute database object type to Java through a MutableStruct that holds the
 * attribute values. The shared instance from getFactory is the factory that create uses to wrap a
 * STRUCT read from the driver in a new AQjmsSignature, and toDatum turns the struct back into a
 * datum under _SQL_NAME. Each getter or setter reads or writes one attribute slot, 0 to 5, by
 * position.
 */
package oracle.jms;

import java.sql.Connection;
import java.sql.SQLException;

import oracle.jpub.runtime.MutableStruct;
import oracle.sql.Datum;
import oracle.sql.ORAData;
import oracle.sql.ORADataFactory;
import oracle.sql.STRUCT;

/**
 * The signature of a JMS message: Java mapping of SYS.AQ$_SIG_PROP (the JMS twin of
 * oracle.AQ.AQSignature). Attributes: signature RAW, canalgo, digalgo, sigalgo, certificate,
 * digval RAW.
 */
public class AQjmsSignature implements ORAData, ORADataFactory
{
  public static final String _SQL_NAME = "SYS.AQ$_SIG_PROP";
  public static final int _SQL_TYPECODE = java.sql.Types.STRUCT;

  MutableStruct _struct;

  /**
   * -2 is java.sql.Types.BINARY and 12 is VARCHAR, so slots 0 and 5 hold byte[] and slots 1 to 4
   * hold String, matching the getter casts.
   */
  static int[] _sqlType = { -2, 12, 12, 12, 12, -2 };
  /**
   * All six entries stay null because no attribute is itself an object type needing a nested
   * factory.
   */
  static ORADataFactory[] _factory = new ORADataFactory[6];

  static final AQjmsSignature _AQjmsSignatureFactory = new AQjmsSignature();

  public static ORADataFactory getFactory()
  {
    return _AQjmsSignatureFactory;
  }

  public AQjmsSignature()
  {
    _struct = new MutableStruct(new Object[6], _sqlType, _factory);
  }

  public Datum toDatum(Connection c) throws SQLException
  {
    return _struct.toDatum(c, _SQL_NAME);
  }

  public ORAData create(Datum d, int sqlType) throws SQLException
  {
    // A SQL null gives null, not an empty signature.
    if (d == null) return null;
    AQjmsSignature o = new AQjmsSignature();
    // The new instance's empty struct from the constructor is replaced by one over the fetched
    // STRUCT.
    o._struct = new MutableStruct((STRUCT) d, _sqlType, _factory);
    return o;
  }

  public byte[] getSignature() throws SQLException
  {
    return (byte[]) _struct.getAttribute(0);
  }

  public void setSignature(byte[] signature) throws SQLException
  {
    _struct.setAttribute(0, signature);
  }

  public String getCanalgo() throws SQLException
  {
    return (String) _struct.getAttribute(1);
  }

  public void setCanalgo(String canalgo) throws SQLException
  {
    _struct.setAttribute(1, canalgo);
  }

  public String getDigalgo() throws SQLException
  {
    return (String) _struct.getAttribute(2);
  }

  public void setDigalgo(String digalgo) throws SQLException
  {
    _struct.setAttribute(2, digalgo);
  }

  public String getSigalgo() throws SQLException
  {
    return (String) _struct.getAttribute(3);
  }

  public void setSigalgo(String sigalgo) throws SQLException
  {
    _struct.setAttribute(3, sigalgo);
  }

  public String getCertificate() throws SQLException
  {
    return (String) _struct.getAttribute(4);
  }

  public void setCertificate(String certificate) throws SQLException
  {
    _struct.setAttribute(4, certificate);
  }

  public byte[] getDigval() throws SQLException
  {
    return (byte[]) _struct.getAttribute(5);
  }

  public void setDigval(byte[] digval) throws SQLException
  {
    _struct.setAttribute(5, digval);
  }
}
