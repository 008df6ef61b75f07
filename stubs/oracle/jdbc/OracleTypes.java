// Stand-in for the JDBC driver type OracleTypes, used so that the library builds and runs without the real driver.
package oracle.jdbc;

/** SQL type codes, with the driver's real values. */
public class OracleTypes {
  /**
   * Only a subset of the driver's constants is defined here.
   */
  public static final int NUMBER = 2;
  public static final int INTEGER = 4;
  public static final int VARCHAR = 12;
  public static final int RAW = -2;
  public static final int STRUCT = 2002;
  public static final int ARRAY = 2003;
  public static final int BLOB = 2004;
  public static final int CLOB = 2005;
  public static final int REF = 2006;
  public static final int OPAQUE = 2007;

  private OracleTypes() {}
}
