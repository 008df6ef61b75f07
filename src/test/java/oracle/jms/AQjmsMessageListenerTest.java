/*
 * Tests message listeners run by the listener worker and the two dispatch schedulers. Class setup
 * sets the oracle.jms listener properties to min 50, max 400, retry 100 and default scheduler
 * "stat", and class teardown clears them; both reset the cached fields so AQjmsConstants reads the
 * properties again. Each test gets a new database with queue q, session sess on conn whose JDBC
 * connection is kept in db for rollbacks, and a sender on a second connection.
 */
package oracle.jms;

import static org.junit.Assert.*;

import java.lang.reflect.Field;
import java.sql.DriverManager;
import java.util.Properties;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import javax.jms.JMSException;
import javax.jms.Message;
import javax.jms.MessageConsumer;
import javax.jms.Queue;
import javax.jms.QueueConnection;
import javax.jms.QueueSender;
import javax.jms.QueueSession;
import javax.jms.Session;
import javax.jms.TextMessage;
import oracle.AQ.AQQueueTableProperty;
import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/** Message listeners run by AQjmsListenerWorker, and the dispatch schedulers that pace them. */
public class AQjmsMessageListenerTest {
  private static int databases;
  private QueueConnection conn, other;
  private java.sql.Connection db;
  private AQjmsSession sess;
  private Queue q;
  private QueueSender sender;
  private final BlockingQueue<Message> got = new LinkedBlockingQueue<>();

  /** Sets the listener properties and makes AQjmsConstants read them again, as in a fresh JVM. */
  static void listenerProperties(String min, String max, String retry, String scheduler) throws Exception {
    // Each pair gives both the system property suffix and the AQjmsConstants field of the same
    // name, so the loop depends on those names matching.
    String[][] p = {{"minSleepTime", min}, {"maxSleepTime", max}, {"listenerRetry", retry}, {"defaultScheduler", scheduler}};
    for (String[] kv : p) {
      // A null value clears the property.
      if (kv[1] == null) System.clearProperty("oracle.jms." + kv[0]);
      else System.setProperty("oracle.jms." + kv[0], kv[1]);
      Field f = AQjmsConstants.class.getDeclaredField(kv[0]);
      f.setAccessible(true);
      // The boxed value must match the field's type, int or long, or Field.set throws
      // IllegalArgumentException.
      f.set(null, f.getType() == int.class ? (Object) (-1) : (Object) (-1L));
    }
  }

  @BeforeClass
  public static void fastSchedulers() throws Exception {
    listenerProperties("50", "400", "100", "stat");
  }

  @AfterClass
  public static void defaultSchedulers() throws Exception {
    listenerProperties(null, null, null, null);
  }

  @Before
  public void open() throws Exception {
    String url = "jdbc:oracle:thin:@localhost:1521:LSNR" + (++databases);
    conn = AQjmsQueueConnectionFactory.createQueueConnection(db = DriverManager.getConnection(url, "scott", "tiger"));
    sess = (AQjmsSession) conn.createQueueSession(false, Session.AUTO_ACKNOWLEDGE);
    q = sess.createQueue(sess.createQueueTable("scott", "qt", new AQQueueTableProperty("SYS.AQ$_JMS_TEXT_MESSAGE")),
        "q", new AQjmsDestinationProperty());
    ((AQjmsDestination) q).start(sess, true, true, false);
    conn.start();
    other = AQjmsQueueConnectionFactory.createQueueConnection(DriverManager.getConnection(url, "scott", "tiger"));
    QueueSession s2 = other.createQueueSession(false, Session.AUTO_ACKNOWLEDGE);
    sender = s2.createSender(s2.createQueue("q"));
    other.start();
  }

  @After
  public void close() throws Exception {
    conn.close();
    other.close();
  }

  private void send(String text) throws JMSException {
    sender.send(sess.createTextMessage(text));
  }

  private String next(long ms) throws Exception {
    // Gives null when nothing arrives within ms.
    Message m = got.poll(ms, TimeUnit.MILLISECONDS);
    return m == null ? null : ((TextMessage) m).getText();
  }

  @Test
  public void listenerGetsWaitingAndLaterMessagesCommittedUntilRemoved() throws Exception {
    send("waiting");
    MessageConsumer c = sess.createReceiver(q);
    // A listener set while a message waits gets it from its first poll.
    c.setMessageListener(got::add);
    assertEquals("waiting", next(2000));
    // Lets the first delivery finish before the next send.
    Thread.sleep(300);
    send("later");
    assertEquals("later", next(2000));
    c.setMessageListener(null);
    send("after");
    // Once the listener is removed, nothing more is delivered.
    assertNull(next(600));
    db.rollback();   // undoes what is not committed: the listener's messages are gone for good
    MessageConsumer r = other.createQueueSession(false, Session.AUTO_ACKNOWLEDGE).createReceiver(q);
    // The other connection receives only "after", so the listener's deliveries were committed
    // before the rollback.
    assertEquals("after", ((TextMessage) r.receive(1000)).getText());
    assertNull(r.receiveNoWait());
  }

  @Test
  public void throwingListenerGetsTheMessageAgain() throws Exception {
    send("once");
    int[] calls = {0};
    sess.createReceiver(q).setMessageListener(m -> {
      got.add(m);
      // Throws on the first call only, so the message comes back once, marked redelivered, and is
      // then consumed.
      if (calls[0]++ == 0) throw new RuntimeException("listener fails");
    });
    Message first = got.poll(2, TimeUnit.SECONDS), again = got.poll(2, TimeUnit.SECONDS);
    assertFalse(first.getJMSRedelivered());
    assertEquals(first.getJMSMessageID(), again.getJMSMessageID());
    assertTrue(again.getJMSRedelivered());
    // After the successful second call nothing more arrives.
    assertNull(next(300));
  }

  @Test
  public void sessionListenerTakesOverItsConsumers() throws Exception {
    MessageConsumer c = sess.createReceiver(q);
    sess.setMessageListener(got::add);
    send("to session");
    assertEquals("to session", next(2000));
    // With a session listener set, a consumer's own receive and setMessageListener fail with 198,
    // and creating another consumer fails with 107.
    assertError(198, () -> c.receive(100));
    assertError(198, () -> c.setMessageListener(got::add));
    assertError(107, () -> sess.createReceiver(q));
    // Clearing the session listener returns the session to synchronous receive.
    sess.setMessageListener(null);
    send("sync");
    assertNull(next(600));
    assertEquals("sync", ((TextMessage) sess.createReceiver(q).receive(1000)).getText());
  }

  interface Call { void run() throws Exception; }

  /**
   * Passes only when call throws a JMSException whose error code is the decimal text of code.
   */
  private static void assertError(int code, Call call) throws Exception {
    try {
      call.run();
      fail("no JMS-" + code);
    } catch (JMSException e) {
      assertEquals("" + code, e.getErrorCode());
    }
  }

  @Test
  public void workerSleepsWhatTheSchedulerGives() throws Exception {
    StringBuffer fed = new StringBuffer();
    long[] polls = new long[6];
    int[] n = {0};
    DispatchScheduler sched = new DispatchScheduler() {
      public void feedData(Message m) {
        // Only feeds on the application's thread count, so feeds from any other thread are
        // ignored.
        if (!Thread.currentThread().getName().equals("application thread")) return;
        fed.append(m == null ? "-" : "m"); if (n[0] < polls.length) polls[n[0]++] = System.nanoTime();
      }
      // type is appended as its number; the expected text below has a 2 after each failing
      // onMessage.
      public void feedException(int type, Exception e) { fed.append(type); }
      public long getNextSleepTime() { return 150; }
    };
    send("x");
    ((AQjmsConsumer) sess.createReceiver(q)).setMessageListener(m -> { throw new RuntimeException(); }, sched, r -> {
      Thread t = new Thread(r, "application thread");
      t.setDaemon(true);
      t.start();
      return t;
    });
    Thread.sleep(800);
    // Each poll gets the same message again because the listener throws, and each failure is fed
    // between the polls.
    assertTrue(fed.toString(), fed.toString().startsWith("m2m2"));
    // Polls must be at least 140 ms apart: the 150 ms sleep less timing slack, after converting
    // nanoseconds to ms.
    for (int i = 1; i < 4; i++)
      assertTrue((polls[i] - polls[i - 1]) / 1000000 >= 140);
  }

  @Test
  public void schedulersBackOffAndFollowTheArrivalRate() throws Exception {
    // The default scheduler comes from the "stat" property set in class setup.
    assertEquals(AQjmsConstants.STATISTICS_SCHEDULER, AQjmsConstants.getDefaultScheduler());
    AQjmsSimpleScheduler simple = new AQjmsSimpleScheduler(null);   // 50 / 400 / 100 from the properties
    Message m = sess.createTextMessage("m");
    // Empty polls double the sleep from the 50 ms minimum up to the 400 ms cap: 50, 100, 200, 400,
    // 400.
    long[] want = {50, 100, 200, 400, 400};
    for (long w : want) {
      simple.feedData(null);
      assertEquals(w, simple.getNextSleepTime());
    }
    simple.feedData(m);
    // A message resets the sleep to 0, and the next empty poll starts again at 50.
    assertEquals(0, simple.getNextSleepTime());
    simple.feedData(null);
    assertEquals(50, simple.getNextSleepTime());
    simple.feedException(AQjmsConstants.SYSTEM_EXCEPTION, new JMSException("x"));
    // An error doubles the sleep just as an empty poll does: 50 becomes 100.
    assertEquals(100, simple.getNextSleepTime());

    Properties cfg = new Properties();
    cfg.setProperty("oracle.jms.minSleepTime", "10");
    cfg.setProperty("oracle.jms.maxSleepTime", "1000");
    AQjmsStatScheduler stat = new AQjmsStatScheduler(cfg);
    // Four messages 200 ms apart give the statistics scheduler the arrival gap it predicts from.
    for (int i = 0; i < 3; i++) {
      stat.feedData(m);
      Thread.sleep(200);
    }
    stat.feedData(m);
    stat.feedData(null);   // the next message is due in about 200 ms
    long due = stat.getNextSleepTime();
    // The range 150 to 400 allows timing slack around the expected 200 ms.
    assertTrue("" + due, due >= 150 && due <= 400);
    Thread.sleep(500);
    stat.feedData(null);   // overdue: back off as the simple scheduler does
    // Past the expected arrival the sleep doubles, capped at the 1000 ms maximum.
    assertEquals(Math.min(2 * due, 1000), stat.getNextSleepTime());
  }
}
