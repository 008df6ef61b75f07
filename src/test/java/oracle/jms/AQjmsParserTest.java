/*
 * Checks the SQL that AQjmsParser builds from JMS selector text ending in ';'. Property names
 * become dbms_aqjms lookups, header names become columns, and literals are rewritten or passed
 * through intact. sql parses one selector through SubscriberRule. The last two tests cover
 * parseRule's error wrapping and the command-line main, which reads a file or stdin.
 */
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
    // JMSPriority maps to the priority column; the literal keeps its quotes.
    assertTrue(s, s.endsWith("= 'red' AND priority > 3"));
  }

  @Test
  public void messageIdLosesItsPrefix() throws Exception {
    // 'ID:7F' is compared against tab.msgid as '7F', with the prefix dropped.
    assertEquals("tab.msgid = '7F'", sql("JMSMessageID = 'ID:7F';").trim());
  }

  @Test
  public void literalsAreTranslatedWhole() throws Exception {
    // The hex literal 0x10 comes out in decimal, as 16.
    assertTrue(sql("x = 0x10;").endsWith(") = 16"));
    // String literals that contain the sequence '#^$' once or twice must come through unchanged.
    for (String text : new String[] {"'a#^$b'", "'a#^$b#^$c'"}) {
      String s = sql("name = " + text + ";");
      assertTrue(s, s.endsWith(") = " + text));
    }
  }

  @Test
  public void parenthesisedOperandIsReadAsANumberInBothTypingModes() throws Exception {
    for (boolean strong : new boolean[] {false, true}) {
      AQjmsParser p = new AQjmsParser(new StringReader("(i) = 7;"));
      // The same selector is parsed with the public typing flag both off and on; both outputs must
      // start with the get_ptype decode.
      p.doStrongTypeChecking = strong;
      String s = p.SubscriberRule();
      assertTrue(s, s.startsWith("(decode(dbms_aqjms.get_ptype('i'") && s.endsWith(")) = 7"));
    }
  }

  @Test
  public void providerOnlyNameIsRejected() {
    try {
      // The reader given to the constructor is empty; parseRule parses its own argument. A
      // provider-only name makes it throw a JMSException with code "100" that links the
      // ParseException.
      new AQjmsParser(new StringReader("")).parseRule("JMS_OracleDelay > 1;");
      fail();
    } catch (javax.jms.JMSException e) {
      assertEquals("100", e.getErrorCode());
      assertTrue(e.getLinkedException() instanceof ParseException);
    }
  }

  @Test
  public void selectorToolReadsAFileOrStdin() throws Exception {
    java.io.File f = java.io.File.createTempFile("selector", ".txt");
    java.nio.file.Files.writeString(f.toPath(), "JMSType = 'car';");
    // Saves stdout, stdin and the debug log stream and level, so that the finally block can
    // restore them for later tests.
    java.io.PrintStream out = System.out;
    java.io.InputStream in = System.in;
    java.io.OutputStream log = AQjmsOracleDebug.getLogStream();
    int level = AQjmsOracleDebug.getTraceLevel();
    java.io.ByteArrayOutputStream buf = new java.io.ByteArrayOutputStream();
    try {
      System.setOut(new java.io.PrintStream(buf, true));
      AQjmsOracleDebug.setLogStream(buf);
      // Given a path, main reads the selector from that file and prints its SQL after "Expression:
      // ".
      AQjmsParser.main(new String[] {f.getPath()});
      assertTrue(buf.toString(), buf.toString().contains("Expression: tab.user_data.header.type = 'car'"));
      System.setIn(new java.io.ByteArrayInputStream("color = ;".getBytes()));
      // With no arguments main reads stdin; "color = ;" has no operand, so it throws
      // ParseException after logging that it is reading from stdin.
      AQjmsParser.main(new String[0]);
      fail();
    } catch (ParseException e) {
      assertTrue(buf.toString().contains("Reading from stdin"));
    } finally {
      System.setOut(out);
      System.setIn(in);
      AQjmsOracleDebug.setLogStream(log);
      AQjmsOracleDebug.setTraceLevel(level);
      AQjmsOracleDebug.setDebug(false);
      f.delete();
    }
  }
}
