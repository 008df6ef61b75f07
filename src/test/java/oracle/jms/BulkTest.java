/*
 * Exercises array enqueue and dequeue, with each test on its own connect URL. `open` connects and
 * starts a topic session. Each test builds destinations through `dest`, fills them with numbered
 * messages from `message`, and sends them in one bulk call. It reads them back with `bulkReceive`
 * and decodes each body through `body`. The number i is stored both in the body and in int
 * property n, so each received message can be matched to the one sent at the same index.
 */
package oracle.jms;

import static org.junit.Assert.*;

import java.sql.DriverManager;
import java.util.ArrayList;
import java.util.List;
import javax.jms.BytesMessage;
import javax.jms.DeliveryMode;
import javax.jms.Destination;
import javax.jms.JMSException;
import javax.jms.MapMessage;
import javax.jms.Message;
import javax.jms.ObjectMessage;
import javax.jms.Session;
import javax.jms.StreamMessage;
import javax.jms.TextMessage;
import javax.jms.TopicConnection;
import oracle.AQ.AQQueueTableProperty;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/** Array enqueue and dequeue: AQjmsProducer.bulkSend / bulkPublish and AQjmsConsumer.bulkReceive. */
public class BulkTest {
  /**
   * Static because JUnit makes a new instance per test, so only a shared counter can give each
   * test its own URL suffix. The pre-increment makes the first test use BULK1 and the third use
   * BULK3.
   */
  private static int databases;
  private TopicConnection conn;
  private AQjmsSession sess;

  @Before
  public void open() throws Exception {
    String url = "jdbc:oracle:thin:@localhost:1521:BULK" + (++databases);
    conn = AQjmsTopicConnectionFactory.createTopicConnection(DriverManager.getConnection(url, "scott", "tiger"));
    // The cast to `AQjmsSession` gives `dest` access to `createQueueTable` and to `createQueue`
    // and `createTopic` with destination properties.
    sess = (AQjmsSession) conn.createTopicSession(false, Session.AUTO_ACKNOWLEDGE);
    // Starting here matters: the last test shows that a stopped connection makes
    // `bulkReceiveNoWait` return null.
    conn.start();
  }

  @After
  public void close() throws Exception {
    conn.close();
  }

  /**
   * Creates a queue table with payload SYS.AQ$_JMS_<kind>_MESSAGE and one destination on it, both
   * named from kind in lower case. For example, kind TEXT gives table text_qt and destination
   * text. The multi-consumer flag follows `topic`, so a topic gets a table that can hold
   * subscribers. The names depend only on kind, so each kind is used at most once per test.
   */
  private AQjmsDestination dest(String kind, boolean topic) throws Exception {
    AQQueueTableProperty p = new AQQueueTableProperty("SYS.AQ$_JMS_" + kind + "_MESSAGE");
    p.setMultiConsumer(topic);
    String n = kind.toLowerCase();
    AQjmsDestination d = (AQjmsDestination) (topic
        ? sess.createTopic(sess.createQueueTable("scott", n + "_qt", p), n, new AQjmsDestinationProperty())
        : sess.createQueue(sess.createQueueTable("scott", n + "_qt", p), n, new AQjmsDestinationProperty()));
    // Starts the destination with both the enqueue and the dequeue flag set, before anything is
    // sent to it.
    d.start(sess, true, true, false);
    return d;
  }

  /**
   * Builds a message of the given body kind whose body holds i, and also sets int property n to i.
   * The receiver can therefore check body and properties separately. TEXT, and any kind not in the
   * switch, gives a text message holding the decimal string of i.
   */
  private Message message(String kind, int i) throws Exception {
    Message m;
    switch (kind) {
      case "BYTES": { BytesMessage b = sess.createBytesMessage(); b.writeInt(i); m = b; break; }
      case "MAP": { MapMessage b = sess.createMapMessage(); b.setInt("k", i); m = b; break; }
      case "STREAM": { StreamMessage b = sess.createStreamMessage(); b.writeInt(i); m = b; break; }
      case "OBJECT": m = sess.createObjectMessage(new ArrayList<>(List.of(i))); break;
      default: m = sess.createTextMessage("" + i);
    }
    m.setIntProperty("n", i);
    return m;
  }

  /**
   * Reverses `message` by testing the runtime interface of m, so it must only see messages built
   * there. Anything that is not bytes, map, stream or object is cast to `TextMessage` and parsed.
   * For bytes and stream bodies it consumes the first int, so a second call on the same message
   * reads past it.
   */
  private static int body(Message m) throws Exception {
    if (m instanceof BytesMessage) return ((BytesMessage) m).readInt();
    if (m instanceof MapMessage) return ((MapMessage) m).getInt("k");
    if (m instanceof StreamMessage) return ((StreamMessage) m).readInt();
    if (m instanceof ObjectMessage) return (Integer) ((List<?>) ((ObjectMessage) m).getObject()).get(0);
    return Integer.parseInt(((TextMessage) m).getText());
  }

  @Test
  public void everyBodyKindGoesThroughInOneCallEachWay() throws Exception {
    // For each of the five body kinds, three messages are sent in one `bulkSend` call with
    // per-message mode, priority and time-to-live arrays. They are then taken back with one
    // `bulkReceive`.
    for (String kind : new String[] {"TEXT", "BYTES", "MAP", "STREAM", "OBJECT"}) {
      AQjmsDestination q = dest(kind, false);
      Message[] sent = {message(kind, 0), message(kind, 1), message(kind, 2)};
      // Only the middle message carries a signature; its algorithm is set to the kind and must
      // come back on got[1] alone.
      AQjmsSignature sig = new AQjmsSignature();
      sig.setSigalgo(kind);
      ((AQjmsMessage) sent[1]).setSignature(sig);
      ((AQjmsProducer) sess.createProducer(q)).bulkSend(sent, new int[] {DeliveryMode.NON_PERSISTENT, 2, 2},
          new int[] {3, 6, 1}, new long[] {0, 60000, 0});
      // Asks for at most 10 messages with a 1000 ms wait. Only 3 were sent, so a shorter array is
      // the expected result.
      Message[] got = ((AQjmsConsumer) sess.createConsumer(q)).bulkReceive(10, 1000);
      assertEquals(kind, 3, got.length);
      for (int i = 0; i < 3; i++) {
        // `bulkSend` must stamp message IDs onto the caller's own objects, which is what lets them
        // be compared with the received ones.
        assertNotNull(sent[i].getJMSMessageID());
        assertEquals(kind, sent[i].getJMSMessageID(), got[i].getJMSMessageID());
        assertEquals(kind, i, body(got[i]));
        assertEquals(i, got[i].getIntProperty("n"));
        assertEquals(sent[i].getJMSPriority(), got[i].getJMSPriority());
        assertEquals(sent[i].getJMSDeliveryMode(), got[i].getJMSDeliveryMode());
        assertEquals(sent[i].getJMSExpiration(), got[i].getJMSExpiration());
      }
      assertNotEquals(sent[0].getJMSMessageID(), sent[1].getJMSMessageID());
      assertEquals(kind, ((AQjmsMessage) got[1]).getSignature().getSigalgo());
      // Message 0 was sent non-persistent with time-to-live 0, so its expiration stays 0, meaning
      // no expiry.
      assertEquals(DeliveryMode.NON_PERSISTENT, got[0].getJMSDeliveryMode());
      assertEquals(0, got[0].getJMSExpiration());
      // Once the queue is drained, a no-wait bulk receive gives null rather than an empty array.
      assertNull(((AQjmsConsumer) sess.createConsumer(q)).bulkReceiveNoWait(5));
    }
  }

  @Test
  public void bulkSendToATopicPublishesToItsSubscribers() throws Exception {
    AQjmsDestination t = dest("TEXT", true);
    // The durable subscriber is created before the send, so it is among the recipients of both
    // messages.
    AQjmsConsumer sub = (AQjmsConsumer) sess.createDurableSubscriber(t, "s");
    Message[] sent = {message("TEXT", 7), message("TEXT", 8)};
    ((AQjmsProducer) sess.createProducer(null)).bulkSend((Destination) t, sent);
    Message[] got = sub.bulkReceive(5);
    assertEquals(2, got.length);
    assertEquals(sent[1].getJMSMessageID(), got[1].getJMSMessageID());
    assertEquals(8, body(got[1]));
  }

  /**
   * Runs one `bulkSend` and returns null on success. On failure it returns the JMS error code and
   * the text joined by a space, so callers can test the code with `startsWith`, for example "133
   * ".
   */
  private static String code(AQjmsProducer p, Destination d, Message... ms) {
    try {
      p.bulkSend(d, ms);
      return null;
    } catch (JMSException e) {
      return e.getErrorCode() + " " + e.getMessage();
    }
  }

  @Test
  public void nullElementsFailingMessagesAndAStoppedConnection() throws Exception {
    AQjmsDestination q = dest("TEXT", false), t = dest("BYTES", true);
    AQjmsProducer p = (AQjmsProducer) sess.createProducer(null);
    // A null array element fails with code 133, both for a queue and for a topic.
    assertTrue(code(p, q, message("TEXT", 0), null).startsWith("133 "));
    assertTrue(code(p, t, message("BYTES", 0), null).startsWith("133 "));
    assertNull(code(p, q, sess.createMessage()));   // header-only: converted before the type check

    // The middle message names an exception queue that does not exist, so the batch fails at that
    // element. The error is 207 and names position 1. Message 0 already has its ID; message 1 does
    // not.
    Message[] ms = {message("TEXT", 0), message("TEXT", 1), message("TEXT", 2)};
    ms[1].setStringProperty("JMS_OracleExcpQ", "no_such_queue");
    String err = code(p, q, ms);
    assertTrue(err, err.startsWith("207 ") && err.contains("position 1 "));
    assertNotNull(ms[0].getJMSMessageID());
    assertNull(ms[1].getJMSMessageID());

    // After stop, a no-wait bulk receive returns null, even though earlier sends in this test
    // reached q.
    conn.stop();
    assertNull(((AQjmsConsumer) sess.createConsumer(q)).bulkReceiveNoWait(5));
  }
}
