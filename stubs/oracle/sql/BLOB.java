// Stand-in for the JDBC driver type BLOB, used so that the library builds and runs without the real driver.
package oracle.sql;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.Arrays;

/**
 * A binary LOB whose content lives in this object, so a write through one holder is seen by all.
 * Positions are 1-based.
 */
public class BLOB extends DatumWithConnection {
  public static final int DURATION_SESSION = 10;
  public static final int DURATION_CALL = 12;

  private byte[] data;
  private final boolean temporary;
  private boolean freed;

  /** A persistent (non-temporary) LOB holding a copy of data. */
  public BLOB(Connection conn, byte[] data) {
    this(conn, data, false);
  }

  private BLOB(Connection conn, byte[] data, boolean temporary) {
    super(conn);
    this.data = data == null ? new byte[0] : data.clone();
    this.temporary = temporary;
  }

  public static BLOB createTemporary(Connection conn, boolean cache, int duration) throws SQLException {
    // The cache flag is ignored here; the driver uses it to decide whether the temporary LOB goes
    // through the database buffer cache.
    if (duration != DURATION_SESSION && duration != DURATION_CALL) throw new SQLException("invalid LOB duration " + duration);
    return new BLOB(conn, null, true);
  }

  private void open() throws SQLException {
    if (freed) throw new SQLException("temporary LOB already freed");
  }

  public int putBytes(long pos, byte[] b) throws SQLException { return putBytes(pos, b, b.length); }

  /** Writes the first len bytes of b at pos, growing (zero-filled) as needed; returns len. */
  public synchronized int putBytes(long pos, byte[] b, int len) throws SQLException {
    open();
    if (pos < 1 || len < 0 || len > b.length) throw new SQLException("invalid LOB write at " + pos + ", length " + len);
    long end = pos - 1 + len;
    if (end > Integer.MAX_VALUE) throw new SQLException("LOB too large");
    if (end > data.length) data = Arrays.copyOf(data, (int) end);
    System.arraycopy(b, 0, data, (int) pos - 1, len);
    return len;
  }

  /** Up to len bytes from pos; fewer at the end of the LOB. */
  public synchronized byte[] getBytes(long pos, int len) throws SQLException {
    open();
    if (pos < 1 || len < 0) throw new SQLException("invalid LOB read at " + pos + ", length " + len);
    int from = (int) Math.min(pos - 1, data.length);
    return Arrays.copyOfRange(data, from, (int) Math.min(data.length, from + (long) len));
  }

  public synchronized long length() throws SQLException {
    open();
    return data.length;
  }

  public synchronized void trim(long newLen) throws SQLException {
    open();
    if (newLen < 0 || newLen > data.length) throw new SQLException("invalid LOB trim length " + newLen);
    data = Arrays.copyOf(data, (int) newLen);
  }

  public synchronized void freeTemporary() throws SQLException {
    open();
    if (!temporary) throw new SQLException("not a temporary LOB");
    freed = true;
    data = new byte[0];
  }
}
