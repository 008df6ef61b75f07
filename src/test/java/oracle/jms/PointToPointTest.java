/*
 * Sends and receives single messages over queues, with a fresh connection per test. `open` builds
 * the connection and a started session; `queue` creates a numbered queue table with one queue and
 * starts it; `roundTrip` sends one message and waits up to a second for it. Failures are checked
 * through `codeOf`, which returns the JMS error code of a call that must throw. `otherSession`
 * opens a second started connection on the same URL, to show what another client sees.
 */
package oracle.jms;

import static org.junit.Assert.*;

import java.sql.DriverManager;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import javax.jms.*;
import oracle.AQ.AQQueueTable;
import oracle.AQ.AQQueueTableProperty;
import oracle.sql.*;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/** Point-to-point messaging through the library's own classes, on the in-process database. */
public class PointToPointTest {
  /**
   * Static so the count survives JUnit's new instance per test, giving each test its own P2P URL.
   */
  private static int databases;
  private QueueConnection conn;
  private AQjmsSession sess;
  /**
   * Per-test counter that names tables qt1, qt2 and so on, with queues q1, q2 to match.
   */
  private int tables;
  /**
   * Kept so that `otherSession` and the compliant-connection test reach the same database as
   * `open`.
   */
  private String url;

  @Before
  public void open() throws Exception {
    url = "jdbc:oracle:thin:@localhost:1521:P2P" + (++databases);
    conn = AQjmsQueueConnectionFactory.createQueueConnection(DriverManager.getConnection(url, "scott", "tiger"));
    sess = (AQjmsSession) conn.createQueueSession(false, Session.AUTO_ACKNOWLEDGE);
    conn.start();
  }

  @After
  public void close() throws Exception {
    conn.close();
  }

  private Queue queue(String payload) throws Exception {
    return queue(new AQQueueTableProperty(payload));
  }

  /**
   * Each call makes a new table and queue with the next number. It starts the queue with enqueue
   * and dequeue on, so it can be used at once.
   */
  private Queue queue(AQQueueTableProperty props) throws Exception {
    AQQueueTable qt = sess.createQueueTable("scott", "qt" + (++tables), props);
    Queue q = sess.createQueue(qt, "q" + tables, new AQjmsDestinationProperty());
    ((AQjmsDestination) q).start(sess, true, true, false);
    return q;
  }

  /**
   * Uses a fresh sender and receiver on the shared session; the receive waits at most 1000 ms.
   */
  private Message roundTrip(Queue q, Message m) throws Exception {
    sess.createSender(q).send(m);
    return sess.createReceiver(q).receive(1000);
  }

  /** A queue of payload SYS.AQ$_JMS_<kind>_MESSAGE, or of the generic type when it is given. */
  private Queue on(String generic, String kind) throws Exception {
    // Each call makes its own queue, so body types never share one, even on the generic payload.
    return queue(generic != null ? generic : "SYS.AQ$_JMS_" + kind + "_MESSAGE");
  }

  @Test
  public void everyBodyTypeOnItsOwnQueueAndOnTheGenericOne() throws Exception {
    // The first pass uses one payload type per body kind; the second pass uses the generic payload
    // for all of them.
    for (String generic : new String[] {null, "SYS.AQ$_JMS_MESSAGE"}) {
      String text = "hello".repeat(generic == null ? 1 : 900);   // over 2000 bytes: written to the LOB after enqueue
      assertEquals(text, ((TextMessage) roundTrip(on(generic, "TEXT"), sess.createTextMessage(text))).getText());

      BytesMessage b = sess.createBytesMessage();
      b.writeInt(42);
      b.writeUTF("\u00e9t\u00e9");
      b.writeBytes(new byte[3000]);
      b = (BytesMessage) roundTrip(on(generic, "BYTES"), b);
      assertEquals(42, b.readInt());
      assertEquals("\u00e9t\u00e9", b.readUTF());
      // `readBytes` returns the count actually read: 3000, because the 4000-byte buffer is larger
      // than what is left.
      assertEquals(3000, b.readBytes(new byte[4000]));

      MapMessage m = sess.createMapMessage();
      m.setString("s", "v");
      m.setInt("i", 7);
      m.setDouble("d", 1.5);
      m.setBoolean("b", true);
      m.setBytes("y", new byte[] {1, 2});
      m = (MapMessage) roundTrip(on(generic, "MAP"), m);
      assertEquals("v", m.getString("s"));
      // Map getters convert on read: an int comes back through `getLong`, and a double through
      // `getString` as "1.5".
      assertEquals(7L, m.getLong("i"));
      assertEquals("1.5", m.getString("d"));
      assertTrue(m.getBoolean("b"));
      assertArrayEquals(new byte[] {1, 2}, m.getBytes("y"));

      StreamMessage s = sess.createStreamMessage();
      s.writeBoolean(true);
      s.writeString("12");
      s.writeInt(5);
      s.writeChar('c');
      s.writeBytes(new byte[] {1, 2, 3});
      s.writeObject(Integer.valueOf(9));
      s = (StreamMessage) roundTrip(on(generic, "STREAM"), s);
      // Stream reads convert too: the boolean reads as "true", the string "12" as int 12, and the
      // int 5 as a long.
      assertEquals("true", s.readString());
      assertEquals(12, s.readInt());
      assertEquals(5L, s.readLong());
      assertEquals('c', s.readChar());
      assertEquals(3, s.readBytes(new byte[8]));   // shorter than the buffer: the element is done
      // The `Integer` written with `writeObject` reads back as the string "9".
      assertEquals("9", s.readString());

      ArrayList<String> list = new ArrayList<>(Arrays.asList("a", "b"));
      assertEquals(list, ((ObjectMessage) roundTrip(on(generic, "OBJECT"), sess.createObjectMessage(list))).getObject());

      // The header-only message is tried only on the generic payload.
      if (generic != null) {
        Message h = sess.createMessage();
        h.setStringProperty("p", "x");
        h = roundTrip(queue(generic), h);
        assertEquals("x", h.getStringProperty("p"));
      }
    }
  }

  private interface Call { void run() throws JMSException; }

  /**
   * Returns the code of a call that must throw `JMSException`. `fail()` stops the test when
   * nothing is thrown; the return after it only satisfies the compiler.
   */
  private static String codeOf(Call c) {
    try { c.run(); } catch (JMSException e) { return e.getErrorCode(); }
    fail();
    return null;
  }

  @Test
  public void headerFieldsAndPropertiesTravel() throws Exception {
    Queue q = queue("SYS.AQ$_JMS_TEXT_MESSAGE");
    Queue reply = queue("SYS.AQ$_JMS_TEXT_MESSAGE");
    TextMessage m = sess.createTextMessage("h");
    m.setJMSCorrelationID("c1");
    m.setJMSType("kind");
    m.setJMSReplyTo(reply);
    m.setBooleanProperty("bo", true);
    m.setByteProperty("by", (byte) 3);
    m.setShortProperty("sh", (short) 4);
    m.setIntProperty("in", 5);
    m.setLongProperty("lo", 6L);
    m.setFloatProperty("fl", 1.5f);
    m.setDoubleProperty("db", 2.5);
    m.setStringProperty("st", "42");
    m.setObjectProperty("ob", Integer.valueOf(8));
    m.setStringProperty("JMSXGroupID", "g");
    m.setIntProperty("JMSXGroupSeq", 2);
    m.setStringProperty("JMSXAppID", "app");
    AQjmsSignature sig = new AQjmsSignature();
    sig.setSigalgo("alg");
    ((AQjmsMessage) m).setSignature(sig);
    // Priority 7 and time-to-live 60000 ms must come back as the priority and as an expiration of
    // timestamp plus 60000.
    sess.createSender(q).send(m, DeliveryMode.PERSISTENT, 7, 60000);
    Message r = sess.createReceiver(q).receive(1000);
    assertEquals("alg", ((AQjmsMessage) r).getSignature().getSigalgo());
    assertEquals(7, r.getJMSPriority());
    assertEquals(r.getJMSTimestamp() + 60000, r.getJMSExpiration());
    assertEquals("c1", r.getJMSCorrelationID());
    assertEquals("kind", r.getJMSType());
    assertEquals(reply.toString(), r.getJMSReplyTo().toString());
    // The ID is "ID:" followed by 32 upper-case hex digits, and the sender's message object
    // carries the same ID.
    assertTrue(r.getJMSMessageID().matches("ID:[0-9A-F]{32}"));
    assertEquals(m.getJMSMessageID(), r.getJMSMessageID());
    assertTrue(r.getBooleanProperty("bo"));
    // Properties convert on read: the byte reads as "3", the short as int, the int as long, the
    // long as a `Long` object, the float as double, and the string "42" as int 42.
    assertEquals("3", r.getStringProperty("by"));
    assertEquals(4, r.getIntProperty("sh"));
    assertEquals(5L, r.getLongProperty("in"));
    assertEquals(6L, r.getObjectProperty("lo"));
    assertEquals(1.5, r.getDoubleProperty("fl"), 0);
    assertEquals(2.5, r.getDoubleProperty("db"), 0);
    assertEquals(42, r.getIntProperty("st"));
    assertEquals(8, r.getIntProperty("ob"));
    assertEquals("g", r.getStringProperty("JMSXGroupID"));
    assertEquals(2, r.getIntProperty("JMSXGroupSeq"));
    assertEquals("app", r.getStringProperty("JMSXAppID"));
    // A first delivery arrives with `JMSXDeliveryCount` 1.
    assertEquals(1, r.getIntProperty("JMSXDeliveryCount"));
    // Properties of a received message are read-only; writing one fails with 163.
    assertEquals("163", codeOf(() -> r.setIntProperty("in", 1)));

    // `ReplyTo` may also be an agent, whose name and address come back intact, or null, which
    // comes back null.
    AQjmsAgent agent = new AQjmsAgent("AGENT", "scott.q1");
    m.setJMSReplyTo(agent);
    sess.createSender(q).send(m);
    AQjmsAgent back = (AQjmsAgent) sess.createReceiver(q).receive(1000).getJMSReplyTo();
    assertEquals("AGENT", back.getName());
    assertEquals("scott.q1", back.getAddress());
    m.setJMSReplyTo(null);
    sess.createSender(q).send(m);
    assertNull(sess.createReceiver(q).receive(1000).getJMSReplyTo());
    // JMSX names are policed: `JMSXUserID` cannot be set (110), an unknown JMSX name gives 140, a
    // string for `JMSXGroupSeq` gives 153, and a 101-character name gives 148.
    assertEquals("110", codeOf(() -> m.setStringProperty("JMSXUserID", "u")));
    assertEquals("140", codeOf(() -> m.setStringProperty("JMSXNoSuch", "u")));
    assertEquals("153", codeOf(() -> m.setStringProperty("JMSXGroupSeq", "u")));
    assertEquals("148", codeOf(() -> m.setIntProperty("p".repeat(101), 1)));
  }

  @Test
  public void delayedMessageIsNotReceivableBeforeItsTime() throws Exception {
    Queue q = queue("SYS.AQ$_JMS_TEXT_MESSAGE");
    TextMessage m = sess.createTextMessage("later");
    // A delay of 2 gives a message that cannot be received at first and arrives after at least
    // 1900 ms, leaving a little slack for the clock.
    m.setIntProperty("JMS_OracleDelay", 2);
    long t0 = System.currentTimeMillis();
    sess.createSender(q).send(m);
    QueueReceiver r = sess.createReceiver(q);
    assertNull(r.receiveNoWait());
    assertEquals("later", ((TextMessage) r.receive(5000)).getText());
    assertTrue(System.currentTimeMillis() - t0 >= 1900);
  }

  @Test
  public void wrongPayloadTypeIsRefused() throws Exception {
    Queue q = queue("SYS.AQ$_JMS_BYTES_MESSAGE");
    // A text message sent to a bytes payload queue is refused with 108.
    assertEquals("108", codeOf(() -> sess.createSender(q).send(sess.createTextMessage("x"))));
  }

  @Test
  public void unknownTransformationOnReceiveGivesTheDatabasesError() throws Exception {
    // The unknown transformation only fails once a receive runs; the linked `SQLException` carries
    // database error 24185.
    AQjmsConsumer r = (AQjmsConsumer) sess.createReceiver(queue("SYS.AQ$_JMS_TEXT_MESSAGE"));
    r.setTransformation("NOPE");
    try {
      r.receiveNoWait();
      fail();
    } catch (JMSException e) {
      assertEquals(24185, ((SQLException) e.getLinkedException()).getErrorCode());
    }
  }

  /** A user object type SCOTT.PERSON(name, age) as an ORAData and its factory. */
  static class Person implements ORAData, ORADataFactory {
    /**
     * Attribute values in the order of the SQL object type: a name, then an age.
     */
    Object[] attrs;

    /**
     * Builds a `STRUCT` from attrs using a descriptor looked up on the given connection.
     */
    public Datum toDatum(java.sql.Connection c) throws SQLException {
      return new STRUCT(StructDescriptor.createDescriptor("SCOTT.PERSON", c), c, attrs);
    }

    /**
     * Ignores the type code and copies the STRUCT's attributes into a new `Person`, so any
     * instance can serve as the factory passed to `createReceiver`.
     */
    public ORAData create(Datum d, int type) throws SQLException {
      Person p = new Person();
      p.attrs = ((STRUCT) d).getAttributes();
      return p;
    }
  }

  @Test
  public void adtPayloadWithItsFactory() throws Exception {
    Queue q = queue("SCOTT.PERSON");
    Person p = new Person();
    p.attrs = new Object[] {"Ann", 33};
    sess.createSender(q).send(sess.createORAMessage(p));
    AdtMessage r = (AdtMessage) sess.createReceiver(q, new Person()).receive(1000);
    assertEquals(1, r.getIntProperty("JMSXDeliveryCount"));
    Person got = (Person) r.getAdtPayload();
    assertEquals("Ann", got.attrs[0]);
    // Read through `Number` because the age attribute may come back as a numeric class other than
    // `Integer`.
    assertEquals(33, ((Number) got.attrs[1]).intValue());
    // An object-type queue needs a factory: without one, receiver creation fails with 137. A null
    // payload is refused on send with 104, and a factory on a JMS payload queue gives 136.
    assertEquals("137", codeOf(() -> sess.createReceiver(q)));
    assertEquals("104", codeOf(() -> sess.createSender(q).send(sess.createORAMessage(null))));
    Queue jq = queue("SYS.AQ$_JMS_TEXT_MESSAGE");
    assertEquals("136", codeOf(() -> sess.createReceiver(jq, new Person())));
  }

  @Test
  public void compliantSendLeavesTheJmsPriorityOnTheMessage() throws Exception {
    Queue q = queue("SYS.AQ$_JMS_TEXT_MESSAGE");
    QueueConnection cc = AQjmsQueueConnectionFactory.createQueueConnection(DriverManager.getConnection(url, "scott", "tiger"), true);
    QueueSession cs = cc.createQueueSession(false, Session.AUTO_ACKNOWLEDGE);
    TextMessage m = cs.createTextMessage("p");
    // On a compliant connection, send writes the priority passed, 7, onto the caller's message
    // object.
    cs.createSender(q).send(m, DeliveryMode.PERSISTENT, 7, 0);
    assertEquals(7, m.getJMSPriority());
    cc.close();
  }

  @Test
  public void foreignStreamMessageKeepsItsNullElement() throws Exception {
    Object[] body = {1, null, 2};
    // A one-element array, so the lambda can advance the read position.
    int[] at = {0};
    // A proxy `StreamMessage` plays a message from another provider. `readObject` yields 1, null
    // and 2, then `MessageEOFException`. The delivery mode is persistent and there are no
    // properties. Every other method returns the zero value of its return type.
    Message f = (Message) java.lang.reflect.Proxy.newProxyInstance(getClass().getClassLoader(),
        new Class<?>[] {StreamMessage.class}, (p, m, a) -> {
          switch (m.getName()) {
            case "readObject": if (at[0] < body.length) return body[at[0]++]; throw new MessageEOFException("end");
            case "getJMSDeliveryMode": return DeliveryMode.PERSISTENT;
            case "getPropertyNames": return java.util.Collections.emptyEnumeration();
            default: return java.lang.invoke.MethodHandles.zero(m.getReturnType()).invoke();
          }
        });
    StreamMessage s = (StreamMessage) roundTrip(queue("SYS.AQ$_JMS_STREAM_MESSAGE"), f);
    assertEquals(1, s.readObject());
    assertNull(s.readObject());
    assertEquals(2, s.readObject());
  }

  /**
   * The text doubles as the correlation ID so that selectors can pick it; a time-to-live of 0
   * means no expiry.
   */
  private void send(QueueSession s, Queue q, String text, int priority) throws Exception {
    TextMessage m = s.createTextMessage(text);
    m.setJMSCorrelationID(text);
    s.createSender(q).send(m, DeliveryMode.PERSISTENT, priority, 0);
  }

  private static String text(Message m) throws JMSException {
    // Null-safe, so an empty receive compares as null.
    return m == null ? null : ((TextMessage) m).getText();
  }

  @Test
  public void filtersAndNoData() throws Exception {
    Queue q = queue("SYS.AQ$_JMS_TEXT_MESSAGE");
    send(sess, q, "c1", 1);
    send(sess, q, "c2", 1);
    send(sess, q, "c3", 1);
    // The selector takes c2 out of the middle, leaving c1 and c3 on the queue.
    assertEquals("c2", text(sess.createReceiver(q, "JMSCorrelationID = 'c2'").receiveNoWait()));
    TextMessage m = sess.createTextMessage("byid");
    sess.createSender(q).send(m);
    // A selector on `JMSMessageID` finds the message by the ID that send stamped onto it.
    assertEquals("byid", text(sess.createReceiver(q, "JMSMessageID = '" + m.getJMSMessageID() + "'").receiveNoWait()));
    AQjmsConsumer r = (AQjmsConsumer) sess.createReceiver(q);
    // `receiveNoData` removes the next message, c1, without returning it, so c3 is what another
    // client sees next.
    r.receiveNoData();
    conn.createQueueSession(true, Session.SESSION_TRANSACTED).rollback();   // the removal was committed
    assertEquals("c3", text(otherSession().createReceiver(q).receiveNoWait()));
  }

  @Test
  public void navigationModes() throws Exception {
    AQQueueTableProperty p = new AQQueueTableProperty("SYS.AQ$_JMS_TEXT_MESSAGE");
    // q is sorted by priority and then enqueue time. g groups messages by sending transaction, so
    // g1 and g2 form one group and h1 another.
    p.setSortOrder("priority,enq_time");
    Queue q = queue(p);
    p = new AQQueueTableProperty("SYS.AQ$_JMS_TEXT_MESSAGE");
    p.setMessageGrouping(AQQueueTableProperty.TRANSACTIONAL);
    Queue g = queue(p);
    QueueSession tx = conn.createQueueSession(true, Session.SESSION_TRANSACTED);
    send(tx, g, "g1", 1);
    send(tx, g, "g2", 1);
    tx.commit();
    send(tx, g, "h1", 1);
    send(tx, q, "a", 5);
    tx.commit();

    AQjmsConsumer r = (AQjmsConsumer) tx.createReceiver(q);
    assertEquals("a", text(r.receiveNoWait()));
    QueueSession os = otherSession();
    send(os, q, "b", 1);
    send(os, q, "c", 7);
    // The default navigation continues after the last position. In priority order c (7) lies after
    // a (5) while b (1) lies before it, so c comes first; first-message navigation then restarts
    // at the top and gives b.
    assertEquals("c", text(r.receiveNoWait()));
    r.setNavigationMode(oracle.AQ.AQDequeueOption.NAVIGATION_FIRST_MESSAGE);
    assertEquals("b", text(r.receiveNoWait()));
    // An unknown navigation mode fails with 128.
    assertEquals("128", codeOf(() -> r.setNavigationMode(9)));

    AQjmsConsumer t = (AQjmsConsumer) tx.createReceiver(g);
    assertEquals("g1", text(t.receiveNoWait()));
    // After g1, next-transaction navigation skips the rest of its group, g2, and moves to h1.
    t.setNavigationMode(oracle.AQ.AQDequeueOption.NAVIGATION_NEXT_TRANSACTION);
    assertEquals("h1", text(t.receiveNoWait()));
  }

  @Test
  public void stoppedConnectionHoldsReceiveAndListenerUntilStart() throws Exception {
    Queue q = queue("SYS.AQ$_JMS_TEXT_MESSAGE");
    Queue lq = queue("SYS.AQ$_JMS_TEXT_MESSAGE");
    // While stopped, receives give null even with a timeout, `receiveNoData` fails with 113, and a
    // listener on another session of this connection hears nothing.
    conn.stop();
    send(sess, q, "s", 1);
    send(sess, lq, "l", 1);
    BlockingQueue<Message> heard = new LinkedBlockingQueue<>();
    conn.createQueueSession(false, Session.AUTO_ACKNOWLEDGE).createReceiver(lq).setMessageListener(heard::add);
    QueueReceiver r = sess.createReceiver(q);
    assertNull(r.receiveNoWait());
    assertNull(r.receive(300));
    assertEquals("113", codeOf(() -> ((AQjmsConsumer) r).receiveNoData()));
    assertTrue(heard.isEmpty());
    new Thread(() -> {
      // Restarts the connection after 300 ms. The blocking receive must then return s no sooner
      // than about 250 ms, and the listener must get l within 5 s.
      try { Thread.sleep(300); conn.start(); } catch (Exception e) { }
    }).start();
    long t0 = System.currentTimeMillis();
    assertEquals("s", text(r.receive()));
    assertTrue(System.currentTimeMillis() - t0 >= 250);
    assertEquals("l", text(heard.poll(5, TimeUnit.SECONDS)));
  }

  private QueueSession otherSession() throws Exception {
    // A separate, started connection on this test's URL, so its receives are not held back by
    // stopping `conn`.
    QueueConnection other = AQjmsQueueConnectionFactory.createQueueConnection(DriverManager.getConnection(url, "scott", "tiger"));
    other.start();
    return other.createQueueSession(false, Session.AUTO_ACKNOWLEDGE);
  }

  @Test
  public void transactedSendsAreSeenOnlyAfterCommit() throws Exception {
    Queue q = queue("SYS.AQ$_JMS_TEXT_MESSAGE");
    QueueSession tx = conn.createQueueSession(true, Session.SESSION_TRANSACTED);
    QueueReceiver other = otherSession().createReceiver(q);
    send(tx, q, "kept", 1);
    // Uncommitted sends are invisible to another client, and rollback drops them. Commit and
    // rollback on the non-transacted session fail with 227 and 228, and recover on a transacted
    // one with 238.
    assertNull(other.receiveNoWait());
    tx.commit();
    assertEquals("kept", text(other.receiveNoWait()));
    send(tx, q, "dropped", 1);
    tx.rollback();
    assertNull(other.receiveNoWait());
    assertEquals("227", codeOf(() -> sess.commit()));
    assertEquals("228", codeOf(() -> sess.rollback()));
    assertEquals("238", codeOf(() -> tx.recover()));
  }

  @Test
  public void clientAcknowledgeAndRecover() throws Exception {
    Queue q = queue("SYS.AQ$_JMS_TEXT_MESSAGE");
    send(sess, q, "a", 1);
    send(sess, q, "b", 1);
    QueueSession ca = conn.createQueueSession(false, Session.CLIENT_ACKNOWLEDGE);
    QueueReceiver r = ca.createReceiver(q);
    assertEquals("a", text(r.receive(1000)));
    // Recover redelivers the unacknowledged a, flagged as redelivered with delivery count 2. Once
    // it is acknowledged, a second recover moves on to b.
    ca.recover();
    Message again = r.receive(1000);
    assertEquals("a", text(again));
    assertTrue(again.getJMSRedelivered());
    assertEquals(2, again.getIntProperty("JMSXDeliveryCount"));
    again.acknowledge();
    ca.recover();
    assertEquals("b", text(r.receive(1000)));
  }

  @Test
  public void closingClosesWhatWasMadeFromIt() throws Exception {
    Queue q = queue("SYS.AQ$_JMS_TEXT_MESSAGE");
    QueueSession s = conn.createQueueSession(false, Session.AUTO_ACKNOWLEDGE);
    QueueSender p = s.createSender(q);
    QueueReceiver r = s.createReceiver(q);
    // Closing a session makes its own calls fail with 131, and its producer and consumer fail with
    // 138 and 115.
    s.close();
    assertEquals("131", codeOf(() -> s.createTextMessage("x")));
    // The message comes from the still-open session, so the 138 is caused by the closed producer
    // and not by the message.
    assertEquals("138", codeOf(() -> p.send(sess.createTextMessage("x"))));
    assertEquals("115", codeOf(() -> r.receiveNoWait()));
    QueueSender p2 = sess.createSender(q);
    QueueReceiver r2 = sess.createReceiver(q);
    TextMessage m = sess.createTextMessage("x");
    // Closing the connection makes start fail with 114 and also shuts the producer and consumer of
    // the other session.
    conn.close();
    assertEquals("114", codeOf(() -> conn.start()));
    assertEquals("138", codeOf(() -> p2.send(q, m)));
    assertEquals("115", codeOf(() -> r2.receive()));
  }
}
