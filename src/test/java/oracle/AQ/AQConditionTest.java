package oracle.AQ;

import static org.junit.Assert.*;

import java.sql.Connection;
import java.sql.DriverManager;
import org.junit.Test;

/** Dequeue conditions written by an AQ API user, as the database evaluates them. */
public class AQConditionTest {
  @Test
  public void conditionPicksTheMessageAndABadOneIsAnError() throws Exception {
    Connection db = DriverManager.getConnection("jdbc:oracle:thin:@localhost:1521:AQCOND", "scott", "tiger");
    try {
      AQOracleSession sess = new AQOracleSession(db);
      AQQueue q = sess.createQueue(sess.createQueueTable("scott", "qt", new AQQueueTableProperty("RAW")), "q",
          new AQQueueProperty());
      q.start();
      for (int p = 1; p <= 3; p++) {
        AQMessage m = q.createMessage();
        m.getMessageProperty().setPriority(p);
        m.getRawPayload().setStream(new byte[] {(byte) p}, 1);
        q.enqueue(new AQEnqueueOption(), m);
      }
      AQDequeueOption o = new AQDequeueOption();
      o.setWaitTime(AQDequeueOption.WAIT_NONE);
      o.setCondition("NOT (priority IN (1, 2)) AND corrid IS NULL");
      assertEquals(3, q.dequeue(o).getMessageProperty().getPriority());
      o.setNavigationMode(AQDequeueOption.NAVIGATION_FIRST_MESSAGE);   // the bad ones meet every message
      String[] bad = {"priority >", "(priority = 1", "priority / 0 = 1", "nosuch = 1", "priority"};
      int[] code = {936, 907, 1476, 904, 920};
      for (int i = 0; i < bad.length; i++) {
        o.setCondition(bad[i]);
        try {
          q.dequeue(o);
          fail(bad[i]);
        } catch (AQException e) {
          assertEquals(bad[i], code[i], e.getErrorCode());
        }
      }
    } finally {
      db.close();
    }
  }
}
