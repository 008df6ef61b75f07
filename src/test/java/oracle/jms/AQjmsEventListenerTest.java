/*
 * Drives the notification service with the test acting as the database. Setup creates queue q, a
 * consumer on sess whose listener records each text, tagged "/notified" when it runs on a thread
 * whose name begins "Server.Connection", and a sender on a second connection. The scheduler given
 * to that listener makes its own worker sleep 600 s after an empty poll, so later messages reach
 * the listener only when a record written to the event listener's port names the queue. Tests
 * register consumers, start the event listener, then connect sockets and write records built by
 * record.
 */
package oracle.jms;

import static org.junit.Assert.*;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.Socket;
import java.sql.DriverManager;
import java.util.Properties;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import javax.jms.JMSException;
import javax.jms.Queue;
import javax.jms.QueueConnection;
import javax.jms.QueueSender;
import javax.jms.QueueSession;
import javax.jms.Session;
import javax.jms.TextMessage;
import oracle.AQ.AQQueueTableProperty;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * The notification service: the test plays the database, writing notification records to the
 * listener's port; the named consumer's waiting messages then reach its message listener.
 */
public class AQjmsEventListenerTest {
  private static int databases;
  private QueueConnection conn, other;
  private AQjmsSession sess;
  private AQjmsConsumer consumer;
  private QueueSender sender;
  private AQjmsEventListener events;
  /**
   * Collects texts from the listener threads; poll with a timeout lets a test wait for a delivery
   * or prove none came.
   */
  private final BlockingQueue<String> got = new LinkedBlockingQueue<>();

  @Before
  public void open() throws Exception {
    String url = "jdbc:oracle:thin:@localhost:1521:NOTIFY" + (++databases);
    conn = AQjmsQueueConnectionFactory.createQueueConnection(DriverManager.getConnection(url, "scott", "tiger"));
    sess = (AQjmsSession) conn.createQueueSession(false, Session.AUTO_ACKNOWLEDGE);
    Queue q = sess.createQueue(sess.createQueueTable("scott", "qt", new AQQueueTableProperty("SYS.AQ$_JMS_TEXT_MESSAGE")),
        "q", new AQjmsDestinationProperty());
    ((AQjmsDestination) q).start(sess, true, true, false);
    conn.start();
    other = AQjmsQueueConnectionFactory.createQueueConnection(DriverManager.getConnection(url, "scott", "tiger"));
    QueueSession s2 = other.createQueueSession(false, Session.AUTO_ACKNOWLEDGE);
    sender = s2.createSender(s2.createQueue("q"));
    other.start();
    // the listener's own worker polls once and then sleeps long: deliveries come from notifications
    Properties slow = new Properties();
    slow.setProperty("oracle.jms.minSleepTime", "600000");
    slow.setProperty("oracle.jms.maxSleepTime", "600000");
    consumer = (AQjmsConsumer) sess.createReceiver(q);
    consumer.setMessageListener(m -> {
      try {
        got.add(((TextMessage) m).getText() + (Thread.currentThread().getName().startsWith("Server.Connection") ? "/notified" : ""));
      } catch (JMSException e) {
        throw new RuntimeException(e);
      }
    }, new AQjmsSimpleScheduler(slow), null);
    // Gives the consumer's own worker time for its first, empty poll, after which it sleeps long.
    Thread.sleep(100);
    // Each client connection is served by AQjmsHttpRcv; 2 is the number of connections served at
    // once, as the last test shows when a third socket is closed.
    events = new AQjmsEventListener("oracle.jms.AQjmsHttpRcv", 2);
  }

  @After
  public void close() throws Exception {
    events.stopAQjmsEventListener();
    conn.close();
    other.close();
  }

  private void send(String text) throws JMSException {
    sender.send(sess.createTextMessage(text));
  }

  /**
   * A field is tag byte 1, a 4-byte big-endian length whose top three bytes are zero, then the
   * value, so values must stay under 256 bytes. Example: the 5 bytes of "\"SUB\"" become 1, 0, 0,
   * 0, 5 and those bytes, 10 in all.
   */
  private static void field(ByteArrayOutputStream out, byte[] value) {
    out.write(1);
    out.write(new byte[] {0, 0, 0, (byte) value.length}, 0, 4);
    out.write(value, 0, value.length);
  }

  /** A notification record as AQjmsHttpRcv.readMessage reads it; the message id holds raw bytes. */
  static byte[] record(String queue, String consumer) {
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    // Six zero bytes, three 6-byte fields and 13 more zero bytes come before the first named
    // field; the last test counts these offsets.
    out.write(new byte[6], 0, 6);
    for (int i = 0; i < 3; i++)
      field(out, new byte[] {1});                                    // code, presentation, version
    out.write(new byte[13], 0, 13);
    field(out, "\"SUB\"".getBytes());
    field(out, new byte[] {1});                                      // namespace
    field(out, new byte[0]);
    field(out, queue.getBytes());
    // Sixteen bytes that are not text, so the reader must take the id as raw bytes.
    byte[] msgid = new byte[16];
    for (int i = 0; i < 16; i++)
      msgid[i] = (byte) (0xC3 - i * 7);
    field(out, msgid);
    // Every test here passes an empty consumer name.
    field(out, consumer.getBytes());
    // Fourteen more fields of these lengths, all zero-filled.
    int[] rest = {1, 4, 4, 1, 4, 4, 7, 1, 0, 0, 0, 0, 0, 1};         // priority ... protocol
    for (int n : rest)
      field(out, new byte[n]);
    return out.toByteArray();
  }

  private static void write(Socket s, byte[] b) throws IOException {
    s.getOutputStream().write(b);
    s.getOutputStream().flush();
  }

  /**
   * Waits up to 1 s for the server to close: read returns -1 at end of stream, while a timeout
   * throws and fails the test.
   */
  private static boolean closedByPeer(Socket s) throws IOException {
    s.setSoTimeout(1000);
    return s.getInputStream().read() == -1;
  }

  @Test
  public void notificationHandsWaitingMessagesToTheListener() throws Exception {
    send("before start");
    events.addConsumer(sess, consumer);
    events.startAQjmsEventListener();
    assertEquals("before start", got.poll(2, TimeUnit.SECONDS));     // the poller drains what waits
    // Lets the first delivery finish before more messages are sent.
    Thread.sleep(200);
    send("one");
    send("two");
    // With the worker asleep, nothing arrives until a notification comes.
    assertNull(got.poll(300, TimeUnit.MILLISECONDS));
    try (Socket db = new Socket("localhost", events.getPort())) {
      // One record naming SCOTT.Q delivers both waiting messages, on the connection's service
      // thread.
      write(db, record("SCOTT.Q", ""));
      assertEquals("one/notified", got.poll(2, TimeUnit.SECONDS));
      assertEquals("two/notified", got.poll(2, TimeUnit.SECONDS));
    }
  }

  @Test
  public void eachConsumerIsServedByItsOwnSession() throws Exception {
    QueueSession s2 = other.createQueueSession(false, Session.AUTO_ACKNOWLEDGE);
    AQjmsConsumer c2 = (AQjmsConsumer) s2.createReceiver(s2.createQueue("q"));
    send("one");
    events.addConsumer(sess, consumer);
    events.addConsumer((AQjmsSession) s2, c2);   // the listener now keeps s2
    events.startAQjmsEventListener();            // polls each registered consumer
    assertEquals("one", got.poll(2, TimeUnit.SECONDS));
    Thread.sleep(200);   // the delivery is committed after onMessage returns
    send("two");
    try (Socket db = new Socket("localhost", events.getPort())) {
      write(db, record("SCOTT.Q", ""));
      assertEquals("two/notified", got.poll(2, TimeUnit.SECONDS));
    }
    Thread.sleep(200);
    sess.getDBConnection().rollback();   // undoes only what its session left uncommitted
    // c2, on the other connection, finds nothing: the rollback did not bring back any delivered
    // message.
    assertNull(c2.receive(500));
  }

  @Test
  public void listenerStartedAgainAfterStopServesNotifications() throws Exception {
    events.addConsumer(sess, consumer);
    events.startAQjmsEventListener();
    // A start after a stop must open the port again and serve records.
    events.stopAQjmsEventListener();
    events.startAQjmsEventListener();
    Thread.sleep(200);   // the poller of the new start finds nothing and ends
    send("again");
    try (Socket db = new Socket("localhost", events.getPort())) {
      write(db, record("SCOTT.Q", ""));
      assertEquals("again/notified", got.poll(2, TimeUnit.SECONDS));
    }
  }

  @Test
  public void connectionsUpToTheMaximumAreServedUntilStop() throws Exception {
    events.startAQjmsEventListener();
    events.addConsumer(sess, consumer);
    Thread.sleep(200);   // the poller the running listener starts finds nothing and ends
    // a and b take the two allowed connections; the third socket is closed by the listener at
    // once.
    Socket a = new Socket("localhost", events.getPort()), b = new Socket("localhost", events.getPort());
    Socket third = new Socket("localhost", events.getPort());
    assertTrue(closedByPeer(third));
    send("m");
    // A record for another queue delivers nothing.
    write(a, record("SCOTT.OTHER", ""));
    assertNull(got.poll(300, TimeUnit.MILLISECONDS));
    write(b, record("SCOTT.Q", ""));
    assertEquals("m/notified", got.poll(2, TimeUnit.SECONDS));
    send("n");
    // The lowercase name still reaches queue Q, so queue names match regardless of case.
    write(a, record("scott.q", ""));
    assertEquals("n/notified", got.poll(2, TimeUnit.SECONDS));
    byte[] bad = record("SCOTT.Q", "");
    // Offsets: header 6, three fields 18, filler 13, the SUB field 10, namespace 6 and the empty
    // field 5 sum to 58, the queue field's tag byte; 58 + 4 is the last of its length bytes, so
    // the length now reads 62.
    bad[6 + 3 * 6 + 13 + 10 + 6 + 5 + 4] = 62;   // queue name longer than its 61 bytes
    write(b, bad);
    // The bad record makes the service drop connection b.
    assertTrue(closedByPeer(b));
    events.stopAQjmsEventListener();
    // Stopping closes connection a, which was still being served.
    assertTrue(closedByPeer(a));
    // Tries up to 20 times 100 ms apart; a refused connect ends the test, and a port still open
    // after about 2 s fails it.
    for (int i = 0; i < 20; i++, Thread.sleep(100))   // the port closes once the accept thread has left
      try {
        new Socket("localhost", events.getPort()).close();
      } catch (IOException refused) {
        return;
      }
    fail("port still open");
  }
}
