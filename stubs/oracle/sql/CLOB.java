// Stand-in for the JDBC driver type CLOB, used so that the library builds and runs without the real driver.
package oracle.sql;

import java.sql.Connection;
import java.sql.SQLException;

/**
 * A character LOB whose content lives in this object, so a write through one holder is seen by
 * all. Positions are 1-based and count characters.
 */
public class CLOB extends DatumWithConnection {
  public static final int DURATION_SESSION = 10;
  public static final int DURATION_CALL = 12;

  private final StringBuilder data = new StringBuilder();
  private final boolean temporary;
  private boolean freed;

  /** A persistent (non-temporary) LOB holding text. */
  public CLOB(Connection conn, String text) {
    this(conn, text, false);
  }

  private CLOB(Connection conn, String text, boolean temporary) {
    super(conn);
    if (text != null) data.append(text);
    this.temporary = temporary;
  }

  public static CLOB createTemporary(Connection conn, boolean cache, int duration) throws SQLException {
    // As in BLOB, cache is ignored here, while the driver uses it to choose buffer caching for the
    // temporary LOB.
    if (duration != DURATION_SESSION && duration != DURATION_CALL) throw new SQLException("invalid LOB duration " + duration);
    return new CLOB(conn, null, true);
  }

  private void open() throws SQLException {
    if (freed) throw new SQLException("temporary LOB already freed");
  }

  /** Writes s at pos, growing (space-filled) as needed; returns the number of characters written. */
  public synchronized int putString(long pos, String s) throws SQLException {
    open();
    if (pos < 1 || s == null || pos - 1 + s.length() > Integer.MAX_VALUE) throw new SQLException("invalid LOB write at " + pos);
    int from = (int) pos - 1;
    while (data.length() < from) data.append(' ');
    data.replace(from, Math.min(data.length(), from + s.length()), s);
    return s.length();
  }

  /** Up to len characters from pos; fewer at the end of the LOB. */
  public synchronized String getSubString(long pos, int len) throws SQLException {
    open();
    if (pos < 1 || len < 0) throw new SQLException("invalid LOB read at " + pos + ", length " + len);
    int from = (int) Math.min(pos - 1, data.length());
    return data.substring(from, (int) Math.min(data.length(), from + (long) len));
  }

  public synchronized long length() throws SQLException {
    open();
    return data.length();
  }

  public synchronized void trim(long newLen) throws SQLException {
    open();
    if (newLen < 0 || newLen > data.length()) throw new SQLException("invalid LOB trim length " + newLen);
    data.setLength((int) newLen);
  }

  public synchronized void freeTemporary() throws SQLException {
    open();
    if (!temporary) throw new SQLException("not a temporary LOB");
    freed = true;
    data.setLength(0);
  }
}
