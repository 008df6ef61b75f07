/*
 * Checks AQjmsOracleDebug tracing in two ways: through its static setters in this JVM, and through
 * oracle.jms.* system properties in a child JVM that runs main(). tracedCalls produces trace
 * output by failing a queue-table lookup in the AQ layer and then opening and closing a JMS queue
 * connection and session. The levels test restores debug, level and log stream in finally, because
 * these static settings would otherwise carry over into other tests.
 */
package oracle.jms;

import static org.junit.Assert.*;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.StringReader;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.DriverManager;

import javax.jms.QueueConnection;

import oracle.AQ.AQException;
import oracle.AQ.AQOracleSession;

import org.junit.Test;

public class TracingTest {

  /** A level-3 line from each layer, and level-4 lines in the JMS layer. */
  static void tracedCalls(String sid) throws Exception {
    Connection db = DriverManager.getConnection("jdbc:oracle:thin:@localhost:1521:" + sid, "scott", "tiger");
    try {
      new AQOracleSession(db).getQueueTable("scott", "nope");
      fail();
    } catch (AQException e) {
    }
    QueueConnection c = AQjmsQueueConnectionFactory.createQueueConnection(db);
    c.createQueueSession(false, 1);
    c.close();
  }

  @Test
  public void levelsSetThroughTheSetters() throws Exception {
    ByteArrayOutputStream log = new ByteArrayOutputStream();
    String me = Thread.currentThread().getName();
    try {
      AQjmsOracleDebug.setLogStream(log);
      // At level 3, lines start with the thread name and two spaces, exceptions are logged without
      // stack frames, and the connection constructor is not traced.
      AQjmsOracleDebug.setTraceLevel(3);
      tracedCalls("TRACING");
      String s = log.toString();
      assertTrue(s, s.contains(me + "  AQjmsSession.constructor1:  "));
      assertTrue(s, s.contains(me + "  AQOracleSession.getQeueueTable-4: Exception: oracle.AQ.AQException: JMS-173"));
      assertFalse(s, s.contains("AQjmsConnection.constructor"));
      assertFalse(s, s.contains("\tat "));

      log.reset();
      // A level above the range is clamped, so 9 reads back as 6. At that level, lines carry a
      // bracketed field after the thread name and exceptions include "\tat" stack frames.
      AQjmsOracleDebug.setTraceLevel(9);
      assertEquals(6, AQjmsOracleDebug.getTraceLevel());
      tracedCalls("TRACING");
      s = log.toString();
      assertTrue(s, s.matches("(?s)" + me + " \\[[^]]+\\] AQOracleSession.getQeueueTable-4: Exception: .*\n\tat oracle\\.AQ\\..*"));
      assertTrue(s, s.contains("] AQjmsConnection.constructor:  "));

      log.reset();
      // Level 0 silences both the traced calls and the parser. setDebug(true) then brings back the
      // parser's SubscriberRule output while the level stays at 0.
      AQjmsOracleDebug.setTraceLevel(0);
      tracedCalls("TRACING");
      new AQjmsParser(new StringReader("a = 1;")).SubscriberRule();
      assertEquals("", log.toString());
      AQjmsOracleDebug.setDebug(true);
      new AQjmsParser(new StringReader("a = 1;")).SubscriberRule();
      assertTrue(log.toString(), log.toString().contains(me + "  SubscriberRule: "));
    } finally {
      AQjmsOracleDebug.setDebug(false);
      AQjmsOracleDebug.setTraceLevel(0);
      AQjmsOracleDebug.setLogStream(System.out);
    }
  }

  /** Run in a JVM of its own, with the start-up properties set. */
  public static void main(String[] args) throws Exception {
    tracedCalls("TRACEPROPS");
    // The child test checks this output on stdout; with printLinkedException false, the linked
    // "inner" exception must not appear.
    new AQjmsException("outer", 1, new Exception("inner")).printStackTrace(System.out);
  }

  @Test
  public void startUpPropertiesInAJvmOfItsOwn() throws Exception {
    File trc = File.createTempFile("trace", ".trc");
    // Runs main() in a child JVM on the same classpath with level 3, a temporary trace file and
    // linked-exception printing off. Stderr is merged into stdout so that any failure output
    // appears in the assertion messages.
    Process p = new ProcessBuilder(System.getProperty("java.home") + "/bin/java",
        "-cp", System.getProperty("java.class.path"), "-Doracle.jms.traceLevel=3",
        "-Doracle.jms.traceFile=" + trc, "-Doracle.jms.printLinkedException=false",
        TracingTest.class.getName()).redirectErrorStream(true).start();
    String out = new String(p.getInputStream().readAllBytes());
    // All output is read before waitFor, so the child cannot block on a full pipe.
    assertEquals(out, 0, p.waitFor());
    String s = new String(Files.readAllBytes(trc.toPath()));
    trc.delete();
    assertTrue(s, s.contains("  AQjmsSession.constructor1:  "));
    assertTrue(s, s.contains("  AQOracleSession.getQeueueTable-4: Exception: "));
    assertFalse(s, s.contains("AQjmsConnection.constructor"));
    assertTrue(out, out.startsWith("oracle.jms.AQjmsException: outer"));
    assertFalse(out, out.contains("inner"));
  }
}
