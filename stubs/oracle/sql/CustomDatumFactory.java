// Stand-in for the JDBC driver type CustomDatumFactory, used so that the library builds and runs without the real driver.
package oracle.sql;

/** Legacy counterpart of ORADataFactory; the library only names the type. */
public interface CustomDatumFactory {
}
