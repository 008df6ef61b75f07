/*
 * Tests queues end to end, from the JMS session down to the database. open connects to a fresh
 * database name for each test, creates a non-transacted session and starts the connection. queue
 * creates queue table "qt" and queue "q" with the given payload type and can start the queue. The
 * tests cover lookup by name, long text bodies, redelivery after rollback, receive timeouts and
 * sending to a queue that was never started.
 */
package oracle.jms;

import static org.junit.Assert.*;

import java.sql.DriverManager;
import javax.jms.JMSException;
import javax.jms.Queue;
import javax.jms.QueueConnection;
import javax.jms.QueueSession;
import javax.jms.Session;
import javax.jms.TextMessage;
import oracle.AQ.AQQueueTable;
import oracle.AQ.AQQueueTableProperty;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/** Queues end to end through AQjmsSession, on the in-process database behind the JDBC driver. */
public class AQjmsQueueTest {
  private static int databases;
  private QueueConnection conn;
  private AQjmsSession sess;

  @Before
  public void open() throws Exception {
    String url = "jdbc:oracle:thin:@localhost:1521:JMS" + (++databases);
    conn = AQjmsQueueConnectionFactory.createQueueConnection(DriverManager.getConnection(url, "scott", "tiger"));
    sess = (AQjmsSession) conn.createQueueSession(false, Session.AUTO_ACKNOWLEDGE);
    // A JMS connection delivers nothing to receivers until it is started.
    conn.start();
  }

  @After
  public void close() throws Exception {
    conn.close();
  }

  /**
   * Without the start call, the queue refuses sends with error 25207, as
   * queueNotStartedRefusesSend shows.
   */
  private Queue queue(String payload, boolean start) throws Exception {
    AQQueueTable qt = sess.createQueueTable("scott", "qt", new AQQueueTableProperty(payload));
    Queue q = sess.createQueue(qt, "q", new AQjmsDestinationProperty());
    if (start)
      ((AQjmsDestination) q).start(sess, true, true, false);
    return q;
  }

  @Test
  public void createdQueueIsFoundByName() throws Exception {
    queue("SYS.AQ$_JMS_TEXT_MESSAGE", false);
    Queue q = sess.createQueue("q");
    // The names are upper-cased so the check holds whichever case the database reports.
    assertEquals("Q", q.getQueueName().toUpperCase());
    assertEquals("QT", ((AQjmsDestination) q).getQueueTableName().toUpperCase());
  }

  @Test
  public void longTextKeepsItsBody() throws Exception {
    Queue q = queue("SYS.AQ$_JMS_TEXT_MESSAGE", true);
    // A 9000-character body, far longer than the other test texts; it must come back whole.
    String longText = "x".repeat(9000);
    sess.createSender(q).send(sess.createTextMessage(longText));
    assertEquals(longText, ((TextMessage) sess.createReceiver(q).receive(1000)).getText());
  }

  @Test
  public void rolledBackReceiveIsDeliveredAgain() throws Exception {
    Queue q = queue("SYS.AQ$_JMS_TEXT_MESSAGE", true);
    QueueSession tx = conn.createQueueSession(true, Session.SESSION_TRANSACTED);
    tx.createSender(q).send(tx.createTextMessage("again"));
    // The send is visible to receivers only after this commit.
    tx.commit();
    TextMessage first = (TextMessage) tx.createReceiver(q).receive(1000);
    assertFalse(first.getJMSRedelivered());
    // The rollback puts the received message back, so the next receive gets it again, flagged as
    // redelivered and with the same message ID.
    tx.rollback();
    TextMessage second = (TextMessage) tx.createReceiver(q).receive(1000);
    assertEquals("again", second.getText());
    assertTrue(second.getJMSRedelivered());
    assertEquals(first.getJMSMessageID(), second.getJMSMessageID());
    tx.commit();
    // Once the second receive is committed, the queue is empty.
    assertNull(tx.createReceiver(q).receiveNoWait());
  }

  @Test
  public void receiveOnEmptyQueueTimesOut() throws Exception {
    Queue q = queue("SYS.AQ$_JMS_TEXT_MESSAGE", true);
    long t0 = System.currentTimeMillis();
    assertNull(sess.createReceiver(q).receive(1500));
    long took = System.currentTimeMillis() - t0;
    // A 1500 ms receive on an empty queue must wait at least 1400 ms, allowing 100 ms of clock
    // slack, and return in under 4000 ms.
    assertTrue("took " + took, took >= 1400 && took < 4000);
  }

  @Test
  public void queueNotStartedRefusesSend() throws Exception {
    Queue q = queue("SYS.AQ$_JMS_TEXT_MESSAGE", false);
    try {
      sess.createSender(q).send(sess.createTextMessage("no"));
      fail();
    } catch (JMSException e) {
      // The cast to AQjmsException exposes the database error number.
      assertEquals(25207, ((AQjmsException) e).getErrorNumber());
    }
  }
}
