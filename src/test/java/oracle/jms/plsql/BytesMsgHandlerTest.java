/*
 * Drives BytesMsgHandler's static, id-based API. clear_body or prepare allocates a body slot and
 * puts its id in a one-element array, writes and reads go through that id, flush serialises a
 * written body to a byte array or a BLOB, and clean or clean_all frees slots. Calls return int
 * status codes, 0 on success, with out-values passed back through array parameters. A prepared
 * body is read-only from the start, and reset makes a written body read-only.
 */
package oracle.jms.plsql;

import static oracle.jms.plsql.BytesMsgHandler.*;
import static oracle.jms.plsql.Constants.*;
import static org.junit.Assert.*;

import oracle.sql.BLOB;
import oracle.sql.CLOB;
import oracle.sql.NUMBER;
import oracle.sql.STRUCT;

import org.junit.Test;

public class BytesMsgHandlerTest {

  @Test
  public void bodyWrittenFlushedAndReadBack() throws Exception {
    int[] id = new int[1];
    // Passing -1 asks for a new slot, whose id is placed in id[0].
    assertEquals(0, BytesMsgHandler.clear_body(-1, id));
    assertEquals(0, BytesMsgHandler.write_char(id[0], "x"));
    assertEquals(0, BytesMsgHandler.write_number(id[0], new NUMBER(42), Constants.DATA_TYPE_INTEGER));
    assertEquals(0, BytesMsgHandler.write_utf(id[0], "hi"));

    byte[][] raw = new byte[1][];
    BLOB[] lob = new BLOB[1];
    assertEquals(0, BytesMsgHandler.flush(id[0], raw, lob));
    assertNull(lob[0]);
    // The flushed bytes hold 'x' in two bytes, 42 in four big-endian bytes, and "hi" after a
    // two-byte length. This short body comes back as raw bytes with the BLOB left null.
    assertArrayEquals(new byte[] {0, 'x', 0, 0, 0, 42, 0, 2, 'h', 'i'}, raw[0]);

    int[] id2 = new int[1];
    assertEquals(0, BytesMsgHandler.prepare(-1, id2, raw[0], null));
    int[] mode = new int[1];
    BytesMsgHandler.get_mode(id2[0], mode);
    assertEquals(Constants.MESSAGE_ACCESS_READONLY, mode[0]);
    String[] c = new String[1];
    assertEquals(0, BytesMsgHandler.read_char(id2[0], c));
    assertEquals("x", c[0]);
    NUMBER[] n = new NUMBER[1];
    assertEquals(0, BytesMsgHandler.read_number(id2[0], n, Constants.DATA_TYPE_INTEGER));
    assertEquals(42, n[0].intValue());
    // A write to a prepared body is refused with ERROR_WRONG_MODE rather than thrown.
    assertEquals(Constants.ERROR_WRONG_MODE, BytesMsgHandler.write_char(id2[0], "y"));
    BytesMsgHandler.clean(id[0]);
    BytesMsgHandler.clean(id2[0]);
  }

  @Test
  public void longBodyGoesThroughABlobAndReadsBackInOrder() throws Exception {
    int[] id = new int[1];
    assertEquals(0, clear_body(-1, id));
    int w = id[0];
    // The loop index t doubles as the data-type code, so the seven values are written and read
    // back as types 0 to 6 in the same order.
    double[] nums = {-7, 300, 70000, 1L << 40, 1.5, -2.25, 1};
    for (int t = 0; t <= 6; t++)
      assertEquals(0, write_number(w, new NUMBER(nums[t]), t));
    assertEquals(0, write_bytes(w, new byte[] {1, 2, 3, 4}, 1, 2));
    // With this 2500-byte slice added, flush hands the body back through lob and leaves raw null.
    assertEquals(0, write_bytes(w, new BLOB(null, new byte[2500]), 0, 2500));
    assertEquals(0, write_utf(w, new CLOB(null, "clob text")));
    byte[][] raw = new byte[1][];
    BLOB[] lob = new BLOB[1];
    assertEquals(0, flush(w, raw, lob));
    assertNull(raw[0]);

    int[] r = new int[1];
    assertEquals(0, prepare(-1, r, null, lob[0]));
    NUMBER[] n = new NUMBER[1];
    for (int t = 0; t <= 6; t++) {
      assertEquals(0, read_number(r[0], n, t));
      assertEquals(nums[t], n[0].doubleValue(), 0);
    }
    BLOB[] got = new BLOB[1];
    int[] cnt = new int[1];
    // Reading 2 bytes returns the slice written from offset 1 of {1, 2, 3, 4}, which is {2, 3}.
    assertEquals(0, read_bytes(r[0], got, 2, cnt));
    assertArrayEquals(new byte[] {2, 3}, got[0].getBytes(1, 9));
    assertEquals(0, read_bytes(r[0], got, 2500, cnt));
    assertEquals(2500, cnt[0]);
    CLOB[] s = new CLOB[1];
    assertEquals(0, read_utf(r[0], s));
    assertEquals("clob text", s[0].getSubString(1, 99));
    // the end of the body gives nulls and -1
    assertEquals(0, read_utf(r[0], s));
    assertNull(s[0]);
    assertEquals(0, read_bytes(r[0], got, 1, cnt));
    assertEquals(-1, cnt[0]);
    assertEquals(0, read_number(r[0], n, DATA_TYPE_INTEGER));
    assertNull(n[0]);
    // reset rewinds; the first byte (-7) read unsigned
    assertEquals(0, reset(r[0]));
    assertEquals(0, read_number(r[0], n, DATA_TYPE_UNSIGNED_BYTE));
    assertEquals(249, n[0].intValue());
    // reset of a written body makes it read-only
    assertEquals(0, reset(w));
    int[] mode = new int[1];
    assertEquals(0, get_mode(w, mode));
    assertEquals(MESSAGE_ACCESS_READONLY, mode[0]);
    assertEquals(0, clean_all());
  }

  @Test
  public void storeSlotsIdsModesAndJavaExceptions() throws Exception {
    assertEquals(0, clean_all());
    int[] id = new int[1];
    for (int i = 0; i < 20; i++)
      assertEquals(0, clear_body(-1, id));
    // After clean_all, 20 allocations succeed and the 21st reports ERROR_STORE_OVERFLOW.
    assertEquals(ERROR_STORE_OVERFLOW, clear_body(-1, id));
    // Freeing slot 7 makes id 7 invalid, and the next allocation reuses it, so prepare gets id 7.
    assertEquals(0, clean(7));
    assertEquals(ERROR_INVALID_ID, get_mode(7, new int[1]));
    assertEquals(0, prepare(-1, id, new byte[] {0, 'x'}, null));
    assertEquals(7, id[0]);
    assertEquals(0, clean_all());
    // After clean_all, allocation starts again at id 0.
    assertEquals(0, clear_body(-1, id));
    assertEquals(0, id[0]);
    // Id 20 lies outside slots 0 to 19, and slot 0 holds a written body, so reading either one is
    // refused.
    assertEquals(ERROR_INVALID_ID, read_char(20, new String[1]));
    assertEquals(ERROR_WRONG_MODE, read_char(0, new String[1]));
    // no unsigned writes; a slice past the end of the BLOB
    assertEquals(ERROR_JAVA_EXCEPTION, write_number(0, new NUMBER(1), DATA_TYPE_UNSIGNED_BYTE));
    assertEquals(ERROR_JAVA_EXCEPTION, write_bytes(0, new BLOB(null, new byte[3]), 2, 2));
    STRUCT[] ex = new STRUCT[1];
    int[] none = new int[1];
    // The Java exception caught in a handler comes back as a SYS.AQ$_JMS_EXCEPTION struct. Here it
    // is the IndexOutOfBoundsException from the 2-byte slice at offset 2 of a 3-byte BLOB, with
    // attribute 3 naming write_bytes.
    assertEquals(0, ExceptionHandler.get_exception(ex, none));
    assertEquals(0, none[0]);
    assertEquals("SYS.AQ$_JMS_EXCEPTION", ex[0].getSQLTypeName());
    Object[] a = ex[0].getAttributes();
    assertEquals("java.lang.IndexOutOfBoundsException", a[1]);
    assertTrue((String) a[3], ((String) a[3]).contains("write_bytes"));
    assertEquals(0, clean_all());
  }
}
