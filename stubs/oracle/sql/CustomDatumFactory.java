// Stand-in for the JDBC driver type CustomDatumFactory, used so that the library builds and runs without the real driver.
package oracle.sql;

import java.sql.SQLException;

/** Legacy counterpart of ORADataFactory: builds the Java object for a SQL value of type code sqlType. */
public interface CustomDatumFactory {
  CustomDatum create(Datum d, int sqlType) throws SQLException;
}
