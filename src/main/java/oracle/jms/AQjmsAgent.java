/*
 * Keeps the agent's attributes in a three-slot MutableStruct: slot 0 holds the name, slot 1 the
 * address and slot 2 the protocol. toDatum converts the slots to a SYS.AQ$_AGENT value on a given
 * connection. create, called on the shared factory instance, wraps a fetched STRUCT in a new
 * agent.
 */
package oracle.jms;

import java.sql.Connection;
import java.sql.SQLException;

import javax.jms.Destination;

import oracle.jpub.runtime.MutableStruct;
import oracle.sql.Datum;
import oracle.sql.ORAData;
import oracle.sql.ORADataFactory;
import oracle.sql.STRUCT;

/**
 * An AQ agent (a subscriber, sender, recipient or reply-to): Java mapping of SYS.AQ$_AGENT with
 * attributes name, address and protocol.
 */
public class AQjmsAgent implements Destination, ORAData, ORADataFactory
{
  public static final String _SQL_NAME = "SYS.AQ$_AGENT";
  public static final int _SQL_TYPECODE = java.sql.Types.STRUCT;

  MutableStruct _struct;

  /**
   * VARCHAR name, VARCHAR address, INTEGER protocol; no nested object attributes.
   */
  static int[] _sqlType = { 12, 12, 4 };
  /**
   * All three entries stay null, because no attribute needs nested object conversion.
   */
  static ORADataFactory[] _factory = new ORADataFactory[3];

  /**
   * The single instance returned by getFactory; JDBC calls create on it to build agents.
   */
  static final AQjmsAgent _AQjmsAgentFactory = new AQjmsAgent();

  public static ORADataFactory getFactory()
  {
    return _AQjmsAgentFactory;
  }

  public AQjmsAgent()
  {
    // Every slot starts null, so a fresh agent reads protocol 0 and a null name and address.
    _struct = new MutableStruct(new Object[3], _sqlType, _factory);
  }

  public AQjmsAgent(String name, String address) throws SQLException
  {
    // Uses protocol 0, the value getProtocol also reports when the slot is unset.
    this(name, address, 0);
  }

  public AQjmsAgent(String name, String address, int protocol) throws SQLException
  {
    this();
    setName(name);
    setAddress(address);
    setProtocol(protocol);
  }

  public Datum toDatum(Connection c) throws SQLException
  {
    return _struct.toDatum(c, _SQL_NAME);
  }

  public ORAData create(Datum d, int sqlType) throws SQLException
  {
    // A SQL null gives null rather than an empty agent.
    if (d == null) return null;
    AQjmsAgent o = new AQjmsAgent();
    // Replaces the empty struct made by the constructor with one backed by the fetched STRUCT.
    o._struct = new MutableStruct((STRUCT) d, _sqlType, _factory);
    return o;
  }

  public String getName() throws SQLException
  {
    return (String) _struct.getAttribute(0);
  }

  public void setName(String name) throws SQLException
  {
    _struct.setAttribute(0, name);
  }

  public String getAddress() throws SQLException
  {
    return (String) _struct.getAttribute(1);
  }

  public void setAddress(String address) throws SQLException
  {
    _struct.setAttribute(1, address);
  }

  /**
   * An unset (null) protocol reads as 0, the default protocol.
   */
  public int getProtocol() throws SQLException
  {
    Integer protocol = (Integer) _struct.getAttribute(2);
    return (protocol == null) ? 0 : protocol.intValue();
  }

  public void setProtocol(int protocol) throws SQLException
  {
    // The int is boxed because the slot holds objects; getProtocol unboxes it again, so
    // setProtocol(3) then getProtocol() returns 3.
    _struct.setAttribute(2, new Integer(protocol));
  }
}
