/*
 * Exercises the oracle.AQ classes against a database reached through the JDBC driver, with a new
 * database name for each test so no queue table carries over. Tests build queues through the queue
 * helper, enqueue through send, which commits at once, and dequeue with options made by wait.
 * Three payload classes map the same SCOTT.PERSON object type through SQLData, ORAData and
 * CustomDatum, so the object tests can check that each mapping reaches the same stored object. The
 * last test drives the queue table factory with a stub directory instead of a directory server.
 */
package oracle.AQ;

import static org.junit.Assert.*;

import java.lang.reflect.Proxy;
import java.sql.*;
import java.util.Arrays;
import java.util.Vector;
import javax.naming.CompositeName;
import javax.naming.Reference;
import javax.naming.directory.*;
import oracle.sql.*;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/** The oracle.AQ API on its own: object payloads, dequeue modes, subscribers, listen, the directory factory. */
public class AQApiTest {
  /**
   * Static so the count survives across test instances; each test's URL gets a new suffix (AQAPI1,
   * AQAPI2, ...) and so starts on an empty schema.
   */
  private static int databases;
  private Connection db;
  private AQOracleSession sess;

  /** SCOTT.PERSON(name, age) as SQLData. */
  public static class Person implements SQLData {
    String name;
    public String getSQLTypeName() { return "SCOTT.PERSON"; }
    /**
     * Both attributes must be read in order to keep the stream aligned; the age is read and
     * dropped. writeSQL always writes an age of 1.
     */
    public void readSQL(SQLInput in, String type) throws SQLException { name = in.readString(); in.readInt(); }
    public void writeSQL(SQLOutput out) throws SQLException { out.writeString(name); out.writeInt(1); }
  }

  /** SCOTT.PERSON as ORAData. */
  public static class OraPerson implements ORAData, ORADataFactory {
    String name;
    public Datum toDatum(Connection c) throws SQLException {
      // The struct is built from the type descriptor looked up on the connection; the age is fixed
      // at 2 and dropped again by create.
      return new STRUCT(StructDescriptor.createDescriptor("SCOTT.PERSON", c), c, new Object[] {name, 2});
    }
    public ORAData create(Datum d, int type) throws SQLException {
      OraPerson p = new OraPerson();
      // Only the first attribute, the name, is kept in the new object.
      p.name = (String) ((STRUCT) d).getAttributes()[0];
      return p;
    }
  }

  /** SCOTT.PERSON as CustomDatum. */
  public static class CdPerson implements CustomDatum, CustomDatumFactory {
    /**
     * CdPerson does all its conversion through this OraPerson, so both mappings produce identical
     * structs.
     */
    final OraPerson p = new OraPerson();
    public Datum toDatum(oracle.jdbc.OracleConnection c) throws SQLException { return p.toDatum(c); }
    public CustomDatum create(Datum d, int type) throws SQLException {
      CdPerson c = new CdPerson();
      // The held OraPerson serves as factory, and only its name is copied into the new CdPerson.
      c.p.name = ((OraPerson) p.create(d, type)).name;
      return c;
    }
  }

  @Before
  public void open() throws Exception {
    db = DriverManager.getConnection("jdbc:oracle:thin:@localhost:1521:AQAPI" + (++databases), "scott", "tiger");
    // With autocommit off, enqueues and dequeues stay in one transaction until the test commits or
    // rolls back.
    db.setAutoCommit(false);
    sess = new AQOracleSession(db);
  }

  @After
  public void close() throws Exception {
    db.close();
  }

  /**
   * Creates queue table name_qt with the given payload type, creates queue name on it and starts
   * it; multi sets whether the table allows several consumers, which subscribers and recipient
   * lists need.
   */
  private AQQueue queue(String name, String payload, boolean multi) throws AQException {
    AQQueueTableProperty p = new AQQueueTableProperty(payload);
    p.setMultiConsumer(multi);
    sess.createQueueTable("scott", name + "_qt", p);
    sess.createQueue(sess.getQueueTable("scott", name + "_qt"), name, new AQQueueProperty());
    AQQueue q = sess.getQueue("scott", name);
    q.start();
    return q;
  }

  /**
   * secs goes straight to setWaitTime; the tests here pass 0 or a few seconds.
   */
  private static AQDequeueOption wait(int secs) {
    AQDequeueOption o = new AQDequeueOption();
    o.setWaitTime(secs);
    return o;
  }

  /**
   * A byte array becomes a RAW payload and anything else an object payload; prop may be null. The
   * commit makes the message visible to later dequeues.
   */
  private byte[] send(AQQueue q, Object payload, AQMessageProperty prop) throws Exception {
    AQMessage m = q.createMessage();
    if (prop != null) m.setMessageProperty(prop);
    if (payload instanceof byte[]) m.getRawPayload().setStream((byte[]) payload, ((byte[]) payload).length);
    else m.getObjectPayload().setPayloadData(payload);
    byte[] id = q.enqueue(new AQEnqueueOption(), m);
    db.commit();
    return id;
  }

  @Test
  public void objectPayloadsOfAUserTypeComeBackWithTheirProperties() throws Exception {
    AQQueue q = queue("people", "SCOTT.PERSON", false);
    Person sql = new Person();
    OraPerson ora = new OraPerson();
    CdPerson cd = new CdPerson();
    sql.name = "sql";
    ora.name = "ora";
    cd.p.name = "cd";
    AQMessageProperty prop = new AQMessageProperty();
    prop.setPriority(4);
    prop.setCorrelation("c1");
    prop.setExpiration(100);
    prop.setExceptionQueue("scott.AQ$_PEOPLE_QT_E");
    byte[] id = send(q, sql, prop);
    send(q, ora, null);
    send(q, cd, null);

    // The test expects the three messages back in the order sent, each read through the same
    // mapping it was sent with: first by class, then by the two factory types.
    AQMessage got = q.dequeue(wait(0), Person.class);
    assertArrayEquals(id, got.getMessageId());
    assertEquals("sql", ((Person) got.getObjectPayload().getPayloadData()).name);
    AQMessageProperty p = got.getMessageProperty();
    assertEquals(4, p.getPriority());
    assertEquals("c1", p.getCorrelation());
    assertEquals(100, p.getExpiration());
    assertEquals("scott.AQ$_PEOPLE_QT_E", p.getExceptionQueue());
    // A first dequeue reports no earlier attempts.
    assertEquals(0, p.getAttempts());
    // The casts pick the dequeue overload taking an ORADataFactory or a CustomDatumFactory.
    assertEquals("ora", ((OraPerson) q.dequeue(wait(0), (ORADataFactory) new OraPerson()).getObjectPayload().getPayloadData()).name);
    assertEquals("cd", ((CdPerson) q.dequeue(wait(0), (CustomDatumFactory) cd).getObjectPayload().getPayloadData()).p.name);
  }

  @Test
  public void enqueueLeavesTheCallersTypeMapAlone() throws Exception {
    AQQueue q = queue("pq", "SCOTT.PERSON", false);
    // The caller maps SCOTT.PERSON in the connection's own type map before enqueue; getObject
    // below returns a Person only while that entry is still there after send.
    db.getTypeMap().put("SCOTT.PERSON", Person.class);
    // Reads the stored payload straight from the queue table by the message id send returned.
    PreparedStatement s = db.prepareStatement("select user_data from scott.pq_qt where msgid = ?");
    s.setBytes(1, send(q, new Person(), null));
    ResultSet r = s.executeQuery();
    r.next();
    assertTrue(r.getObject(1) instanceof Person);
  }

  @Test
  public void queueCreatedByItsTableKnowsThatTable() throws Exception {
    AQQueueTableProperty p = new AQQueueTableProperty("RAW");
    p.setMultiConsumer(true);
    // The queue is created from the queue table object rather than the session, and must still
    // report its table name and the table's multi-consumer setting.
    AQOracleQueue q = (AQOracleQueue) sess.createQueueTable("scott", "x_qt", p).createQueue("xq", new AQQueueProperty());
    assertEquals("x_qt", q.getQueueTableName());
    assertTrue(q.isMultiConsumer());
  }

  @Test
  public void delayedMessageIsBrowsedWithItsRecipientsThenRemoved() throws Exception {
    AQQueue q = queue("mq", "RAW", true);
    AQMessageProperty prop = new AQMessageProperty();
    // The message stays invisible for 1 s, so the no-wait dequeue for consumer C below must fail.
    prop.setDelay(1);
    // Addresses the message to C and D directly, with no subscribers on the queue.
    prop.setRecipientList(new Vector<>(Arrays.asList(new AQAgent("C", null, 0), new AQAgent("D", null, 0))));
    byte[] id = send(q, new byte[] {9, 8}, prop);
    AQDequeueOption o = wait(0);
    o.setConsumerName("C");
    try {
      q.dequeue(o);
      fail("a delayed message was dequeued at once");
    } catch (AQException e) {
      // The test expects error 25228 when C finds nothing yet.
      assertEquals(25228, e.getErrorCode());
    }
    // A 3 s wait outlasts the 1 s delay; browse mode reads the message and leaves it in place for
    // the removal below.
    o.setWaitTime(3);
    o.setDequeueMode(AQDequeueOption.DEQUEUE_BROWSE);
    AQMessage seen = q.propDequeue(o);
    assertArrayEquals(new byte[] {9, 8}, seen.getRawPayload().getBytes());
    assertEquals(1, seen.getMessageProperty().getDelay());
    Vector<?> r = seen.getMessageProperty().getRecipientList();
    // The recipient list comes back in the order given, so D is second.
    assertEquals("D", ((AQAgent) r.get(1)).getName());

    o.setDequeueMode(AQDequeueOption.DEQUEUE_REMOVE);
    // First-message navigation starts again from the head, since the browse has moved the dequeue
    // position.
    o.setNavigationMode(AQDequeueOption.NAVIGATION_FIRST_MESSAGE);
    assertArrayEquals(id, q.dequeue(o).getMessageId());
    db.commit();
    AQAgent[] agents = {new AQAgent("C", "scott.mq", 0), new AQAgent("D", "scott.mq", 0)};
    // Once C's removal is committed, listen over both agents with a 1 s wait must name D, the only
    // agent with a message left.
    assertEquals("D", sess.listen(agents, 1).getName());
  }

  @Test
  public void subscribersAreAddedAlteredAndRemoved() throws Exception {
    AQQueue q = queue("subq", "RAW", true);
    AQAgent a = new AQAgent("A", null, 0), b = new AQAgent("B", null, 0);
    // A's rule is replaced by the alter below; B gets no rule.
    q.addSubscriber(a, "priority > 2");
    q.addSubscriber(b, null);
    q.alterSubscriber(a, "priority > 5");
    AQAgent[] subs = q.getSubscribers();
    // The subscribers are expected in the order they were added.
    assertEquals("A", subs[0].getName());
    assertEquals("B", subs[1].getName());
    q.removeSubscriber(b);
    assertEquals(1, q.getSubscribers().length);
    try {
      // Altering a subscriber that was removed must fail with error 24035.
      q.alterSubscriber(b, null);
      fail();
    } catch (AQException e) {
      assertEquals(24035, e.getErrorCode());
    }
  }

  @Test
  public void wrongPayloadsFactoriesAndListsAreRefused() throws Exception {
    AQQueue raw = queue("rq", "RAW", false), obj = queue("oq", "SCOTT.PERSON", false);
    AQMessage m = obj.createMessage();
    m.getObjectPayload().setPayloadData(new Person());
    // Each failing call stores its error code at its own index; a call that does not fail leaves 0
    // there, which the comparison at the end catches.
    int[] codes = new int[4];
    // An object message enqueued on a RAW queue.
    try { raw.enqueue(new AQEnqueueOption(), m); } catch (AQException e) { codes[0] = e.getErrorCode(); }
    // A CustomDatum factory used on a RAW queue.
    try { raw.dequeue(wait(0), (CustomDatumFactory) new CdPerson()); } catch (AQException e) { codes[1] = e.getErrorCode(); }
    // A dequeue on an object queue with neither a class nor a factory.
    try { obj.dequeue(wait(0)); } catch (AQException e) { codes[2] = e.getErrorCode(); }
    // listen with an empty agent list.
    try { sess.listen(new AQAgent[0], 1); } catch (AQException e) { codes[3] = e.getErrorCode(); }
    assertArrayEquals(new int[] {171, 177, 174, 145}, codes);
  }

  @Test
  public void unknownTransformationOnDequeueGivesTheDatabasesError() throws Exception {
    AQQueue q = queue("tq", "SCOTT.PERSON", false);
    send(q, new Person(), null);
    AQDequeueOption o = wait(0);
    // NOPE names no transformation in the database, and the database's error number must reach the
    // caller unchanged.
    o.setTransformation("NOPE");
    try {
      q.dequeue(o, Person.class);
      fail();
    } catch (AQException e) {
      assertEquals(24185, e.getErrorCode());
    }
  }

  @Test
  public void directoryEntryBuildsAQueueTable() throws Exception {
    // Builds the directory entry the factory reads: owner, name and one multi-valued generic
    // attribute of key=value pairs; true makes attribute IDs case-insensitive.
    BasicAttributes attrs = new BasicAttributes(true);
    attrs.put("orclDBAQObjOwner", "SCOTT");
    attrs.put("orclDBAQObjName", "DIRQT");
    BasicAttribute generic = new BasicAttribute("orclDBAQGeneric");
    for (String v : new String[] {"payloadtype=RAW", "multiconsumers=true", "messagegrouping=transactional", "secondinstance=3"})
      generic.add(v);
    attrs.put(generic);
    SearchResult entry = new SearchResult("cn=DIRQT", null, attrs);
    // The proxy answers every DirContext call with an enumeration holding the one SearchResult, so
    // whatever the factory searches for, it gets this entry.
    DirContext dir = (DirContext) Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[] {DirContext.class},
        (self, method, args) -> new BasicAttribute("result", entry).getAll());   // search(): the one entry
    // Any queue table's reference serves here, since the table built below takes its owner, name
    // and properties from the directory entry, not from any_qt.
    Reference ref = ((AQOracleQueueTable) sess.createQueueTable("scott", "any_qt", new AQQueueTableProperty("RAW"))).getReference();

    AQOracleQueueTable t = (AQOracleQueueTable) new AQOracleQueueTableFactory().getObjectInstance(ref, new CompositeName("cn=DIRQT"), dir, null);
    assertEquals("SCOTT.DIRQT", t.getOwner() + "." + t.getName());
    assertTrue(t.isMulticonsumerEnabled());
    // The generic values come back as queue table properties: RAW payload, transactional grouping
    // and secondary instance 3.
    AQQueueTableProperty p = t.getProperty(true);
    assertEquals("RAW", p.getPayloadType());
    assertEquals(AQQueueTableProperty.TRANSACTIONAL, p.getMessageGrouping());
    assertEquals(3, p.getSecondaryInstance());
    // A reference to some other class gives null rather than an error.
    assertNull(new AQOracleQueueTableFactory().getObjectInstance(new Reference("some.OtherClass"), null, dir, null));
  }
}
