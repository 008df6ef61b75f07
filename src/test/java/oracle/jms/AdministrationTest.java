/*
 * Tests administration through AQjmsSession and the AQ API against a fresh database for each test.
 * Areas covered are queue tables, queues, topics, temporary destinations, privileges, propagation
 * schedules and agents. recorded wraps the JDBC connection in proxies, so that each prepared
 * call's text and the values bound to it are appended to calls; lastCall then finds the latest
 * call whose text contains a word. fails runs a job and compares its error number, taken by code,
 * with the one expected. Other users connect to the same database URL, so their sessions see
 * scott's queues.
 */
package oracle.jms;

import static org.junit.Assert.*;

import java.lang.reflect.*;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import javax.jms.*;
import javax.jms.Queue;
import oracle.AQ.*;
import oracle.jdbc.OracleCallableStatement;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/** Administration through AQjmsSession and the AQ API: queue tables, queues, topics, privileges, agents. */
public class AdministrationTest {
  private static int databases;
  private String url;
  private final List<List<Object>> calls = new ArrayList<>();   // each text prepared, then its binds
  private QueueConnection conn;
  private AQjmsSession sess;

  @Before
  public void open() throws Exception {
    url = "jdbc:oracle:thin:@localhost:1521:ADMIN" + (++databases);
    // The wrap is applied before the factory sees the connection, so every call the session
    // prepares is logged.
    conn = AQjmsQueueConnectionFactory.createQueueConnection(recorded(DriverManager.getConnection(url, "scott", "tiger")));
    sess = (AQjmsSession) conn.createQueueSession(false, Session.AUTO_ACKNOWLEDGE);
    conn.start();
  }

  @After
  public void close() throws Exception {
    conn.close();
  }

  /**
   * Unwraps InvocationTargetException, so that a proxy rethrows the real exception, such as an
   * SQLException. A checked exception the interface method does not declare would otherwise reach
   * the caller as UndeclaredThrowableException.
   */
  private static Object call(Method m, Object target, Object[] a) throws Throwable {
    try {
      return m.invoke(target, a);
    } catch (InvocationTargetException e) {
      throw e.getCause();
    }
  }

  /** c, noting each text prepared followed by the values bound to it (null for setNull). */
  private Connection recorded(Connection c) {
    ClassLoader l = getClass().getClassLoader();
    // The proxy implements OracleConnection and forwards every method to c; only prepareCall
    // results get extra handling.
    return (Connection) Proxy.newProxyInstance(l, new Class<?>[] {oracle.jdbc.internal.OracleConnection.class}, (p, m, a) -> {
      Object r = call(m, c, a);
      if (!m.getName().equals("prepareCall")) return r;
      // Whitespace runs become single spaces, so contains checks match whatever the SQL's line
      // breaks are. Element 0 is the text, and the bound values follow in bind order.
      List<Object> call = new ArrayList<>(List.of(a[0].toString().replaceAll("\\s+", " ")));
      calls.add(call);
      return Proxy.newProxyInstance(l, new Class<?>[] {OracleCallableStatement.class}, (sp, sm, sa) -> {
        // Records setter calls that have an index and a value. For setNull the second argument is
        // a SQL type, not a value, so null is recorded; for example, a null duration shows as null
        // at its position.
        if (sm.getName().startsWith("set") && sa != null && sa.length > 1) call.add(sm.getName().equals("setNull") ? null : sa[1]);
        return call(sm, r, sa);
      });
    });
  }

  private List<Object> lastCall(String word) {
    // Scans from the newest call backwards, so the latest matching call wins.
    for (int i = calls.size() - 1; ; i--) if (calls.get(i).get(0).toString().contains(word)) return calls.get(i);
  }

  /**
   * An AQException gives its own code, and a JMS error linked to an SQLException gives the
   * database's code. Otherwise the JMS code string is parsed; for example, code "190" gives 190.
   */
  private static int code(Exception e) {
    if (e instanceof AQException) return ((AQException) e).getErrorCode();
    Exception linked = ((JMSException) e).getLinkedException();
    return linked instanceof SQLException ? ((SQLException) linked).getErrorCode() : Integer.parseInt(((JMSException) e).getErrorCode());
  }

  interface Job { void run() throws Exception; }

  /** job fails with the error number expected (the database's, where one is linked). */
  static void fails(int expected, Job job) throws Exception {
    try {
      job.run();
      fail("expected error " + expected);
    } catch (JMSException | AQException e) {
      assertEquals(e.toString(), expected, code(e));
    }
  }

  /**
   * Topics need a multi-consumer table: creating a queue in one fails with 144, and creating a
   * topic in a single-consumer table fails with 142.
   */
  private AQQueueTable table(String name, boolean multi) throws Exception {
    AQQueueTableProperty p = new AQQueueTableProperty("SYS.AQ$_JMS_TEXT_MESSAGE");
    p.setMultiConsumer(multi);
    return sess.createQueueTable("scott", name, p);
  }

  @Test
  public void queueTablesAreCreatedReadAlteredAndDropped() throws Exception {
    AQQueueTableProperty p = new AQQueueTableProperty("SYS.AQ$_JMS_BYTES_MESSAGE");
    p.setSortOrder("priority,enq_time");
    p.setComment("first");
    sess.createQueueTable("scott", "qt", p);
    AQQueueTableProperty got = sess.getQueueTable("scott", "qt").getProperty();
    assertEquals("SYS.AQ$_JMS_BYTES_MESSAGE", got.getPayloadType());
    // The sort order reads back upper-cased.
    assertEquals("PRIORITY,ENQ_TIME", got.getSortOrder());
    assertEquals("first", got.getComment());
    assertFalse(got.isMulticonsumerEnabled());

    // An AQ API session on the same database connection, so AQ and JMS see the same tables.
    AQOracleSession aqs = new AQOracleSession(sess.getDBConnection());
    AQQueueTableProperty raw = new AQQueueTableProperty("RAW");
    raw.setMultiConsumer(true);
    aqs.createQueueTable("scott", "rqt", raw).createQueue("rq", new AQQueueProperty());
    AQQueueTable rqt = aqs.getQueueTable("scott", "rqt");
    assertTrue(rqt.getProperty().isMulticonsumerEnabled());
    assertEquals("RAW", rqt.getProperty().getPayloadType());
    rqt.alter("second", 1, 2);
    got = sess.getQueueTable("scott", "rqt").getProperty();
    // alter's three arguments read back as the comment and the primary and secondary instances.
    assertEquals("second 1 2", got.getComment() + " " + got.getPrimaryInstance() + " " + got.getSecondaryInstance());

    // drop(false) is refused with 24012 while a queue remains; drop(true) succeeds, after which
    // lookup gives 173 and reusing the name "qt" gives 24001.
    fails(24012, () -> rqt.drop(false));   // it still has a queue
    rqt.drop(true);
    fails(173, () -> aqs.getQueueTable("scott", "rqt"));
    fails(24001, () -> sess.createQueueTable("scott", "qt", p));
  }

  @Test
  public void queuesAndTopicsAreCreatedFoundStartedAndStopped() throws Exception {
    AQQueueTable single = table("qt", false), multi = table("mqt", true);
    AQjmsDestinationProperty dp = new AQjmsDestinationProperty();
    dp.setComment("orders");
    Queue q = sess.createQueue(single, "q", dp);
    assertEquals("orders", ((AQjmsDestination) q).getProperty().getComment());
    sess.createTopic(multi, "t", new AQjmsDestinationProperty());
    fails(144, () -> sess.createQueue(multi, "q2", new AQjmsDestinationProperty()));
    fails(142, () -> sess.createTopic(single, "t2", new AQjmsDestinationProperty()));
    AQjmsDestinationProperty exq = new AQjmsDestinationProperty();
    exq.setQueueType(AQQueueProperty.EXCEPTION_QUEUE);
    // An exception queue cannot be a topic, giving 151.
    fails(151, () -> sess.createTopic(multi, "t3", exq));

    // A schema-qualified name resolves; the complete name is the schema, a dot and the queue.
    assertEquals("SCOTT.Q", ((AQjmsDestination) sess.createQueue("scott.q")).getCompleteName().toUpperCase());
    assertEquals("T", sess.getTopic("scott", "t").getTopicName().toUpperCase());
    // An unknown name gives 190; asking for a topic as a queue gives 130, and a queue as a topic
    // gives 142.
    fails(190, () -> sess.createQueue("scott.none"));
    fails(130, () -> sess.getQueue("scott", "t"));
    fails(142, () -> sess.getTopic("scott", "q"));
    TopicConnection tc = AQjmsTopicConnectionFactory.createTopicConnection(DriverManager.getConnection(url, "scott", "tiger"));
    TopicSession ts = tc.createTopicSession(false, 1);
    assertEquals("T", ts.createTopic("scott.t").getTopicName().toUpperCase());
    fails(190, () -> ts.createTopic("scott.none"));
    tc.close();

    ((AQjmsDestination) q).start(sess, true, true, false);
    sess.createSender(q).send(sess.createTextMessage("one"));
    AQOracleQueue aq = (AQOracleQueue) new AQOracleSession(sess.getDBConnection()).getQueue("scott", "q");
    // With enqueue stopped, sends fail with 25207, but the message already queued can still be
    // received; stopping dequeue then makes receives fail with 25226.
    aq.stopEnqueue(false);
    fails(25207, () -> sess.createSender(q).send(sess.createTextMessage("two")));
    assertEquals("one", ((TextMessage) sess.createReceiver(q).receive(1000)).getText());
    aq.stopDequeue(false);
    fails(25226, () -> sess.createReceiver(q).receiveNoWait());

    AQQueueProperty change = new AQQueueProperty();
    change.setComment("altered");
    change.setMaxRetries(7);
    // The altered comment and retry limit read back through the JMS destination's property.
    aq.alterQueue(change);
    AQQueueProperty now = ((AQjmsDestination) sess.getQueue("scott", "q")).getProperty();
    assertEquals("altered 7", now.getComment() + " " + now.getMaxRetries());
    aq.drop();
    fails(190, () -> sess.getQueue("scott", "q"));
    // After the drop, name lookup gives 190, and sending through the old Queue object gives 24010.
    fails(24010, () -> sess.createSender(q).send(sess.createTextMessage("three")));
  }

  @Test
  public void temporaryDestinationsBelongToTheirConnection() throws Exception {
    TemporaryQueue tq = sess.createTemporaryQueue();
    sess.createSender(tq).send(sess.createTextMessage("tmp"));
    // Another session of the same connection can receive from the temporary queue.
    QueueReceiver r = conn.createQueueSession(false, 1).createReceiver(tq);
    assertEquals("tmp", ((TextMessage) r.receive(1000)).getText());
    // Deleting is refused with 241 while the receiver is open; after it closes, the delete
    // succeeds and the name no longer resolves.
    fails(241, tq::delete);   // it has a consumer
    r.close();
    tq.delete();
    fails(190, () -> sess.getQueue("scott", tq.getQueueName()));

    TopicConnection tc = AQjmsTopicConnectionFactory.createTopicConnection(DriverManager.getConnection(url, "scott", "tiger"));
    QueueConnection other = AQjmsQueueConnectionFactory.createQueueConnection(DriverManager.getConnection(url, "scott", "tiger"));
    try {
      tc.start();
      TopicSession ts = tc.createTopicSession(false, 1);
      TemporaryTopic tt = ts.createTemporaryTopic();
      TopicSubscriber sub = ts.createSubscriber(tt);
      ts.createPublisher(tt).publish(ts.createTextMessage("news"));
      assertEquals("news", ((TextMessage) sub.receive(1000)).getText());
      TemporaryQueue tq2 = sess.createTemporaryQueue();
      // A receiver for another connection's temporary queue is refused with 231.
      fails(231, () -> other.createQueueSession(false, Session.AUTO_ACKNOWLEDGE).createReceiver(tq2));
      tc.close();   // drops its temporary topic
      // Closing tc drops its temporary topic, so the name no longer resolves.
      fails(190, () -> sess.getQueue("scott", tt.getTopicName()));
    } finally {
      other.close();
    }
  }

  @Test
  public void privilegesDecideWhoMayEnqueueAndDequeue() throws Exception {
    Queue q = sess.createQueue(table("qt", false), "q", new AQjmsDestinationProperty());
    ((AQjmsDestination) q).start(sess, true, true, false);
    QueueConnection adamsConn = AQjmsQueueConnectionFactory.createQueueConnection(DriverManager.getConnection(url, "adams", "x"));
    QueueConnection sysConn = AQjmsQueueConnectionFactory.createQueueConnection(DriverManager.getConnection(url, "sys", "x"));
    try {
      adamsConn.start();
      QueueSession adams = adamsConn.createQueueSession(false, 1);
      AQjmsSession sys = (AQjmsSession) sysConn.createQueueSession(false, 1);
      Job send = () -> adams.createSender(q).send(adams.createTextMessage("a"));
      Job receive = () -> assertNotNull(adams.createReceiver(q).receiveNoWait());
      // 1031 is the code each refused privilege check gives in these tests; adams starts with no
      // privilege on scott's queue.
      fails(1031, send);
      AQOracleQueue aq = (AQOracleQueue) new AQOracleSession(sess.getDBConnection()).getQueue("scott", "q");
      aq.grantQueuePrivilege("ENQUEUE", "adams");
      send.run();
      AQOracleQueue byAdams = (AQOracleQueue) new AQOracleSession(((AQjmsSession) adams).getDBConnection()).getQueue("scott", "q");
      // Privileges held without the grant option cannot be passed on; after scott grants ENQUEUE
      // again with the option, adams can grant it to jones.
      fails(1031, () -> byAdams.grantQueuePrivilege("ENQUEUE", "jones", false));   // held without the grant option
      aq.grantQueuePrivilege("ENQUEUE", "adams", true);
      byAdams.grantQueuePrivilege("ENQUEUE", "jones", false);
      // ENQUEUE does not allow receiving.
      fails(1031, receive);
      aq.revokeQueuePrivilege("ENQUEUE", "adams");
      fails(1031, send);

      // Only sys may grant a system privilege here; after sys grants DEQUEUE_ANY adams can
      // receive, and after the revoke adams cannot.
      fails(1031, () -> sess.grantSystemPrivilege("DEQUEUE_ANY", "adams", false));   // scott may not grant it
      sys.grantSystemPrivilege("DEQUEUE_ANY", "adams", false);
      receive.run();
      sys.revokeSystemPrivilege("DEQUEUE_ANY", "adams");
      fails(1031, receive);
      // A null privilege name gives 229.
      fails(229, () -> sys.grantSystemPrivilege(null, "adams", true));
    } finally {
      adamsConn.close();
      sysConn.close();
    }
  }

  @Test
  public void propagationSchedulesCarryTheQueueAndTheValues() throws Exception {
    sess.createQueue(table("qt", false), "q", new AQjmsDestinationProperty());
    AQOracleQueue aq = (AQOracleQueue) new AQOracleSession(sess.getDBConnection()).getQueue("scott", "q");
    aq.schedulePropagation("remote_db", null, 30.0, "SYSDATE + 1", 5.0);
    // The queue is bound as schema.queue with the schema upper-cased; the null start time adds no
    // bound value, so the duration directly follows the destination.
    assertEquals(Arrays.asList("SCOTT.q", "remote_db", 30.0, "SYSDATE + 1", 5.0), lastCall("schedule_propagation").subList(1, 6));
    // A second schedule for the same destination fails with 24041. Its binds are the start time
    // first, then null for the null duration and next time, and 60.0 for the null latency.
    fails(24041, () -> aq.schedulePropagation("remote_db", new java.util.Date(), null, null, null));
    assertEquals(Arrays.asList(null, null, 60.0), lastCall("start_time").subList(4, 7));   // start time bound first
    aq.alterPropagationSchedule("remote_db", null, "SYSDATE + 2", 9.0);
    // In the alter call, the null duration is bound through setNull and recorded as null.
    assertEquals(Arrays.asList("SCOTT.q", "remote_db", null, "SYSDATE + 2", 9.0), lastCall("alter_propagation").subList(1, 6));
    aq.disablePropagationSchedule("remote_db");
    aq.enablePropagationSchedule("remote_db");
    assertEquals(Arrays.asList("SCOTT.q", "remote_db"), lastCall("enable_propagation").subList(1, 3));
    aq.unschedulePropagation("remote_db");
    // Once unscheduled, the schedule can no longer be disabled, giving 24042.
    fails(24042, () -> aq.disablePropagationSchedule("remote_db"));
  }

  @Test
  public void aqQueueSeenAsAJmsDestination() throws Exception {
    AQOracleSession aqs = new AQOracleSession(sess.getDBConnection());
    AQQueueTableProperty p = new AQQueueTableProperty("SYS.AQ$_JMS_TEXT_MESSAGE");
    p.setMultiConsumer(true);
    AQOracleQueue t = (AQOracleQueue) aqs.createQueueTable("scott", "mt_qt", p).createQueue("mt", new AQQueueProperty());
    // A multi-consumer table of JMS text messages yields a Topic.
    assertEquals("MT", ((Topic) sess.getJmsDestination(t)).getTopicName().toUpperCase());
    AQOracleQueue raw = (AQOracleQueue) aqs.createQueueTable("scott", "raw_qt", new AQQueueTableProperty("RAW"))
        .createQueue("raw", new AQQueueProperty());
    assertNull(sess.getJmsDestination(raw));   // only the JMS payload types are visible to JMS
  }

  @Test
  public void agentsAndTheirDatabaseAccess() throws Exception {
    sess.createAQAgent("ag", true, false, "cn=ag");
    List<Object> c = lastCall("create_aq_agent");
    // The two flags are written into the SQL text; the name and the certificate are bound as
    // values.
    assertTrue(c.get(0).toString().contains("enable_http => true, enable_smtp => false"));
    assertEquals(Arrays.asList("ag", "cn=ag"), c.subList(1, 3));
    // Creating an agent with an existing name fails with 24089.
    fails(24089, () -> sess.createAQAgent("ag"));
    sess.alterAQAgent("ag", false, true, null);
    assertTrue(lastCall("alter_aq_agent").get(0).toString().contains("enable_http => false, enable_smtp => true"));
    sess.enableDBAccess("ag", "adams");
    sess.disableDBAccess("ag", "adams");
    assertEquals(Arrays.asList("ag", "adams"), lastCall("disable_db_access").subList(1, 3));
    sess.bindAgent(new AQjmsAgent("ag", "host:1"), "cn=ag");
    // bind_agent binds the certificate as its second value.
    assertEquals("cn=ag", lastCall("bind_agent").get(2));
    sess.unbindAgent(new AQjmsAgent("ag", "host:1"));
    assertNotNull(lastCall("unbind_agent").get(1));   // the agent
    sess.dropAQAgent("ag");
    // After the agent is dropped, enabling its access fails with 24088.
    fails(24088, () -> sess.enableDBAccess("ag", "adams"));

    AQOracleSession aqs = new AQOracleSession(sess.getDBConnection());
    // A null agent or user name in any of these calls gives 229, and a null agent given to bind or
    // unbind gives 105.
    for (Job j : new Job[] {() -> sess.createAQAgent(null), () -> sess.dropAQAgent(null),
        () -> sess.enableDBAccess(null, "adams"), () -> sess.disableDBAccess("ag", null), () -> aqs.alterAQAgent(null, true, true, null)})
      fails(229, j);
    fails(105, () -> sess.bindAgent(null, null));
    fails(105, () -> sess.unbindAgent(null));
  }
}
