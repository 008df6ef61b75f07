/*
 * Tests the message classes in memory, with no database. They cover typed property conversion, the
 * names reserved for the provider, and writing bodies of bytes, stream and map messages and
 * reading them back. They also check that a failed stream read does not lose its item and that
 * clearProperties keeps the header fields. codeOf runs a lambda and returns the JMS error code of
 * the exception it throws.
 */
package oracle.jms;

import static org.junit.Assert.*;

import java.util.Collections;
import java.util.List;
import javax.jms.JMSException;
import javax.jms.MessageFormatException;

import org.junit.Test;

public class AQjmsMessageTest {

  private interface Call { void run() throws JMSException; }

  private static String codeOf(Call c) {
    try { c.run(); } catch (JMSException e) { return e.getErrorCode(); }
    // Reached only when the call threw nothing; fail() throws AssertionError, so the return below
    // exists only to satisfy the compiler.
    fail();
    return null;
  }

  @Test
  public void typedPropertiesAndJmsxRules() throws Exception {
    AQjmsMapMessage m = new AQjmsMapMessage();
    m.setIntProperty("x", 5);
    // An int property reads back as its decimal string and widens to long.
    assertEquals("5", m.getStringProperty("x"));
    assertEquals(5L, m.getLongProperty("x"));
    m.setIntProperty("JMSXGroupSeq", 3);
    assertEquals(3, m.getIntProperty("JMSXGroupSeq"));
    // JMSX names can be set, but a JMS_Oracle name is refused with error code "153".
    assertEquals("153", codeOf(() -> m.setIntProperty("JMS_OracleDeliveryMode", 1)));
    m.setJMSTimestamp(1);
    // The header timestamp is listed among the property names as JMS_OracleTimestamp, and exactly
    // once.
    assertEquals(1, Collections.frequency(Collections.list(m.getPropertyNames()), "JMS_OracleTimestamp"));
    // An int property has no boolean conversion, so the read throws MessageFormatException.
    try { m.getBooleanProperty("x"); fail(); } catch (MessageFormatException e) { }
  }

  @Test
  public void bodiesWrittenAndReadBack() throws Exception {
    AQjmsBytesMessage b = new AQjmsBytesMessage();
    b.writeInt(42);
    b.writeUTF("\u00e9");
    b.writeObject('c');
    // reset switches the body from writing to reading from the start, so the reads below see 42,
    // then "é", then 'c'.
    b.reset();
    assertEquals(42, b.readInt());
    assertEquals("\u00e9", b.readUTF());
    assertEquals('c', b.readChar());

    AQjmsStreamMessage s = new AQjmsStreamMessage();
    s.writeBoolean(true);
    s.writeString("7");
    s.reset();
    assertTrue(s.readBoolean());
    // The string "7" converts to the int 7 when it is read.
    assertEquals(7, s.readInt());

    AQjmsMapMessage m = new AQjmsMapMessage();
    m.setString("k", "v");
    m.setInt("n", 1);
    assertEquals("v", m.getString("k"));
    assertEquals(1L, m.getLong("n"));
  }

  @Test
  public void streamIsReadAgainAfterAFailedReadByteAndAfterReset() throws Exception {
    AQjmsStreamMessage s = new AQjmsStreamMessage();
    s.writeString("abc");
    s.writeInt(1);
    s.writeInt(2);
    s.writeBytes(new byte[] {1, 2, 3});
    s.reset();
    // "abc" is not a number, so readByte throws; the next line shows that the failed read did not
    // consume the item.
    try { s.readByte(); fail(); } catch (NumberFormatException e) { }
    assertEquals("abc 1 2", s.readString() + " " + s.readInt() + " " + s.readInt());
    // The buffer holds 2 of the 3 written bytes, and the call returns the count it filled, 2.
    assertEquals(2, s.readBytes(new byte[2]));
    s.reset();
    assertEquals("abc", s.readString());
  }

  @Test
  public void clearPropertiesLeavesTheHeaderFields() throws Exception {
    AQjmsMapMessage m = new AQjmsMapMessage();
    AQjmsAgent a = new AQjmsAgent("A", null);
    m.setJMSType("t");
    m.setJMSCorrelationID("c");
    m.setJMSReplyTo(a);
    m.setJMSDestination(a);
    m.setJMSPriority(7);
    m.setJMSDeliveryMode(1);
    m.setJMSExpiration(5);
    m.setJMSMessageID("ID:01");
    m.setJMSTimestamp(9L);
    m.setIntProperty("x", 1);
    // Removes only the user property "x"; the assertion below checks that each header set above is
    // unchanged.
    m.clearProperties();
    assertNull(m.getObjectProperty("x"));
    assertEquals(List.of("t", "c", "A", a, 7, 1, 5L, "ID:01", 9L), List.of(m.getJMSType(), m.getJMSCorrelationID(),
        ((AQjmsAgent) m.getJMSReplyTo()).getName(), m.getJMSDestination(), m.getJMSPriority(), m.getJMSDeliveryMode(),
        m.getJMSExpiration(), m.getJMSMessageID(), m.getJMSTimestamp()));
  }
}
