package oracle.jms;

import static org.junit.Assert.*;

import javax.jms.MessageFormatException;

import org.junit.Test;

public class AQjmsMessageTest {

  @Test
  public void typedPropertiesAndJmsxRules() throws Exception {
    AQjmsMapMessage m = new AQjmsMapMessage();
    m.setIntProperty("x", 5);
    assertEquals("5", m.getStringProperty("x"));
    assertEquals(5L, m.getLongProperty("x"));
    m.setIntProperty("JMSXGroupSeq", 3);
    assertEquals(3, m.getIntProperty("JMSXGroupSeq"));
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
}
