package oracle.jms;

import static org.junit.Assert.*;

import java.io.StringReader;

import org.junit.Test;

public class AQjmsParserTest {

  private static String sql(String selector) throws ParseException {
    return new AQjmsParser(new StringReader(selector)).SubscriberRule();
  }

  @Test
  public void propertyAndPriorityBecomeColumns() throws Exception {
    String s = sql("color = 'red' AND JMSPriority > 3;");
    assertTrue(s, s.contains("dbms_aqjms.get_strval('color', tab.user_data.header.properties)"));
    assertTrue(s, s.endsWith("= 'red' AND priority > 3"));
  }

  @Test
  public void messageIdLosesItsPrefix() throws Exception {
    assertEquals("tab.msgid = '7F'", sql("JMSMessageID = 'ID:7F';").trim());
  }

  @Test
  public void providerOnlyNameIsRejected() {
    try {
      new AQjmsParser(new StringReader("")).parseRule("JMS_OracleDelay > 1;");
      fail();
    } catch (javax.jms.JMSException e) {
      assertEquals("100", e.getErrorCode());
      assertTrue(e.getLinkedException() instanceof ParseException);
    }
  }
}
