/*
 * Drives MapMsgHandler's static, id-based API. set_* calls fill a slot from clear_body, flush
 * turns it into bytes, prepare reads those bytes into a new slot, and get_* calls read items by
 * name, returning status codes and out-arrays. One test reads a map sent by the JMS client: it
 * dequeues the struct payload through the AQ layer and prepares from its byte attribute. The
 * @After method frees all slots so none carry over between tests.
 */
package oracle.jms.plsql;

import static oracle.jms.plsql.MapMsgHandler.*;
import static oracle.jms.plsql.Constants.*;
import static org.junit.Assert.*;

import java.sql.DriverManager;
import java.util.Arrays;

import javax.jms.*;
import oracle.AQ.*;
import oracle.jms.*;
import oracle.sql.ARRAY;
import oracle.sql.BLOB;
import oracle.sql.CLOB;
import oracle.sql.NUMBER;
import oracle.sql.STRUCT;

import org.junit.After;
import org.junit.Test;

public class MapMsgHandlerTest {

  @After
  public void free() {
    assertEquals(0, clean_all());
  }

  @Test
  public void itemsSetFlushedAndReadBack() throws Exception {
    int[] id = new int[1];
    assertEquals(0, clear_body(-1, id));
    int w = id[0];
    assertEquals(0, set_number(w, "n", new NUMBER(70000), DATA_TYPE_INTEGER));
    // set_char keeps only the first character, so "xy" reads back as "x".
    assertEquals(0, set_char(w, "c", "xy"));
    assertEquals(0, set_string(w, "s", new CLOB(null, "clob")));
    assertEquals(0, set_bytes(w, "b", new byte[] {1, 2, 3, 4}, 1, 2));
    // Slices: 2 bytes from offset 1 of {1, 2, 3, 4} give {2, 3}, and 1 byte from offset 2 of the
    // BLOB gives {9}.
    assertEquals(0, set_bytes(w, "blob", new BLOB(null, new byte[] {0, 0, 9}), 2, 1));
    byte[][] raw = new byte[1][];
    assertEquals(0, flush(w, raw, new BLOB[1]));

    int[] r = new int[1];
    assertEquals(0, prepare(-1, r, raw[0], null));
    int[] size = new int[1];
    assertEquals(0, get_size(r[0], size));
    assertEquals(5, size[0]);
    NUMBER[] n = new NUMBER[1];
    // An item set as DATA_TYPE_INTEGER and read as DATA_TYPE_LONG still gives 70000.
    assertEquals(0, get_number(r[0], "n", n, DATA_TYPE_LONG));
    assertEquals(70000, n[0].intValue());
    String[] c = new String[1];
    assertEquals(0, get_char(r[0], "c", c));
    assertEquals("x", c[0]);
    CLOB[] s = new CLOB[1];
    assertEquals(0, get_string(r[0], "s", s));
    assertEquals("clob", s[0].getSubString(1, 99));
    BLOB[] b = new BLOB[1];
    assertEquals(0, get_bytes(r[0], "b", b));
    assertArrayEquals(new byte[] {2, 3}, b[0].getBytes(1, 9));
    assertEquals(0, get_bytes(r[0], "blob", b));
    assertArrayEquals(new byte[] {9}, b[0].getBytes(1, 9));
    STRUCT[] v = new STRUCT[1];
    int[] isNull = new int[1];
    // get_object returns the item as a struct with the value in attribute 2, and isNull is 0.
    assertEquals(0, get_object(r[0], "c", v, isNull));
    assertEquals(0, isNull[0]);
    assertEquals("x", v[0].getAttributes()[2]);
    NUMBER[] exists = new NUMBER[1];
    assertEquals(0, item_exists(r[0], "s", exists));
    assertEquals(1, exists[0].intValue());

    ARRAY[] names = new ARRAY[1];
    assertEquals(0, get_names(r[0], names));
    String[] all = (String[]) names[0].getArray();
    // The test does not rely on the order of the names, so they are sorted before comparing. The
    // ranged call from 3 to 5 returns 2 names, equal to all[3..5).
    String[] sorted = all.clone();
    Arrays.sort(sorted);
    assertEquals("[b, blob, c, n, s]", Arrays.toString(sorted));
    int[] got = new int[1];
    assertEquals(0, get_names(r[0], names, 3, 5, got));
    assertEquals(2, got[0]);
    assertArrayEquals(Arrays.copyOfRange(all, 3, 5), (String[]) names[0].getArray());
  }

  @Test
  public void mapSentByTheJmsClientIsRead() throws Exception {
    java.sql.Connection db = DriverManager.getConnection("jdbc:oracle:thin:@localhost:1521:MAPMSG", "scott", "tiger");
    QueueConnection c = AQjmsQueueConnectionFactory.createQueueConnection(db);
    AQjmsSession s = (AQjmsSession) c.createQueueSession(false, Session.AUTO_ACKNOWLEDGE);
    Queue q = s.createQueue(s.createQueueTable("scott", "qt", new AQQueueTableProperty("SYS.AQ$_JMS_MAP_MESSAGE")), "q",
        new AQjmsDestinationProperty());
    ((AQjmsDestination) q).start(s, true, true, false);
    MapMessage m = s.createMapMessage();
    m.setInt("n", 7);
    s.createSender(q).send(m);
    AQDequeueOption o = new AQDequeueOption();
    // A wait time of 0 makes the dequeue return without waiting. Attribute 2 of the payload holds
    // the map body bytes that prepare reads.
    o.setWaitTime(0);
    STRUCT body = (STRUCT) new AQOracleSession(db).getQueue("scott", "q").dequeue(o, STRUCT.class).getObjectPayload().getPayloadData();
    c.close();
    int[] id = new int[1];
    assertEquals(0, prepare(-1, id, (byte[]) body.getAttributes()[2], null));
    NUMBER[] n = new NUMBER[1];
    assertEquals(0, get_number(id[0], "n", n, DATA_TYPE_INTEGER));
    assertEquals(7, n[0].intValue());
  }

  @Test
  public void conversionsSizesAndIds() throws Exception {
    int[] id = new int[1];
    assertEquals(0, clear_body(-1, id));
    assertEquals(0, set_string(id[0], "text", "abc"));
    NUMBER[] n = new NUMBER[1];
    // A string item read as a number gives ERROR_TYPE_MISMATCH. Setting a number with the string
    // data type throws inside the handler and returns ERROR_JAVA_EXCEPTION.
    assertEquals(ERROR_TYPE_MISMATCH, get_number(id[0], "text", n, DATA_TYPE_INTEGER));
    assertEquals(ERROR_JAVA_EXCEPTION,
                 set_number(id[0], "x", new NUMBER(1), DATA_TYPE_STRING));
    ARRAY[] names = new ARRAY[1];
    int[] got = new int[1];
    // A range of 1025 names is refused with ERROR_MAP_TOO_LARGE and leaves an empty array. After
    // 1024 more items, making 1025 with "text", fetching all names is refused too.
    assertEquals(ERROR_MAP_TOO_LARGE, get_names(id[0], names, 0, 1025, got));
    assertEquals(0, names[0].length());
    for (int i = 0; i < 1024; i++)
      set_char(id[0], "k" + i, "c");
    assertEquals(ERROR_MAP_TOO_LARGE, get_names(id[0], names));
    assertEquals(ERROR_INVALID_ID, prepare(20, id, null, null));
  }
}
