/*
 * Runs a RAW queue through the AQ session API on a new database for each test. Setup creates queue
 * table raw_qt and queue raw_q and starts the queue; send enqueues a string's bytes without
 * committing, so each test decides whether to commit, roll back or stop the queue before it checks
 * what dequeue gives back.
 */
package oracle.AQ;

import static org.junit.Assert.*;

import java.sql.Connection;
import java.sql.DriverManager;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/** RAW queues through the AQ API (AQOracleSession), on the in-process database behind the JDBC driver. */
public class AQOracleQueueTest {
  /**
   * Static so each test's URL gets a new suffix and a fresh database.
   */
  private static int databases;
  private Connection db;
  private AQOracleSession sess;
  private AQQueue queue;

  @Before
  public void open() throws Exception {
    db = DriverManager.getConnection("jdbc:oracle:thin:@localhost:1521:AQ" + (++databases), "scott", "tiger");
    db.setAutoCommit(false);
    sess = new AQOracleSession(db);
    AQQueueTable qt = sess.createQueueTable("scott", "raw_qt", new AQQueueTableProperty("RAW"));
    queue = sess.createQueue(qt, "raw_q", new AQQueueProperty());
    queue.start();
  }

  @After
  public void close() throws Exception {
    db.close();
  }

  private byte[] send(String body) throws AQException {
    AQMessage m = queue.createMessage();
    AQRawPayload p = m.getRawPayload();
    // The string's length is passed as the byte count, which matches getBytes only for single-byte
    // text such as the bodies used here.
    p.setStream(body.getBytes(), body.length());
    return queue.enqueue(new AQEnqueueOption(), m);
  }

  private AQDequeueOption noWait() {
    AQDequeueOption o = new AQDequeueOption();
    o.setWaitTime(AQDequeueOption.WAIT_NONE);
    return o;
  }

  @Test
  public void enqueuedMessageIsDequeuedIntact() throws Exception {
    // t0 and t1 bracket the enqueue, so the enqueue time the message reports must fall between
    // them.
    long t0 = System.currentTimeMillis();
    byte[] id = send("raw body");
    long t1 = System.currentTimeMillis();
    // The commit comes before the dequeue, which goes through a queue object looked up again by
    // name.
    db.commit();
    AQMessage got = sess.getQueue("scott", "raw_q").dequeue(noWait());
    assertArrayEquals(id, got.getMessageId());
    assertEquals("raw body", new String(got.getRawPayload().getBytes()));
    assertEquals(0, got.getMessageProperty().getAttempts());
    long at = got.getMessageProperty().getEnqueueTime().getTime();
    assertTrue(t0 <= at && at <= t1);
  }

  @Test
  public void alterLeavesTheSettingsItIsNotGiven() throws Exception {
    AQQueueProperty delay = new AQQueueProperty(), retries = new AQQueueProperty();
    delay.setRetryInterval(1.0);
    retries.setMaxRetries(3);
    AQOracleQueue q = (AQOracleQueue) queue;
    // Each alter carries one setting; the second alter must keep the retry interval the first set,
    // so both show afterwards as "1.0 3".
    q.alterQueue(delay);
    q.alterQueue(retries);
    AQQueueProperty p = q.getProperty(true);
    assertEquals("1.0 3", p.getRetryInterval() + " " + p.getMaxRetries());
  }

  @Test
  public void rollbackPutsTheMessageBack() throws Exception {
    send("once more");
    db.commit();
    // This dequeue is undone by the rollback, which puts the message back with its attempt count
    // raised to 1.
    queue.dequeue(noWait());
    db.rollback();
    AQDequeueOption first = noWait();
    // First-message navigation is needed to read from the head again after the rolled-back
    // dequeue.
    first.setNavigationMode(AQDequeueOption.NAVIGATION_FIRST_MESSAGE);
    AQMessage again = queue.dequeue(first);
    assertEquals("once more", new String(again.getRawPayload().getBytes()));
    assertEquals(1, again.getMessageProperty().getAttempts());
  }

  @Test
  public void waitOnEmptyQueueEndsWithTimeout() throws Exception {
    AQDequeueOption o = new AQDequeueOption();
    o.setWaitTime(1);
    long t0 = System.currentTimeMillis();
    try {
      queue.dequeue(o);
      fail();
    } catch (AQException e) {
      assertEquals(25228, e.getErrorCode());
      // The 1 s wait must really block; 900 ms leaves room for timer granularity.
      assertTrue(System.currentTimeMillis() - t0 >= 900);
    }
  }

  @Test
  public void stoppedQueueRefusesDequeue() throws Exception {
    // After this stop, a no-wait dequeue must fail with error 25226.
    queue.stop(false, true, false);
    try {
      queue.dequeue(noWait());
      fail();
    } catch (AQException e) {
      assertEquals(25226, e.getErrorCode());
    }
  }
}
