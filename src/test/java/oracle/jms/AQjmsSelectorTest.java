package oracle.jms;

import static org.junit.Assert.*;

import java.sql.DriverManager;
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

  private TextMessage send(String text, String prop, Object value) throws Exception {
    TextMessage m = sess.createTextMessage(text);
    if (prop != null) m.setObjectProperty(prop, value);
    sess.createSender(q).send(m);
    return m;
  }

  private static String text(Message m) throws Exception {
    return m == null ? null : ((TextMessage) m).getText();
  }

  @Test
  public void receiverTakesOnlyMatchingMessages() throws Exception {
    send("four", "x", 4);
    send("five", "x", 5);
    send("none", null, null);
    assertEquals("five", text(sess.createReceiver(q, "x = 5").receive(1000)));
    assertNull(sess.createReceiver(q, "x = 5").receiveNoWait());
    MessageConsumer plain = sess.createConsumer(q);
    assertEquals("four", text(plain.receive(1000)));
    assertEquals("none", text(plain.receive(1000)));
  }
}
