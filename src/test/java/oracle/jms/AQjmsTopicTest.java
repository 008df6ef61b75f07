package oracle.jms;

import static org.junit.Assert.*;

import java.sql.DriverManager;
import javax.jms.Session;
import javax.jms.TextMessage;
import javax.jms.Topic;
import javax.jms.TopicConnection;
import javax.jms.TopicPublisher;
import javax.jms.TopicSubscriber;
import oracle.AQ.AQQueueTableProperty;
import org.junit.Test;

/** Publish and subscribe through AQjmsSession on a multi-consumer queue of the in-process database. */
public class AQjmsTopicTest {
  @Test
  public void everySubscriberGetsItsOwnCopy() throws Exception {
    TopicConnection conn = AQjmsTopicConnectionFactory.createTopicConnection(
        DriverManager.getConnection("jdbc:oracle:thin:@localhost:1521:TOPICS", "scott", "tiger"));
    try {
      AQjmsSession sess = (AQjmsSession) conn.createTopicSession(false, Session.AUTO_ACKNOWLEDGE);
      conn.start();
      AQQueueTableProperty prop = new AQQueueTableProperty("SYS.AQ$_JMS_TEXT_MESSAGE");
      prop.setMultiConsumer(true);
      Topic topic = sess.createTopic(sess.createQueueTable("scott", "tqt", prop), "news", new AQjmsDestinationProperty());
      ((AQjmsDestination) topic).start(sess, true, true, false);
      TopicPublisher pub = sess.createPublisher(topic);
      pub.publish(sess.createTextMessage("unheard"));   // no subscriber yet: dropped, no error

      TopicSubscriber a = sess.createDurableSubscriber(topic, "a");
      TopicSubscriber b = sess.createDurableSubscriber(topic, "b");
      pub.publish(sess.createTextMessage("extra"));
      assertEquals("extra", ((TextMessage) a.receive(1000)).getText());
      assertEquals("extra", ((TextMessage) b.receive(1000)).getText());
      assertNull(a.receiveNoWait());
    } finally {
      conn.close();
    }
  }
}
