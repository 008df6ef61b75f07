/*
 * Tests message selectors end to end: each selector is turned into SQL that the in-process
 * database applies. open connects to a fresh database name for each test, creates a text-message
 * queue and starts it. send enqueues a text with one optional property. text maps a message to its
 * body, or null when no message came. browsed lists the bodies a browser sees for a selector, in
 * queue order. Receivers consume the messages they match, while browsers leave them in the queue.
 */
package oracle.jms;

import static org.junit.Assert.*;

import java.sql.DriverManager;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import javax.jms.Message;
import javax.jms.MessageConsumer;
import javax.jms.Queue;
import javax.jms.QueueConnection;
import javax.jms.Session;
import javax.jms.TextMessage;
import oracle.AQ.AQQueueTableProperty;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/** Message selectors end to end: AQjmsSelector's SQL applied by the in-process database. */
public class AQjmsSelectorTest {
  private static int databases;
  private QueueConnection conn;
  private AQjmsSession sess;
  private Queue q;

  @Before
  public void open() throws Exception {
    String url = "jdbc:oracle:thin:@localhost:1521:SEL" + (++databases);
    conn = AQjmsQueueConnectionFactory.createQueueConnection(DriverManager.getConnection(url, "scott", "tiger"));
    sess = (AQjmsSession) conn.createQueueSession(false, Session.AUTO_ACKNOWLEDGE);
    conn.start();
    q = sess.createQueue(sess.createQueueTable("scott", "qt", new AQQueueTableProperty("SYS.AQ$_JMS_TEXT_MESSAGE")),
        "q", new AQjmsDestinationProperty());
    ((AQjmsDestination) q).start(sess, true, true, false);
  }

  @After
  public void close() throws Exception {
    conn.close();
  }

  /**
   * When prop is null, the message is sent with no property.
   */
  private TextMessage send(String text, String prop, Object value) throws Exception {
    TextMessage m = sess.createTextMessage(text);
    if (prop != null) m.setObjectProperty(prop, value);
    sess.createSender(q).send(m);
    return m;
  }

  private static String text(Message m) throws Exception {
    return m == null ? null : ((TextMessage) m).getText();
  }

  /**
   * Browsing does not remove messages, so several browsed calls in one test see the same queue
   * contents.
   */
  private List<String> browsed(String selector) throws Exception {
    List<String> out = new ArrayList<>();
    for (Enumeration<?> e = sess.createBrowser(q, selector).getEnumeration(); e.hasMoreElements(); )
      out.add(text((Message) e.nextElement()));
    return out;
  }

  @Test
  public void receiverTakesOnlyMatchingMessages() throws Exception {
    send("four", "x", 4);
    send("five", "x", 5);
    send("none", null, null);
    // Skips "four" and "none" to take "five"; a second receiver then finds no match, and a plain
    // consumer gets the rest in send order.
    assertEquals("five", text(sess.createReceiver(q, "x = 5").receive(1000)));
    assertNull(sess.createReceiver(q, "x = 5").receiveNoWait());
    MessageConsumer plain = sess.createConsumer(q);
    assertEquals("four", text(plain.receive(1000)));
    assertEquals("none", text(plain.receive(1000)));
  }

  @Test
  public void selectorsOnHeaderFieldsAndProperties() throws Exception {
    send("c", "name", "axb");
    send("b", "ok", true);
    TextMessage a = sess.createTextMessage("a");
    a.setJMSType("car");
    // The standard four-argument send: persistent delivery, priority 7 and a time to live of 0.
    sess.createSender(q).send(a, javax.jms.DeliveryMode.PERSISTENT, 7, 0);
    send("d", "name", "a_b");
    assertEquals("a", text(sess.createReceiver(q, "JMSPriority = 7 AND JMSType = 'car'").receive(1000)));
    // A boolean property named alone is a complete selector.
    assertEquals("b", text(sess.createReceiver(q, "ok").receive(1000)));
    // '!' escapes the '_', so "a_b" matches but "axb" does not.
    assertEquals("d", text(sess.createReceiver(q, "name LIKE 'a!_%' ESCAPE '!'").receive(1000)));
    assertNull(sess.createReceiver(q, "NOT ok").receiveNoWait());   // c has no ok: unknown
    // After the receives above, only "c" is left.
    assertEquals("c", text(sess.createReceiver(q).receiveNoWait()));
  }

  /** Run in both typing modes: pom.xml runs it again with oracle.jms.stronglyTypedSelectors=true. */
  @Test
  public void parenthesisedOperandKeepsItsValueType() throws Exception {
    // Sends i5, i7 and i9.
    for (int i = 5; i <= 9; i += 2) send("i" + i, "i", i);
    // Each selector matches only i = 7: (7 - 1) / 2 = 3 while 5 gives 2 and 9 gives 4; (7 + 1) * 2
    // = 16 while 5 gives 12 and 9 gives 20.
    for (String s : new String[] {"(i) = 7", "(i - 1) / 2 = 3", "(i + 1) * 2 = 16", "(i = 3 OR i = 7) AND i < 9"}) {
      assertEquals(s, "i7", text(sess.createReceiver(q, s).receiveNoWait()));
      // The receive consumed the i7 message, so a new one is sent for the next selector.
      send("i7", "i", 7);
    }
  }

  @Test
  public void invalidSelectorIsRefusedWhenTheConsumerIsMade() throws Exception {
    // An incomplete comparison, a header compared with the wrong type, a provider-only name and a
    // LIKE with no pattern are all refused when the consumer is created, with code "159".
    for (String bad : new String[] {"x = ", "JMSDeliveryMode = 'PERSISTENT'", "JMS_OracleDelay > 1", "color LIKE"}) {
      try {
        sess.createConsumer(q, bad);
        fail(bad);
      } catch (javax.jms.InvalidSelectorException e) {
        assertEquals("159", e.getErrorCode());
      }
    }
  }

  @Test
  public void rangeListAndArithmeticForms() throws Exception {
    send("m1", "x", 1);
    TextMessage m2 = sess.createTextMessage("m2");
    m2.setIntProperty("x", 2);
    m2.setStringProperty("s", "it's");
    sess.createSender(q).send(m2);
    // BETWEEN includes its bounds, so x = 2 falls inside and only m1 is outside.
    assertEquals(List.of("m1"), browsed("x NOT BETWEEN 2 AND 5"));
    assertEquals(List.of("m2"), browsed("x IN (2, 3)"));
    // For m2, 2 * 10 - 5 = 15, while m1 gives 5. The doubled quote in 'it''s' stands for one
    // quote.
    assertEquals(List.of("m2"), browsed("x * 10 - 5 = 15 AND s = 'it''s'"));
  }
}
