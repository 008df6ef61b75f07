// Stand-in for the JDBC driver type OracleCallableStatement, used so that the library builds and runs without the real driver.
package oracle.jdbc;

import java.sql.CallableStatement;
import java.sql.SQLException;
import oracle.sql.ARRAY;
import oracle.sql.CustomDatum;
import oracle.sql.CustomDatumFactory;
import oracle.sql.ORAData;
import oracle.sql.ORADataFactory;
import oracle.sql.TIMESTAMP;

/** The driver's callable statement; parameter indexes are 1-based. */
public interface OracleCallableStatement extends CallableStatement {
  /** OUT object or collection parameter as factory.create(datum, type), or null for SQL NULL. */
  Object getORAData(int index, ORADataFactory factory) throws SQLException;

  /** Binds obj.toDatum(connection). */
  void setORAData(int index, ORAData obj) throws SQLException;

  Object getCustomDatum(int index, CustomDatumFactory factory) throws SQLException;

  void setCustomDatum(int index, CustomDatum obj) throws SQLException;

  /** OUT collection parameter, or null. */
  ARRAY getARRAY(int index) throws SQLException;

  TIMESTAMP getTIMESTAMP(int index) throws SQLException;

  /** The object inside a SYS.ANYDATA OUT parameter, built through the connection's type map. */
  Object getAnyDataEmbeddedObject(int index) throws SQLException;
}
