/*
 * Drives StreamMsgHandler. Values are written in order to a slot from clear_body, flushed to a
 * BLOB, prepared into slot 5, and read back in the same order with JMS stream conversions. The
 * test also covers reading past the end, rewinding with reset, refused conversions, writes to a
 * read-only body, and preparing from bytes that are not an object stream. The @After method frees
 * all slots.
 */
package oracle.jms.plsql;

import static oracle.jms.plsql.StreamMsgHandler.*;
import static oracle.jms.plsql.Constants.*;
import static org.junit.Assert.*;

import oracle.sql.BLOB;
import oracle.sql.CLOB;
import oracle.sql.NUMBER;
import oracle.sql.STRUCT;

import org.junit.After;
import org.junit.Test;

public class StreamMsgHandlerTest {

  @After
  public void free() {
    assertEquals(0, clean_all());
  }

  @Test
  public void valuesWrittenFlushedAndReadBackWithConversions() throws Exception {
    int[] id = new int[1];
    assertEquals(0, clear_body(-1, id));
    int w = id[0];
    double[] nums = {-7, 300, 70000, 1L << 40, 1.5, -2.25, 1};
    for (int t = 0; t <= 6; t++)
      assertEquals(0, write_number(w, new NUMBER(nums[t]), t));
    assertEquals(0, write_char(w, "xy"));
    assertEquals(0, write_string(w, "123"));
    assertEquals(0, write_string(w, new CLOB(null, "clob")));
    assertEquals(0, write_bytes(w, new byte[] {1, 2, 3, 4}, 1, 2));
    assertEquals(0, write_bytes(w, new BLOB(null, new byte[3000]), 0, 3000));
    assertEquals(ERROR_WRONG_MODE, read_char(w, new String[1]));
    byte[][] raw = new byte[1][];
    BLOB[] lob = new BLOB[1];
    assertEquals(0, flush(w, raw, lob));
    assertNull(raw[0]);

    int[] r = new int[1];
    // Unlike -1, a given id of 5 is used as the slot, so r[0] becomes 5.
    assertEquals(0, prepare(5, r, null, lob[0]));
    assertEquals(5, r[0]);
    NUMBER[] n = new NUMBER[1];
    for (int t = 0; t <= 6; t++) {
      assertEquals(0, read_number(r[0], n, t));
      assertEquals(nums[t], n[0].doubleValue(), 0);
    }
    String[] c = new String[1];
    assertEquals(0, read_char(r[0], c));
    assertEquals("x", c[0]);
    // The string "123" read as an integer converts to 123.
    assertEquals(0, read_number(r[0], n, DATA_TYPE_INTEGER));
    assertEquals(123, n[0].intValue());
    STRUCT[] v = new STRUCT[1];
    int[] isNull = new int[1];
    // read_object returns the CLOB string as a struct with the type code in attribute 0 and the
    // CLOB in attribute 3.
    assertEquals(0, read_object(r[0], v, isNull));
    Object[] a = v[0].getAttributes();
    assertEquals(new NUMBER(DATA_TYPE_STRING), a[0]);
    assertEquals("clob", ((CLOB) a[3]).getSubString(1, 99));
    BLOB[] b = new BLOB[1];
    assertEquals(0, read_bytes(r[0], b));
    assertArrayEquals(new byte[] {2, 3}, b[0].getBytes(1, 9));
    assertEquals(0, read_bytes(r[0], b));
    assertEquals(3000, b[0].length());
    // end of the stream: a null value, and the JMS null value for read_object
    assertEquals(0, read_number(r[0], n, DATA_TYPE_LONG));
    assertNull(n[0]);
    assertEquals(0, read_object(r[0], v, isNull));
    assertEquals(1, isNull[0]);

    // after reset: a byte widens to short; a short does not narrow; an int is no char
    assertEquals(0, reset(r[0]));
    assertEquals(0, read_number(r[0], n, DATA_TYPE_SHORT));
    assertEquals(-7, n[0].intValue());
    assertEquals(ERROR_TYPE_MISMATCH, read_number(r[0], n, DATA_TYPE_BYTE));
    assertEquals(ERROR_TYPE_MISMATCH, read_char(r[0], c));
    CLOB[] s = new CLOB[1];
    // Each failed read still moves past its value: after -7 is read, 300 is consumed by the byte
    // read and 70000 by the char read. read_string therefore gets the fourth value, 1L << 40 =
    // 1099511627776.
    assertEquals(0, read_string(r[0], s));
    assertEquals("1099511627776", s[0].getSubString(1, 99));
    assertEquals(ERROR_WRONG_MODE, write_string(r[0], "no"));
    // a body that is no object stream
    assertEquals(ERROR_JAVA_EXCEPTION, prepare(-1, r, new byte[] {1, 2, 3}, null));
  }
}
