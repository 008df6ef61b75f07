// Stand-in for the JDBC driver type RepConversion, used so that the library builds and runs without the real driver.
package oracle.jdbc.util;

import java.util.HexFormat;

/** Byte representation helpers. */
public class RepConversion {
  private RepConversion() {}

  /** The bytes as upper-case hex text, two digits a byte; "" for null. */
  public static String bArray2String(byte[] b) {
    return b == null ? "" : HexFormat.of().withUpperCase().formatHex(b);
  }
}
