/*
 * Checks how numbered errors become exceptions. `AQjmsError.throwEx` and `throwMsgFormatEx` look
 * up a text by number, fill in arguments and may link a `SQLException`; `AQUtil.throwAQEx` does
 * the same for `AQException`. `caught` runs a lambda and returns what it threw, and `check`
 * asserts the exact class, code string and message.
 */
package oracle.jms;

import static org.junit.Assert.*;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.sql.SQLException;

import javax.jms.JMSException;

import oracle.AQ.AQException;
import oracle.AQ.AQUtil;

import org.junit.Test;

public class ErrorCatalogueTest {
  interface Raise { void run() throws Exception; }

  private static Exception caught(Raise r) {
    try {
      r.run();
    } catch (Exception e) {
      return e;
    }
    // Thrown outside the try, so the catch, which only takes `Exception`, cannot swallow it when
    // the lambda returns normally.
    throw new AssertionError("nothing thrown");
  }

  private static JMSException check(Class<?> type, String code, String text, Raise r) {
    // A thrown exception that is not a `JMSException` fails here with a `ClassCastException`
    // rather than an assertion message.
    JMSException e = (JMSException) caught(r);
    assertEquals(type, e.getClass());
    assertEquals(code, e.getErrorCode());
    assertEquals(text, e.getMessage());
    return e;
  }

  @Test
  public void errorsCarryCodeTextAndLink() {
    SQLException sql = new SQLException("ORA-25228: timeout", "61000", 25228);
    check(AQjmsException.class, "147", "JMS-147: Invalid ReplyTo destination type, or use of reserved "
          + "`JMSReplyTo' agent name, or serialization error with AQjmsDestination", () -> AQjmsError.throwEx(147));
    check(AQjmsException.class, "108", "JMS-108: Messages of type A not allowed with Destinations containing "
          + "payload of type B", () -> AQjmsError.throwEx(108, "A", "B"));
    // An unknown number gives a not-found text instead of failing, and the code still carries the
    // number as given, 999.
    check(AQjmsException.class, "999", "Message [999] not found in 'AQjmsMessages'.", () -> AQjmsError.throwEx(999));
    // With a text and a `SQLException`, the code comes from the SQLException's vendor code, 25228,
    // and the message is the text alone.
    check(AQjmsException.class, "25228", "dequeue", () -> AQjmsError.throwEx("dequeue", sql));
    // A null argument is rendered as empty text after the colon, and no linked exception is set
    // when none is passed.
    JMSException e = check(AQjmsMessageFormatException.class, "109", "JMS-109: Class not found: ",
                           () -> AQjmsError.throwMsgFormatEx(109, null));
    assertNull(e.getLinkedException());
    e = check(AQjmsException.class, "122", "JMS-122: Internal error arg", () -> AQjmsError.throwEx(122, "arg", sql));
    assertSame(sql, e.getLinkedException());

    AQException a = (AQException) caught(() -> AQUtil.throwAQEx(999));
    assertEquals(999, a.getErrorCode());
    assertEquals("Message [999] not found in 'AQjmsMessages'.", a.getMessage());
    // For `AQException` the `SQLException` becomes the cause; `assertSame` checks it is the same
    // object.
    a = (AQException) caught(() -> AQUtil.throwAQEx(107, null, sql));
    assertEquals("JMS-107: Operation not allowed on ", a.getMessage());
    assertSame(sql, a.getCause());
  }

  @Test
  public void linkedExceptionIsPrintedAfterTheTrace() {
    SQLException sql = new SQLException("ORA-01403: no data found", "02000", 1403);
    StringWriter w = new StringWriter();
    new AQjmsException("outer", 122, sql).printStackTrace(new PrintWriter(w));
    // The (?s) flag lets .* cross line breaks, so the pattern fixes only the order: header, at
    // least one frame, marker, linked exception.
    assertTrue(w.toString(), w.toString().matches(
        "(?s)oracle\\.jms\\.AQjmsException: outer\n\tat .*\n\\[Linked-exception\\]\njava\\.sql\\.SQLException: ORA-01403.*"));
    ByteArrayOutputStream b = new ByteArrayOutputStream();
    // Here the `SQLException` is the only constructor argument and is still printed as the linked
    // exception.
    new AQjmsMessageFormatException(sql).printStackTrace(new PrintStream(b, true));
    assertTrue(b.toString(), b.toString().contains("[Linked-exception]\njava.sql.SQLException: ORA-01403"));
  }
}
