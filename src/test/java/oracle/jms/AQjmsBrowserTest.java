/*
 * Checks queue browsers on a JMS text queue, which enumerate waiting messages without removing
 * them. Setup creates and starts the queue on a new database and sends m1, m2 and m3 with int
 * property n set to 1, 2 and 3; texts collects what one enumeration of a browser yields. Tests
 * browse with and without selectors, mix browsing with receiving on one consumer, and use locked
 * browsers whose purgeSeen removes what they showed, inside and outside a transaction.
 */
package oracle.jms;

import static org.junit.Assert.*;

import java.sql.DriverManager;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import javax.jms.JMSException;
import javax.jms.Queue;
import javax.jms.QueueBrowser;
import javax.jms.QueueConnection;
import javax.jms.Session;
import javax.jms.TextMessage;
import oracle.AQ.AQQueueTableProperty;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/** The queue browser: enumerates waiting messages without removing them. */
public class AQjmsBrowserTest {
  private static int databases;
  private QueueConnection conn;
  private AQjmsSession sess;
  private Queue q;

  @Before
  public void open() throws Exception {
    String url = "jdbc:oracle:thin:@localhost:1521:BROWSE" + (++databases);
    conn = AQjmsQueueConnectionFactory.createQueueConnection(DriverManager.getConnection(url, "scott", "tiger"));
    sess = (AQjmsSession) conn.createQueueSession(false, Session.AUTO_ACKNOWLEDGE);
    conn.start();
    q = sess.createQueue(sess.createQueueTable("scott", "qt", new AQQueueTableProperty("SYS.AQ$_JMS_TEXT_MESSAGE")),
        "q", new AQjmsDestinationProperty());
    ((AQjmsDestination) q).start(sess, true, true, false);
    for (int i = 1; i <= 3; i++) {
      TextMessage m = sess.createTextMessage("m" + i);
      m.setIntProperty("n", i);
      sess.createSender(q).send(m);
    }
  }

  @After
  public void close() throws Exception {
    conn.close();
  }

  /**
   * Each getEnumeration call makes a new pass over the messages waiting now.
   */
  private static List<String> texts(QueueBrowser b) throws Exception {
    List<String> out = new ArrayList<>();
    for (Enumeration<?> e = b.getEnumeration(); e.hasMoreElements(); ) out.add(((TextMessage) e.nextElement()).getText());
    return out;
  }

  @Test
  public void browsingLeavesTheMessages() throws Exception {
    assertEquals(List.of("m1", "m2", "m3"), texts(sess.createBrowser(q)));
    // The selector n > 1 leaves out m1.
    assertEquals(List.of("m2", "m3"), texts(sess.createBrowser(q, "n > 1")));
    assertEquals(List.of("m1", "m2", "m3"), texts(sess.createBrowser(q)));
    // Receives after the browses still get all three in order, so no browse removed anything.
    for (String t : List.of("m1", "m2", "m3")) assertEquals(t, ((TextMessage) sess.createReceiver(q).receiveNoWait()).getText());
  }

  @Test
  public void consumerReceivesAgainAfterABrowse() throws Exception {
    AQjmsConsumer r = (AQjmsConsumer) sess.createReceiver(q);
    // browse returns the head message without removing it, so the receive after it gets the same
    // message.
    assertEquals("m1", ((TextMessage) r.browse(1000, false)).getText());
    assertEquals("m1", ((TextMessage) r.receiveNoWait()).getText());
    assertEquals("m2", ((TextMessage) r.browseNoWait(true)).getText());
    assertEquals("m2", ((TextMessage) r.receiveNoWait()).getText());
    // Only m3 is left after the two receives.
    assertEquals(List.of("m3"), texts(sess.createBrowser(q)));
  }

  @Test
  public void lockedBrowserPurgesWhatItShowed() throws Exception {
    AQjmsSession tx = (AQjmsSession) conn.createQueueSession(true, Session.SESSION_TRANSACTED);
    // A locked browser in the transacted session; the selector n <> 2 shows m1 and m3.
    QueueBrowser locked = tx.createBrowser(q, "n <> 2", true);
    assertEquals(List.of("m1", "m3"), texts(locked));
    ((AQjmsQueueBrowser) locked).purgeSeen();
    tx.commit();
    tx.rollback();
    assertEquals(List.of("m2"), texts(sess.createBrowser(q)));
    QueueBrowser auto = sess.createBrowser(q, null, true);   // outside a transaction the purge is committed
    texts(auto);
    ((AQjmsQueueBrowser) auto).purgeSeen();
    // This rollback must not restore m2, because the purge by the non-transacted session was
    // already committed.
    tx.rollback();
    assertEquals(List.of(), texts(sess.createBrowser(q)));
    try {
      ((AQjmsQueueBrowser) sess.createBrowser(q)).purgeSeen();
      fail();
    } catch (JMSException e) {
      assertEquals("124", e.getErrorCode());
    }
  }

  @Test
  public void topicSessionCannotBrowseAQueue() throws Exception {
    javax.jms.TopicConnection tc = AQjmsTopicConnectionFactory.createTopicConnection(
        DriverManager.getConnection("jdbc:oracle:thin:@localhost:1521:BROWSE" + databases, "scott", "tiger"));
    try {
      ((AQjmsSession) tc.createTopicSession(false, Session.AUTO_ACKNOWLEDGE)).createBrowser(q);
      fail();
    } catch (javax.jms.IllegalStateException e) {
      assertEquals("234", e.getErrorCode());
    } finally {
      tc.close();
    }
  }
}
