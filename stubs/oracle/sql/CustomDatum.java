// Stand-in for the JDBC driver type CustomDatum, used so that the library builds and runs without the real driver.
package oracle.sql;

/** Legacy counterpart of ORAData; the library only names the type. */
public interface CustomDatum {
}
