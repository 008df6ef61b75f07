/*
 * Checks the ways AQ JMS connections are obtained: on an existing JDBC connection, on an OCI pool,
 * and from a factory rebuilt by `getObjectInstance` out of a directory entry. `directory` fakes a
 * `DirContext` with dynamic proxies, and `lookup` hands it to the factory. `user` reads back which
 * database account a session really ended up on. The last test covers client ID, metadata and use
 * after close.
 */
package oracle.jms;

import static org.junit.Assert.*;
import static oracle.jms.AdministrationTest.fails;

import java.lang.reflect.Proxy;
import java.sql.DriverManager;
import java.util.Collections;
import javax.jms.ConnectionMetaData;
import javax.jms.JMSException;
import javax.jms.QueueConnection;
import javax.jms.QueueConnectionFactory;
import javax.jms.Session;
import javax.jms.TopicConnection;
import javax.jms.TopicConnectionFactory;
import javax.naming.CompositeName;
import javax.naming.NamingEnumeration;
import javax.naming.Reference;
import javax.naming.directory.BasicAttribute;
import javax.naming.directory.BasicAttributes;
import javax.naming.directory.DirContext;
import javax.naming.directory.SearchResult;
import oracle.jdbc.pool.OracleOCIConnectionPool;
import org.junit.Test;

/** Connections through the factories: on a JDBC connection, on an OCI pool, and from a directory entry. */
public class ConnectionFactoryTest {
  private static final String URL = "jdbc:oracle:thin:@localhost:1521:FACTORIES";

  /** A directory whose one entry has an orclDBAQGeneric attribute with the values given. */
  private static DirContext directory(String... values) {
    // The entry's settings travel as key=value strings in one multi-valued attribute.
    BasicAttribute gen = new BasicAttribute("orclDBAQGeneric");
    for (String v : values) gen.add(v);
    BasicAttributes attrs = new BasicAttributes();
    attrs.put(gen);
    SearchResult entry = new SearchResult("cn=factory", null, attrs);
    // The outer proxy asserts that only search is called. It returns an enumeration proxy whose
    // next yields the single entry and whose other methods return null, so only next gives a
    // useful answer.
    return (DirContext) Proxy.newProxyInstance(DirContext.class.getClassLoader(), new Class<?>[] {DirContext.class},
        (p, m, a) -> {
          assertEquals("search", m.getName());
          return Proxy.newProxyInstance(DirContext.class.getClassLoader(), new Class<?>[] {NamingEnumeration.class},
              (e, em, ea) -> em.getName().equals("next") ? entry : null);
        });
  }

  /**
   * The class name in the Reference selects which factory comes back. The name cn=factory and the
   * fake directory are what the factory searches, and the environment is null.
   */
  private static Object lookup(String className, DirContext dir) throws Exception {
    return new AQjmsConnectionFactory().getObjectInstance(new Reference(className), new CompositeName("cn=factory"), dir, null);
  }

  /**
   * Reads the account through the session's own JDBC metadata; the asserts expect the name in
   * upper case.
   */
  private static String user(Session s) throws Exception {
    return ((AQjmsSession) s).getDBConnection().getMetaData().getUserName();
  }

  @Test
  public void connectionsOnAJdbcConnectionOrAPool() throws Exception {
    java.sql.Connection jdbc = DriverManager.getConnection(URL, "scott", "tiger");
    OracleOCIConnectionPool pool = new OracleOCIConnectionPool(URL, "adams", "x");
    QueueConnection[] qcs = {AQjmsQueueConnectionFactory.createQueueConnection(jdbc),
        AQjmsQueueConnectionFactory.createQueueConnection(jdbc, true), AQjmsQueueConnectionFactory.createQueueConnection(pool),
        AQjmsQueueConnectionFactory.createQueueConnection(pool, true)};
    TopicConnection[] tcs = {AQjmsTopicConnectionFactory.createTopicConnection(jdbc),
        AQjmsTopicConnectionFactory.createTopicConnection(jdbc, true), AQjmsTopicConnectionFactory.createTopicConnection(pool),
        AQjmsTopicConnectionFactory.createTopicConnection(pool, true)};
    // Indexes 0 and 2 use the plain factories, and 1 and 3 the compliant ones (second argument
    // true). Indexes 0 and 1 sit on the JDBC connection; 2 and 3 sit on the pool opened as the
    // second account.
    for (int i = 0; i < 4; i++) {
      Session qs = qcs[i].createQueueSession(false, Session.AUTO_ACKNOWLEDGE);
      Session ts = tcs[i].createTopicSession(false, Session.AUTO_ACKNOWLEDGE);
      assertEquals(i < 2 ? "SCOTT" : "ADAMS", user(qs));
      // Queue and topic sessions made from the same source must report the same account.
      assertEquals(user(qs), user(ts));
      int priority = i % 2 == 0 ? 1 : 4;   // a compliant connection's producers default to JMS priority 4
      assertEquals(priority, qs.createProducer(null).getPriority());
      assertEquals(priority, ts.createProducer(null).getPriority());
      qcs[i].close();
      tcs[i].close();
    }
    assertFalse(jdbc.isClosed());   // the caller's connection stays the caller's
    jdbc.close();
  }

  @Test
  public void directoryEntriesGiveFactoriesThatConnect() throws Exception {
    // Two entry shapes: one carries the full JDBC URL with credentials, the other only host, port,
    // SID and driver, with no user name.
    DirContext byUrl = directory("jdbc_connect_string=" + URL, "username=scott", "password=tiger");
    DirContext byHost = directory("host=localhost", "port=1521", "sid=FACTORIES", "driver=THIN");
    // Each pass repeats the lookups with either the plain or the XA class names. The returned
    // topic factory must be of exactly the class named.
    for (String xa : new String[] {"", "XA"}) {
      QueueConnectionFactory qf = (QueueConnectionFactory) lookup("oracle.jms.AQjms" + xa + "QueueConnectionFactory", byUrl);
      TopicConnectionFactory tf = (TopicConnectionFactory) lookup("oracle.jms.AQjms" + xa + "TopicConnectionFactory", byHost);
      AQjmsConnectionFactory cf = (AQjmsConnectionFactory) lookup("oracle.jms.AQjms" + xa + "ConnectionFactory", byUrl);
      assertEquals("oracle.jms.AQjms" + xa + "TopicConnectionFactory", tf.getClass().getName());
      assertEquals("SCOTT", user(qf.createQueueConnection().createQueueSession(false, 1)));
      assertEquals("ADAMS", user(qf.createQueueConnection("adams", "x").createQueueSession(false, 1)));
      assertEquals("SCOTT", user(tf.createTopicConnection("scott", "tiger").createTopicSession(false, 1)));
      assertEquals("SCOTT", user(cf.createConnection().createSession(false, 1)));
      assertEquals("ADAMS", user(cf.createConnection("adams", "x").createSession(false, 1)));
      // A user given with a null password still connects as that user, for both the queue and the
      // generic factory.
      assertEquals("ADAMS", user(qf.createQueueConnection("adams", null).createQueueSession(false, 1)));
      assertEquals("ADAMS", user(cf.createConnection("adams", null).createSession(false, 1)));
      fails(1017, () -> tf.createTopicConnection());   // JMS-232: the entry names no user
    }
    // A driver value the factory does not accept makes the lookup fail with 135.
    fails(135, () -> lookup("oracle.jms.AQjmsQueueConnectionFactory", directory("host=localhost", "sid=X", "driver=jdbc-odbc")));
    // A Reference naming a class that is not a connection factory gives null rather than an error.
    assertNull(lookup("oracle.jms.AQjmsSession", byUrl));
  }

  @Test
  public void metaDataClientIdAndTheConnectionLife() throws Exception {
    QueueConnection c = AQjmsQueueConnectionFactory.createQueueConnection(DriverManager.getConnection(URL, "scott", "tiger"));
    // The client ID may be set once; a second attempt fails with 240.
    c.setClientID("client-1");
    assertEquals("client-1", c.getClientID());
    ConnectionMetaData md = c.getMetaData();
    assertEquals("1.1 1 1", md.getJMSVersion() + " " + md.getJMSMajorVersion() + " " + md.getJMSMinorVersion());
    assertEquals("Oracle 10.1.0.1.0 10 1", md.getJMSProviderName() + " " + md.getProviderVersion() + " "
        + md.getProviderMajorVersion() + " " + md.getProviderMinorVersion());
    // Uses `containsAll`, so other JMSX names may be listed as well.
    assertTrue(Collections.list(md.getJMSXPropertyNames()).containsAll(java.util.List.of("JMSXDeliveryCount", "JMSXGroupID")));
    fails(240, () -> c.setClientID("client-2"));

    c.close();
    // After close, making a session fails with 114.
    fails(114, () -> c.createQueueSession(false, 1));
  }
}
