package oracle.AQ;

import java.sql.SQLData;
import java.sql.SQLException;
import java.sql.SQLInput;
import java.sql.SQLOutput;

/**
 * JDBC mapping of the database type SYS.AQ$_AGENT (name, address, protocol). It is put in the
 * connection type map, so JDBC creates it through the no-arg constructor.
 */
public class AQOracleAgent implements SQLData
{
  String name;
  String address;
  /**
   * An agent built with no arguments has protocol 0 and null strings until readSQL runs.
   */
  int protocol;

  public AQOracleAgent()
  {
  }

  public AQOracleAgent(String name, String address, int protocol)
  {
    this.name = name;
    this.address = address;
    this.protocol = protocol;
  }

  public String getSQLTypeName() throws SQLException
  {
    return "SYS.AQ$_AGENT";
  }

  /**
   * Reads must follow the SYS.AQ$_AGENT attribute order, and writeSQL must use the same order.
   * typeName is ignored.
   */
  public void readSQL(SQLInput stream, String typeName) throws SQLException
  {
    name = stream.readString();
    address = stream.readString();
    protocol = stream.readInt();
  }

  public void writeSQL(SQLOutput stream) throws SQLException
  {
    stream.writeString(name);
    stream.writeString(address);
    stream.writeInt(protocol);
  }
}
