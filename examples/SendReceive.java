/*
 * Sends one text message through a newly created queue and prints what comes back. The
 * command-line words become the text, or a default when none are given. The JDBC connection is
 * wrapped in a JMS queue connection, and a queue table for JMS text payloads and a queue in it are
 * created. After the queue and the connection are started, a non-transacted session sends and then
 * receives. The finally blocks drop the queue table, if one was made, and then close the
 * connection.
 */
import java.sql.Connection;
import java.sql.DriverManager;
import javax.jms.Queue;
import javax.jms.QueueConnection;
import javax.jms.QueueSession;
import javax.jms.Session;
import javax.jms.TextMessage;
import oracle.AQ.AQQueueTable;
import oracle.AQ.AQQueueTableProperty;
import oracle.jms.AQjmsDestination;
import oracle.jms.AQjmsDestinationProperty;
import oracle.jms.AQjmsQueueConnectionFactory;
import oracle.jms.AQjmsSession;

/** Sends the text given on the command line through a new queue and prints what it receives. */
public class SendReceive {
  public static void main(String[] args) throws Exception {
    // Arguments are joined with single spaces; for example, args {"a", "b"} give the text "a b".
    String text = args.length > 0 ? String.join(" ", args) : "Hello from the queue";
    Connection db = DriverManager.getConnection("jdbc:oracle:thin:@localhost:1521:ORCL", "scott", "tiger");
    QueueConnection connection = AQjmsQueueConnectionFactory.createQueueConnection(db);
    AQQueueTable table = null;
    try {
      QueueSession session = connection.createQueueSession(false, Session.AUTO_ACKNOWLEDGE);
      table = ((AQjmsSession) session).createQueueTable("scott", "example_qt",
          new AQQueueTableProperty("SYS.AQ$_JMS_TEXT_MESSAGE"));
      Queue queue = ((AQjmsSession) session).createQueue(table, "example_q", new AQjmsDestinationProperty());
      ((AQjmsDestination) queue).start(session, true, true, false);
      // JMS delivers nothing to receivers until the connection is started, so this must come
      // before receive.
      connection.start();

      session.createSender(queue).send(session.createTextMessage(text));
      // Waits at most 5000 ms; on timeout receive returns null, and the line prints "received:
      // null".
      TextMessage received = (TextMessage) session.createReceiver(queue).receive(5000);
      System.out.println("received: " + (received == null ? null : received.getText()));
    } finally {
      try {
        if (table != null) {
          table.drop(true);
        }
      } finally {
        // Sits in an inner finally so the connection is closed even when dropping the table
        // throws.
        connection.close();
      }
    }
  }
}
