/*
 * Exercises topic publish/subscribe through an AQjmsSession against a database reached over the
 * thin driver. open() gives each test its own database URL from the static counter, a started
 * non-compliant connection, a session and a started multi-consumer topic "t", and close() closes
 * the connection. The helpers build text messages that carry an int property "x" for selectors,
 * and they drain consumers or browser enumerations into lists of bodies. Subscriber registration
 * is checked either through checkSubscriberExists or through the AQ queue's subscriber list.
 * assertError expects a failure whose message starts with a given JMS error code.
 */
package oracle.jms;

import static org.junit.Assert.*;

import java.sql.DriverManager;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.List;
import javax.jms.DeliveryMode;
import javax.jms.JMSException;
import javax.jms.Message;
import javax.jms.MessageConsumer;
import javax.jms.Session;
import javax.jms.TextMessage;
import javax.jms.Topic;
import javax.jms.TopicConnection;
import javax.jms.TopicPublisher;
import javax.jms.TopicSubscriber;
import oracle.AQ.AQAgent;
import oracle.AQ.AQOracleSession;
import oracle.AQ.AQQueueTableProperty;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/** Publish/subscribe through AQjmsSession: durable, non-durable and remote subscribers, recipients, receivers, browsers. */
public class PublishSubscribeTest {
  /**
   * Incremented before each test, so the tests connect to PUBSUB1, PUBSUB2 and so on in turn. It
   * is static because JUnit builds a new instance for each test.
   */
  private static int databases;
  private String url;
  private TopicConnection conn;
  private AQjmsSession sess;
  private Topic topic;

  @Before
  public void open() throws Exception {
    url = "jdbc:oracle:thin:@localhost:1521:PUBSUB" + (++databases);
    conn = connect(false, null);
    sess = (AQjmsSession) conn.createTopicSession(false, Session.AUTO_ACKNOWLEDGE);
    topic = topic("t");
  }

  @After
  public void close() throws Exception {
    conn.close();
  }

  /**
   * Opens a topic connection over a new JDBC connection to the current url and passes compliant to
   * the factory. The client ID is set right after creation and before start(), the only point at
   * which JMS accepts it; a null clientId skips the call.
   */
  private TopicConnection connect(boolean compliant, String clientId) throws Exception {
    TopicConnection c = AQjmsTopicConnectionFactory.createTopicConnection(
        DriverManager.getConnection(url, "scott", "tiger"), compliant);
    if (clientId != null) c.setClientID(clientId);
    c.start();
    return c;
  }

  /**
   * A topic needs a multi-consumer queue table, so the text-message table is made with
   * setMultiConsumer(true). The topic named name is then created in table name_qt and started
   * before it is returned.
   */
  private Topic topic(String name) throws Exception {
    AQQueueTableProperty prop = new AQQueueTableProperty("SYS.AQ$_JMS_TEXT_MESSAGE");
    prop.setMultiConsumer(true);
    Topic t = sess.createTopic(sess.createQueueTable("scott", name + "_qt", prop), name, new AQjmsDestinationProperty());
    ((AQjmsDestination) t).start(sess, true, true, false);
    return t;
  }

  /**
   * The int property x is what the tests' selectors, such as "x = 5" or "x > 3", match against.
   */
  private TextMessage text(String body, int x) throws JMSException {
    TextMessage m = sess.createTextMessage(body);
    m.setIntProperty("x", x);
    return m;
  }

  /**
   * Calls receiveNoWait until it returns null, so only messages already available are collected.
   * An empty list means nothing was waiting, and each message is cast to TextMessage.
   */
  private static List<String> drain(MessageConsumer c) throws JMSException {
    List<String> got = new ArrayList<>();
    for (Message m; (m = c.receiveNoWait()) != null; ) got.add(((TextMessage) m).getText());
    return got;
  }

  /**
   * Collects the bodies of a browser enumeration in enumeration order, casting each element to
   * TextMessage.
   */
  private static List<String> texts(Enumeration<?> e) throws JMSException {
    List<String> got = new ArrayList<>();
    for (Object m : Collections.list(e)) got.add(((TextMessage) m).getText());
    return got;
  }

  /** subscriber_exists, as the session asks it. */
  private boolean exists(Topic t, String name, String address) throws Exception {
    return sess.checkSubscriberExists(t, new AQjmsAgent(name, address));
  }

  /**
   * Reads the subscribers of scott.t straight from the AQ layer, so the non-durable subscribers
   * that JMS adds and removes can be counted. A null array counts as 0.
   */
  private int subscriberCount() throws Exception {
    AQAgent[] all = new AQOracleSession(sess.getDBConnection()).getQueue("scott", "t").getSubscribers();
    return all == null ? 0 : all.length;
  }

  /**
   * The AssertionError thrown by fail() is an Error, not an Exception, so it escapes the catch and
   * fails the test. Only an exception whose message starts with code passes.
   */
  private static void assertError(String code, Action a) {
    try {
      a.run();
      fail("expected " + code);
    } catch (Exception e) {
      assertTrue(e.getMessage(), e.getMessage().startsWith(code));
    }
  }

  /**
   * Lets lambdas that throw checked exceptions be handed to assertError.
   */
  private interface Action { void run() throws Exception; }

  @Test
  public void durableSubscribersKeepTheirCopiesUntilUnsubscribed() throws Exception {
    TopicPublisher pub = sess.createPublisher(topic);
    pub.publish(text("unheard", 5));   // no subscriber yet: dropped, no error
    TopicSubscriber s1 = sess.createDurableSubscriber(topic, "S1");
    // S2 accepts only x = 5, so of the next two publishes S1 gets both and S2 gets only "five".
    TopicSubscriber s2 = sess.createDurableSubscriber(topic, "S2", "x = 5", false);
    pub.publish(text("five", 5));
    pub.publish(text("six", 6));
    assertEquals(List.of("five", "six"), drain(s1));
    assertEquals(List.of("five"), drain(s2));
    s1.close();
    s2.close();
    pub.publish(text("meanwhile", 5));
    for (int i = 0; i < 3; i++) {   // closed and fetched again, any number of times
      TopicSubscriber again = sess.getDurableSubscriber(topic, "S1");
      // Only the first fetch sees "meanwhile". Draining it removed S1's copy, so later fetches of
      // the same subscription get an empty list.
      assertEquals(i == 0 ? List.of("meanwhile") : List.of(), drain(again));
      again.close();
    }
    // Recreating S2 with the same selector keeps the copy that was published while it was closed.
    assertEquals(List.of("meanwhile"), drain(sess.createDurableSubscriber(topic, "S2", "x = 5", false)));
    sess.unsubscribe("S1");
    assertFalse(exists(topic, "S1", null));
    assertTrue(exists(topic, "S2", null));
    // After unsubscribe, getDurableSubscriber returns null rather than throwing, while a second
    // unsubscribe fails with JMS-235.
    assertNull(sess.getDurableSubscriber(topic, "S1"));
    assertError("JMS-235", () -> sess.unsubscribe("S1"));
  }

  @Test
  public void noLocalSubscriberMissesItsOwnConnection() throws Exception {
    TopicSubscriber mine = sess.createDurableSubscriber(topic, "MINE", null, true);
    assertNull(mine.getMessageSelector());   // the caller's selector, not the noLocal condition
    assertEquals("x > 0", sess.createSubscriber(topic, "x > 0", true).getMessageSelector());
    TopicConnection other = connect(false, null);
    try {
      Session os = other.createTopicSession(false, Session.AUTO_ACKNOWLEDGE);
      // "own" is published on this subscriber's own connection and is skipped by MINE, so "theirs"
      // from the second connection is the only message drained.
      sess.createPublisher(topic).publish(text("own", 1));
      os.createProducer(topic).send(os.createTextMessage("theirs"));
      assertEquals(List.of("theirs"), drain(mine));
    } finally {
      other.close();
    }
  }

  @Test
  public void compliantModeAltersOrRecreatesBySubscription() throws Exception {
    // A compliant connection with client ID "client". The durable subscription C is managed
    // through cs, while publishing still goes through the non-compliant sess.
    TopicConnection cc = connect(true, "client");
    try {
      AQjmsSession cs = (AQjmsSession) cc.createTopicSession(false, Session.AUTO_ACKNOWLEDGE);
      TopicPublisher pub = sess.createPublisher(topic);
      TopicSubscriber a = cs.createDurableSubscriber(topic, "C", "x = 1", false);
      assertError("JMS-230", () -> cs.createDurableSubscriber(topic, "C"));   // one open subscriber only
      a.close();
      pub.publish(text("kept", 1));
      a = cs.createDurableSubscriber(topic, "C", "x = 1", false);   // same topic and selector: altered
      assertEquals(List.of("kept"), drain(a));
      a.close();
      // "dropped" is published while C is closed. Reopening C with a different selector replaces
      // the subscription, so the message is lost.
      pub.publish(text("dropped", 1));
      a = cs.createDurableSubscriber(topic, "C", "x = 2", false);   // other selector: removed and added
      assertEquals(List.of(), drain(a));
      a.close();
      Topic t2 = topic("t2");
      a = cs.createDurableSubscriber(t2, "C");   // other topic: moved
      assertFalse(exists(topic, "C", null));
      assertTrue(exists(t2, "C", null));
      a.close();
      a = cs.getDurableSubscriber(t2, "C");
      // unsubscribe fails with JMS-230 while a subscriber on C is open, and succeeds once it is
      // closed.
      assertError("JMS-230", () -> cs.unsubscribe("C"));
      a.close();
      cs.unsubscribe("C");
      assertFalse(exists(t2, "C", null));
    } finally {
      cc.close();
    }
  }

  @Test
  public void nonDurableSubscribersLiveWithTheirConsumer() throws Exception {
    TopicPublisher pub = sess.createPublisher(topic);
    TopicSubscriber sub = sess.createSubscriber(topic);
    pub.publish(text("first", 1));
    // createConsumer on a topic adds a third non-durable subscriber. sub existed before "first"
    // and gets both messages; cons and sel get only "second", which sel takes because 4 > 3.
    MessageConsumer cons = sess.createConsumer(topic);
    TopicSubscriber sel = sess.createSubscriber(topic, "x > 3", false);
    pub.publish(text("second", 4));
    assertEquals(List.of("first", "second"), drain(sub));
    assertEquals(List.of("second"), drain(cons));
    assertEquals(List.of("second"), drain(sel));
    // Each open non-durable consumer shows up as one AQ subscriber on t, and closing all three
    // brings the count back to 0.
    assertEquals(3, subscriberCount());
    sub.close();
    cons.close();
    sel.close();
    assertEquals(0, subscriberCount());
  }

  @Test
  public void publishOptionsRecipientsAndTopicReceivers() throws Exception {
    TopicSubscriber s = sess.createDurableSubscriber(topic, "S");
    TopicPublisher pub = sess.createPublisher(topic);
    long before = System.currentTimeMillis();
    // Published with priority 7 and a time-to-live of 60000 ms, so its expiration must be at least
    // the clock read before publishing plus 60000.
    pub.publish(text("kept", 1), DeliveryMode.NON_PERSISTENT, 7, 60000);
    pub.publish(text("expires", 1), DeliveryMode.PERSISTENT, 4, 1000);
    Message m = s.receiveNoWait();
    assertEquals(7, m.getJMSPriority());
    assertEquals(DeliveryMode.NON_PERSISTENT, m.getJMSDeliveryMode());
    assertTrue(m.getJMSExpiration() >= before + 60000);
    // "expires" lives 1000 ms; after the 1200 ms sleep it has expired, so receiveNoWait returns
    // null.
    Thread.sleep(1200);
    assertNull(s.receiveNoWait());

    // Messages addressed to recipient R1 bypass subscriber S and R2, and are taken by a topic
    // receiver named R1. The receiver with x = 2 takes only "b", which leaves "a" for the next R1
    // receiver.
    AQjmsAgent[] r1 = {new AQjmsAgent("R1", null)};
    ((AQjmsProducer) pub).publish(text("a", 1), r1);
    ((AQjmsProducer) pub).publish(text("b", 2), r1, DeliveryMode.PERSISTENT, 3, 0);
    assertNull(s.receiveNoWait());
    assertNull(sess.createTopicReceiver(topic, "R2", null).receiveNoWait());
    assertEquals(List.of("b"), drain(sess.createTopicReceiver(topic, "R1", "x = 2")));
    assertEquals(List.of("a"), drain(sess.createTopicReceiver(topic, "R1", null)));
  }

  @Test
  public void remoteSubscribersAreRegisteredAndRemoved() throws Exception {
    AQjmsAgent remote = new AQjmsAgent("RS", "scott.t@other");
    sess.createRemoteSubscriber(topic, remote, "x = 1");
    sess.createRemoteSubscriber(topic, remote, "x = 2");   // exists already: altered
    assertTrue(exists(topic, "RS", "scott.t@other"));
    // A remote subscriber with a null address, and an unsubscribe with an empty address, both fail
    // with JMS-197.
    assertError("JMS-197", () -> sess.createRemoteSubscriber(topic, new AQjmsAgent("RS2", null), null));
    assertError("JMS-197", () -> sess.unsubscribe(topic, new AQjmsAgent("RS", "")));
    sess.unsubscribe(topic, remote);
    assertFalse(exists(topic, "RS", "scott.t@other"));
  }

  @Test
  public void topicBrowserShowsASubscribersMessages() throws Exception {
    TopicSubscriber s = sess.createDurableSubscriber(topic, "S");
    sess.createDurableSubscriber(topic, "OTHER", "x = 2", false);
    TopicPublisher pub = sess.createPublisher(topic);
    pub.publish(text("a", 1));
    pub.publish(text("b", 2));
    // A browser on S lists both messages, the same browser with x = 2 lists only "b", and a
    // browser on OTHER also lists only "b", which is OTHER's own selector at work.
    assertEquals(List.of("a", "b"), texts(sess.createBrowser(topic, "S").getEnumeration()));
    assertEquals(List.of("b"), texts(sess.createBrowser(topic, "S", "x = 2").getEnumeration()));
    assertEquals(List.of("b"), texts(sess.createBrowser(topic, "OTHER").getEnumeration()));
    // purgeSeen on a browser made without the trailing true argument fails with JMS-124.
    assertError("JMS-124", () -> ((AQjmsTopicBrowser) sess.createBrowser(topic, "S")).purgeSeen());
    assertEquals(List.of("a", "b"), drain(s));   // browsing removed nothing

    pub.publish(text("c", 3));
    pub.publish(text("d", 4));
    // With the trailing true and selector x = 3, the browser sees only "c". purgeSeen then removes
    // that message from S, so draining S leaves just "d".
    AQjmsTopicBrowser locked = (AQjmsTopicBrowser) sess.createBrowser(topic, "S", "x = 3", true);
    assertEquals(List.of("c"), texts(locked.getEnumeration()));
    locked.purgeSeen();
    assertEquals(List.of("d"), drain(s));
  }
}
