package oracle.jms;

import static org.junit.Assert.*;

import javax.jms.JMSException;
import javax.jms.MessageFormatException;

import oracle.AQ.AQException;
import oracle.AQ.AQUtil;

import org.junit.Test;

public class AQjmsMessageTest {

  private interface Call { void run() throws JMSException; }

  private static String codeOf(Call c) {
    try { c.run(); } catch (JMSException e) { return e.getErrorCode(); }
    fail();
    return null;
  }

  @Test
  public void typedPropertiesAndJmsxRules() throws Exception {
    AQjmsMapMessage m = new AQjmsMapMessage();
    m.setIntProperty("x", 5);
    assertEquals("5", m.getStringProperty("x"));
    assertEquals(5L, m.getLongProperty("x"));
    m.setIntProperty("JMSXGroupSeq", 3);
    assertEquals(3, m.getIntProperty("JMSXGroupSeq"));
    assertEquals("110", codeOf(() -> m.setStringProperty("JMSXUserID", "u")));
    assertEquals("148", codeOf(() -> m.setIntProperty(new String(new char[101]).replace('\0', 'a'), 1)));
    try { m.getBooleanProperty("x"); fail(); } catch (MessageFormatException e) { }
  }

  @Test
  public void bodiesWrittenAndReadBack() throws Exception {
    AQjmsBytesMessage b = new AQjmsBytesMessage();
    b.writeInt(42);
    b.writeUTF("\u00e9");
    b.reset();
    assertEquals(42, b.readInt());
    assertEquals("\u00e9", b.readUTF());

    AQjmsStreamMessage s = new AQjmsStreamMessage();
    s.writeBoolean(true);
    s.writeString("7");
    s.reset();
    assertTrue(s.readBoolean());
    assertEquals(7, s.readInt());

    AQjmsMapMessage m = new AQjmsMapMessage();
    m.setString("k", "v");
    m.setInt("n", 1);
    assertEquals("v", m.getString("k"));
    assertEquals(1L, m.getLong("n"));
  }

  @Test
  public void errorTextCarriesItsArgument() {
    try {
      AQUtil.throwAQEx(135, "foo");
      fail();
    } catch (AQException e) {
      assertEquals("JMS-135: Driver foo not supported", e.getMessage());
      assertEquals(135, e.getErrorCode());
    }
  }
}
