package oracle.jms.plsql;

import static org.junit.Assert.*;

import oracle.sql.BLOB;
import oracle.sql.NUMBER;

import org.junit.Test;

public class BytesMsgHandlerTest {

  @Test
  public void bodyWrittenFlushedAndReadBack() throws Exception {
    int[] id = new int[1];
    assertEquals(0, BytesMsgHandler.clear_body(-1, id));
    assertEquals(0, BytesMsgHandler.write_char(id[0], "x"));
    assertEquals(0, BytesMsgHandler.write_number(id[0], new NUMBER(42), Constants.DATA_TYPE_INTEGER));
    assertEquals(0, BytesMsgHandler.write_utf(id[0], "hi"));

    byte[][] raw = new byte[1][];
    BLOB[] lob = new BLOB[1];
    assertEquals(0, BytesMsgHandler.flush(id[0], raw, lob));
    assertNull(lob[0]);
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
    assertEquals(Constants.ERROR_WRONG_MODE, BytesMsgHandler.write_char(id2[0], "y"));
    BytesMsgHandler.clean(id[0]);
    BytesMsgHandler.clean(id2[0]);
  }
}
