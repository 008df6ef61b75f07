// Stand-in for the database: one in-memory database (named by the connect string's sid) holding
// queue tables, queues, subscribers, messages, AQ agents, privileges and propagation schedules,
// with the queueing behaviour of the dbms_aqadm / dbms_aqin / dbms_aqjms packages.
package oracle.jdbc.driver;

import java.security.SecureRandom;
import java.sql.Connection;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.regex.Pattern;
import oracle.sql.ARRAY;
import oracle.sql.BLOB;
import oracle.sql.CLOB;
import oracle.sql.STRUCT;
import oracle.sql.StructDescriptor;

final class Store {
  private static final Map<String, Store> DATABASES = new LinkedHashMap<>();

  /** The database named sid, created empty on first use. */
  static Store get(String sid) {
    synchronized (DATABASES) {
      return DATABASES.computeIfAbsent(sid.toUpperCase(Locale.ROOT), Store::new);
    }
  }

  /** The database a server-side connection reaches: the one opened first. */
  static Store first() {
    synchronized (DATABASES) {
      return DATABASES.isEmpty() ? get("DEFAULT") : DATABASES.values().iterator().next();
    }
  }

  static final class QTable {
    String owner, name, payload, sort, comment, compatible;
    boolean multi, grouping, secure;
    int primary, secondary;
  }

  static final class Queue {
    String owner, name, comment;
    QTable table;
    int type;                 // 0 normal, 1 exception queue
    Integer maxRetries;
    double retryDelay, retention;
    boolean enq, deq;         // enabled by start_queue
    final Map<String, Sub> subs = new LinkedHashMap<>();
    final List<Msg> msgs = new ArrayList<>();

    String key() { return owner + "." + name; }
  }

  static final class Sub {
    String name, address, rule, trans;
    int protocol;
  }

  /** One message, or one recipient's copy of it on a multi-consumer queue (copies share the payload). */
  static final class Msg implements Cloneable {
    byte[] msgid, origMsgid;
    Queue queue;
    String consumer, corrid, excq, senderName, senderAddr, group;
    int priority, delay, attempts, state, senderProtocol;
    long expiration, enqTime, readyAt, expireAt;
    double order;               // enqueue order, moved by a sequence deviation
    Object payload;             // STRUCT, or byte[] on a RAW queue
    Object signature;           // the SYS.AQ$_SIG_PROP STRUCT bound at enqueue, or null
    Object[][] recipients;      // the explicit recipient list {name, address, protocol}
    DbConnection enqBy;         // enqueued by this session, not yet committed: seen by no dequeue
    DbConnection lockedBy;      // locked (or, with removing, dequeued) by this session's transaction
    boolean removing;

    Msg copy() {
      try {
        return (Msg) clone();
      } catch (CloneNotSupportedException e) {
        throw new AssertionError(e);
      }
    }
  }

  final String sid;
  final Map<String, QTable> tables = new LinkedHashMap<>();
  final Map<String, Queue> queues = new LinkedHashMap<>();
  private final Map<String, Set<String>> agents = new HashMap<>();     // AQ agent -> users given db access
  private final Map<String, Set<String>> privileges = new HashMap<>(); // grantee -> "ENQUEUE_ANY", "DEQUEUE OWNER.Q", ...
  /**
   * Schedules are only recorded and toggled: no message is ever propagated, unlike the database.
   */
  private final Map<String, Object[]> schedules = new HashMap<>();     // "OWNER.Q|DEST" -> {duration, next, latency, start, enabled}
  private final SecureRandom random = new SecureRandom();
  private double order;

  private Store(String sid) { this.sid = sid; }

  static SQLException ora(int code, String text) {
    return new SQLException(String.format("ORA-%05d: %s", code, text), code == 1013 ? "72000" : "99999", code);
  }

  /** OWNER.NAME in upper case; an unqualified name is in the schema given. */
  static String qualify(String name, String schema) {
    String n = name.replace("\"", "").trim().toUpperCase(Locale.ROOT);
    return n.indexOf('.') < 0 ? schema.toUpperCase(Locale.ROOT) + "." + n : n;
  }

  private static String up(String s) { return s == null ? null : s.toUpperCase(Locale.ROOT); }

  // ---------------------------------------------------------------- privileges

  private Set<String> granted(String user) { return privileges.computeIfAbsent(user, k -> new HashSet<>()); }

  /** priv: ENQUEUE, DEQUEUE or MANAGE, on a queue (qkey) or on anything in schema owner. */
  private void check(DbConnection c, String owner, String priv, String qkey) throws SQLException {
    if (c.user.equals(owner) || c.user.equals("SYS")) return;
    for (String u : new String[] {c.user, "PUBLIC"}) {
      Set<String> p = granted(u);
      if (p.contains(priv + "_ANY") || qkey != null && p.contains(priv + " " + qkey)) return;
    }
    throw ora(1031, "insufficient privileges");
  }

  /** On a secure queue an agent acts only for the database users enable_db_access gave it. */
  private void checkAgent(DbConnection c, Queue q, String agent) throws SQLException {
    if (!q.table.secure || c.user.equals("SYS")) return;
    Set<String> users = agents.get(up(agent));
    if (users == null || !users.contains(c.user)) throw ora(1031, "insufficient privileges");
  }

  synchronized void grantQueue(DbConnection c, String priv, String qname, String grantee, boolean option, boolean revoke)
      throws SQLException {
    Queue q = queue(c, qname);
    String p = up(priv);
    List<String> ps = p.equals("ALL") ? List.of("ENQUEUE", "DEQUEUE") : List.of(p);
    for (String one : ps)   // a grantee given the privilege with the grant option may grant it on
      if (!granted(c.user).contains("GRANT " + one + " " + q.key())) check(c, q.owner, "MANAGE", null);
    if (!p.equals("ALL") && !p.equals("ENQUEUE") && !p.equals("DEQUEUE")) throw ora(990, "missing or invalid privilege");
    for (String one : ps)
      for (String k : option || revoke ? List.of(one + " " + q.key(), "GRANT " + one + " " + q.key()) : List.of(one + " " + q.key()))
        if (revoke) granted(up(grantee)).remove(k);
        else granted(up(grantee)).add(k);
  }

  synchronized void grantSystem(DbConnection c, String priv, String grantee, boolean admin, boolean revoke) throws SQLException {
    String p = up(priv);
    if (!p.equals("ENQUEUE_ANY") && !p.equals("DEQUEUE_ANY") && !p.equals("MANAGE_ANY")) throw ora(990, "missing or invalid privilege");
    if (!c.user.equals("SYS") && !granted(c.user).contains("ADMIN " + p)) throw ora(1031, "insufficient privileges");
    Set<String> g = granted(up(grantee));
    if (revoke) {
      g.remove(p);
      g.remove("ADMIN " + p);
    } else {
      g.add(p);
      if (admin) g.add("ADMIN " + p);
    }
  }

  // ---------------------------------------------------------------- queue tables and queues

  synchronized void createQueueTable(DbConnection c, String name, String payload, String sort, boolean multi, int grouping,
      String comment, int primary, int secondary, String compatible, boolean secure) throws SQLException {
    String key = qualify(name, c.user);
    QTable t = new QTable();
    t.owner = key.substring(0, key.indexOf('.'));
    t.name = key.substring(key.indexOf('.') + 1);
    check(c, t.owner, "MANAGE", null);
    if (tables.containsKey(key)) throw ora(24001, "cannot create QUEUE_TABLE, " + key + " already exists");
    if (payload == null) throw ora(24000, "invalid value NULL, QUEUE_PAYLOAD_TYPE should be non-NULL");
    t.payload = payload.equalsIgnoreCase("RAW") ? "RAW" : qualify(payload, t.owner);
    t.sort = sort == null ? "ENQ_TIME" : sort.replaceAll("\\s", "").toUpperCase(Locale.ROOT);
    for (String k : t.sort.split(","))
      if (!k.equals("PRIORITY") && !k.equals("ENQ_TIME")) throw ora(24000, "invalid value " + sort + ", SORT_LIST should be non-NULL");
    t.multi = multi;
    t.grouping = grouping == 1;
    t.comment = comment;
    t.primary = primary;
    t.secondary = secondary;
    t.compatible = compatible == null ? "8.1" : compatible;
    t.secure = secure;
    tables.put(key, t);
    addQueue(t, "AQ$_" + t.name + "_E", 1, null, 0, 0, "exception queue");
  }

  private Queue addQueue(QTable t, String name, int type, Integer maxRetries, double retryDelay, double retention, String comment) {
    Queue q = new Queue();
    q.owner = t.owner;
    q.name = name;
    q.table = t;
    q.type = type;
    q.maxRetries = maxRetries;
    q.retryDelay = retryDelay;
    q.retention = retention;
    q.comment = comment;
    queues.put(q.key(), q);
    return q;
  }

  QTable table(DbConnection c, String name) throws SQLException {
    QTable t = tables.get(qualify(name, c.user));
    if (t == null) throw ora(24002, "QUEUE_TABLE " + qualify(name, c.user) + " does not exist");
    return t;
  }

  Queue queue(DbConnection c, String name) throws SQLException {
    if (name == null) throw ora(24010, "QUEUE NULL does not exist");
    Queue q = queues.get(qualify(name, c.user));
    if (q == null) throw ora(24010, "QUEUE " + qualify(name, c.user) + " does not exist");
    return q;
  }

  synchronized void alterQueueTable(DbConnection c, String name, String comment, int primary, int secondary) throws SQLException {
    QTable t = table(c, name);
    check(c, t.owner, "MANAGE", null);
    if (comment != null) t.comment = comment;
    if (primary != 0) t.primary = primary;
    if (secondary != 0) t.secondary = secondary;
  }

  synchronized void dropQueueTable(DbConnection c, String name, boolean force) throws SQLException {
    QTable t = table(c, name);
    check(c, t.owner, "MANAGE", null);
    String exq = t.owner + ".AQ$_" + t.name + "_E";
    for (Queue q : queues.values())
      if (q.table == t && !force && !q.key().equals(exq))
        throw ora(24012, "cannot drop QUEUE_TABLE, some queues in " + t.owner + "." + t.name + " have not been dropped");
    queues.values().removeIf(q -> q.table == t);
    tables.remove(t.owner + "." + t.name);
    notifyAll();
  }

  synchronized void createQueue(DbConnection c, String name, String table, int type, Integer maxRetries, double retryDelay,
      double retention, String comment) throws SQLException {
    QTable t = table(c, table);
    check(c, t.owner, "MANAGE", null);
    String key = qualify(name, t.owner);
    if (queues.containsKey(key)) throw ora(24006, "cannot create QUEUE, " + key + " already exists");
    addQueue(t, key.substring(key.indexOf('.') + 1), type, maxRetries, retryDelay, retention, comment);
  }

  synchronized void alterQueue(DbConnection c, String name, Integer maxRetries, Double retryDelay, Double retention,
      String comment) throws SQLException {
    Queue q = queue(c, name);
    check(c, q.owner, "MANAGE", null);
    if (maxRetries != null) q.maxRetries = maxRetries;
    if (retryDelay != null) q.retryDelay = retryDelay;
    if (retention != null) q.retention = retention;
    if (comment != null) q.comment = comment;
  }

  synchronized void dropQueue(DbConnection c, String name) throws SQLException {
    Queue q = queue(c, name);
    check(c, q.owner, "MANAGE", null);
    // The queue is dropped even while started, whereas dbms_aqadm.drop_queue refuses a queue that
    // has not been stopped.
    queues.remove(q.key());
    notifyAll();
  }

  /** start: true enables what it names; stop: true disables it; false leaves a side as it is. */
  synchronized void startStop(DbConnection c, String name, boolean enqueue, boolean dequeue, boolean start) throws SQLException {
    Queue q = queue(c, name);
    check(c, q.owner, "MANAGE", null);
    if (enqueue && (q.type == 0 || !start)) q.enq = start;
    if (dequeue) q.deq = start;
    notifyAll();
  }

  // ---------------------------------------------------------------- subscribers

  /** op: add, alter or remove; agent = {name, address, protocol}. */
  synchronized void subscriber(DbConnection c, String qname, Object[] agent, String rule, String trans, String op)
      throws SQLException {
    Queue q = queue(c, qname);
    check(c, q.owner, "DEQUEUE", q.key());
    if (!q.table.multi) throw ora(24039, "QUEUE " + q.key() + " not created for multiple consumers");
    checkAgent(c, q, (String) agent[0]);
    if (rule != null) Condition.parse(rule);
    String key = up(agent[0] + "|" + (agent[1] == null ? "" : agent[1]));
    Sub s = q.subs.get(key);
    if (op.equals("add") && s != null)
      throw ora(24034, "application " + key + " is already a subscriber for queue " + q.key());
    if (!op.equals("add") && s == null) throw ora(24035, "AQ agent " + key + " is not a subscriber for queue " + q.key());
    if (op.equals("remove")) {
      q.subs.remove(key);
      q.msgs.removeIf(m -> m.lockedBy == null && m.consumer != null && m.consumer.equalsIgnoreCase((String) agent[0]));
      return;
    }
    if (s == null) {
      s = new Sub();
      s.name = up((String) agent[0]);
      s.address = (String) agent[1];
      s.protocol = (Integer) agent[2];
      q.subs.put(key, s);
    }
    s.rule = rule;
    s.trans = trans;
  }

  synchronized Sub findSubscriber(DbConnection c, String qname, Object[] agent) throws SQLException {
    return queue(c, qname).subs.get(up(agent[0] + "|" + (agent[1] == null ? "" : agent[1])));
  }

  synchronized List<Sub> subscribers(DbConnection c, String qname) throws SQLException {
    return new ArrayList<>(queue(c, qname).subs.values());
  }

  // ---------------------------------------------------------------- agents and propagation

  /** op: create, alter, drop, enable (db access), disable. */
  synchronized void agent(String op, String name, String user) throws SQLException {
    String n = up(name);
    if (op.equals("create")) {
      if (agents.containsKey(n)) throw ora(24089, "AQ agent " + n + " already exists");
      agents.put(n, new HashSet<>());
      return;
    }
    Set<String> users = agents.get(n);
    if (users == null) throw ora(24088, "AQ agent " + n + " does not exist");
    if (op.equals("drop")) agents.remove(n);
    else if (op.equals("enable")) users.add(up(user));
    else if (op.equals("disable")) users.remove(up(user));
  }

  /** op: schedule, unschedule, alter, enable, disable. */
  synchronized void schedule(DbConnection c, String op, String qname, String dest, Object[] values) throws SQLException {
    Queue q = queue(c, qname);
    check(c, q.owner, "MANAGE", null);
    String key = q.key() + "|" + (dest == null ? "" : up(dest));
    Object[] s = schedules.get(key);
    if (op.equals("schedule")) {
      if (s != null) throw ora(24041, "propagation schedule exists for QUEUE " + q.key() + " and DESTINATION " + dest);
      schedules.put(key, new Object[] {values[0], values[1], values[2], values[3], true});
      return;
    }
    if (s == null) throw ora(24042, "no propagation schedule exists for QUEUE " + q.key() + " and DESTINATION " + dest);
    if (op.equals("unschedule")) schedules.remove(key);
    else if (op.equals("alter")) System.arraycopy(values, 0, s, 0, 3);
    else s[4] = op.equals("enable");
  }

  // ---------------------------------------------------------------- enqueue

  /**
   * Stores m (its properties and payload set by the caller) on queue qname: one copy per recipient
   * on a multi-consumer queue. Returns the new message id.
   */
  synchronized byte[] enqueue(DbConnection c, String qname, Msg m, int visibility, byte[] relative, Integer deviation)
      throws SQLException {
    Queue q = queue(c, qname);
    check(c, q.owner, "ENQUEUE", q.key());
    if (!q.enq) throw ora(25207, "enqueue failed, queue " + q.key() + " is disabled from enqueueing");
    boolean raw = q.table.payload.equals("RAW");
    if (raw != m.payload instanceof byte[] || !raw && !q.table.payload.equals("SYS.ANYDATA")
        && !(m.payload instanceof STRUCT && qualify(((STRUCT) m.payload).getSQLTypeName(), q.owner).equals(q.table.payload)))
      throw ora(25215, "user_data type and queue type do not match");
    if (m.excq != null && !queues.containsKey(qualify(m.excq, q.owner)))
      throw ora(24000, "invalid value " + m.excq + ", EXCEPTION_QUEUE should be an existing queue");
    long now = System.currentTimeMillis();
    m.msgid = new byte[16];
    random.nextBytes(m.msgid);
    m.queue = q;
    m.enqTime = now;
    m.readyAt = now + m.delay * 1000L;
    m.expireAt = m.expiration < 0 ? Long.MAX_VALUE : m.readyAt + m.expiration * 1000L;
    m.order = position(q, relative, deviation);
    m.group = q.table.grouping ? c.id + ":" + c.tx : null;
    List<String> names = new ArrayList<>();
    if (q.table.multi && m.recipients != null && m.recipients.length > 0)
      for (Object[] r : m.recipients) names.add(up((String) r[0]));
    else if (q.table.multi)
      for (Sub s : q.subs.values())
        if (s.rule == null || matches(s.rule, m)) names.add(s.name);
    if (!q.table.multi) names.add(null);
    if (names.isEmpty()) throw ora(24033, "no recipients for message");
    for (String name : names) {
      Msg one = m.copy();
      one.consumer = name;
      q.msgs.add(one);
      if (visibility != 1) {
        one.enqBy = c;
        c.touched.add(one);
      }
    }
    notifyAll();
    return m.msgid;
  }

  /** Enqueue order: next in time, first (deviation 3, TOP) or just before the relative message (2, BEFORE). */
  private double position(Queue q, byte[] relative, Integer deviation) throws SQLException {
    double next = ++order;
    if (deviation == null || q.msgs.isEmpty() && deviation == 3) return next;
    double first = next, before = Double.NEGATIVE_INFINITY, rel = Double.NaN;
    for (Msg m : q.msgs) {
      first = Math.min(first, m.order);
      if (relative != null && Arrays.equals(relative, m.msgid)) rel = m.order;
    }
    if (deviation == 3) return first - 1;
    if (Double.isNaN(rel)) throw ora(24334, "relative message id not found in queue " + q.key());
    for (Msg m : q.msgs) if (m.order < rel) before = Math.max(before, m.order);
    return before == Double.NEGATIVE_INFINITY ? rel - 1 : (before + rel) / 2;
  }

  // ---------------------------------------------------------------- dequeue

  /**
   * Dequeues up to max messages for st's session; waits up to wait seconds (-1 forever) for the
   * first. Returns snapshots: the payload copied for the session (none in mode 4).
   */
  synchronized List<Msg> dequeue(DbStatement st, String qname, String consumer, byte[] msgid, String corr, String cond,
      int mode, int nav, int visibility, long wait, int max) throws SQLException {
    DbConnection c = st.conn;
    Queue q = queue(c, qname);
    check(c, q.owner, "DEQUEUE", q.key());
    if (!q.deq) throw ora(25226, "dequeue failed, queue " + q.key() + " is not enabled for dequeue");
    if (q.table.multi && q.type == 0 && consumer == null) throw ora(25231, "cannot dequeue because CONSUMER_NAME not specified");
    if (q.table.multi && consumer != null) checkAgent(c, q, consumer);
    if (cond != null) Condition.parse(cond);
    String cursor = q.key() + "|" + (consumer == null ? "" : up(consumer));
    if (nav == 1) c.cursors.remove(cursor);
    long end = wait < 0 ? Long.MAX_VALUE : System.currentTimeMillis() + wait * 1000;
    List<Msg> got = new ArrayList<>();
    while (got.size() < max) {
      if (!queues.containsKey(q.key())) throw ora(24010, "QUEUE " + q.key() + " does not exist");
      Msg last = c.cursors.get(cursor);
      Msg m = pick(c, q, consumer, msgid, corr, cond, mode, got.isEmpty() ? nav : 3, last);
      if (m != null && last != null && nav != 2 && q.table.grouping && !m.group.equals(last.group)) {
        if (!got.isEmpty()) break;
        throw ora(25235, "fetched all messages in current transaction from " + q.key());
      }
      if (m != null) {
        got.add(take(c, m, mode, visibility));
        c.cursors.put(cursor, m);
      } else if (!got.isEmpty()) {
        break;
      } else if (!pause(st, end)) {
        if (msgid != null) throw ora(25263, "no message in queue " + q.key() + " with message ID " + hex(msgid));
        throw ora(25228, "timeout or end-of-fetch during message dequeue from " + q.key());
      }
    }
    return got;
  }

  /** Waits a little for a change (false once end has passed); a cancel or a closed session ends the call. */
  private boolean pause(DbStatement st, long end) throws SQLException {
    long left = end - System.currentTimeMillis();
    if (left <= 0) return false;
    try {
      wait(Math.min(left, 100));
    } catch (InterruptedException e) {
      Thread.currentThread().interrupt();
      throw ora(1013, "user requested cancel of current operation");
    }
    if (st.cancelled) throw ora(1013, "user requested cancel of current operation");
    if (st.conn.closed) throw ora(3113, "end-of-file on communication channel");
    return true;
  }

  /** The first agent {name, queue, protocol} with a message it could dequeue; waits up to wait seconds (-1 forever). */
  synchronized Object[] listen(DbStatement st, List<Object[]> list, long wait) throws SQLException {
    long end = wait < 0 ? Long.MAX_VALUE : System.currentTimeMillis() + wait * 1000;
    do {
      for (Object[] a : list)
        if (pick(st.conn, queue(st.conn, (String) a[1]), (String) a[0], null, null, null, 3, 1, null) != null) return a;
    } while (pause(st, end));
    throw ora(25254, "time-out in LISTEN while waiting for a message");
  }

  /** The first message in the queue table's sort order that this dequeue may take, or null. */
  private Msg pick(DbConnection c, Queue q, String consumer, byte[] msgid, String corr, String cond, int mode, int nav,
      Msg last) throws SQLException {
    long now = System.currentTimeMillis();
    for (Msg m : new ArrayList<>(q.msgs))
      if (m.enqBy == null && m.lockedBy == null && q.type == 0 && now >= m.expireAt) toExceptionQueue(m);
    Msg best = null;
    for (Msg m : q.msgs) {
      if (q.table.multi && (consumer != null ? !consumer.equalsIgnoreCase(m.consumer) : q.type == 0)) continue;
      if (m.enqBy != null || m.lockedBy == c && m.removing) continue;
      if (mode != 1 && m.lockedBy != null && m.lockedBy != c || m.readyAt > now) continue;
      if (msgid != null && !Arrays.equals(msgid, m.msgid) || corr != null && !like(m.corrid, corr)) continue;
      boolean seen = last != null && (compare(q.table, m, last) <= 0 || nav == 2 && m.group != null && m.group.equals(last.group));
      if (seen && nav != 1 && msgid == null) continue;   // NEXT_MESSAGE / NEXT_TRANSACTION: after the last one returned
      if (cond != null && !matches(cond, m)) continue;
      if (best == null || compare(q.table, m, best) < 0) best = m;
    }
    return best;
  }

  private Msg take(DbConnection c, Msg m, int mode, int visibility) throws SQLException {
    boolean remove = mode != 1 && mode != 2;
    if (remove && visibility == 1) m.queue.msgs.remove(m);
    else if (mode != 1) {
      m.lockedBy = c;
      m.removing = remove;
      if (!c.touched.contains(m)) c.touched.add(m);
    }
    Msg out = m.copy();
    out.state = m.state == 3 ? 3 : 0;
    out.payload = mode == 4 ? null : copy(m.payload, c.proxy);
    return out;
  }

  /** Sort list order (PRIORITY, ENQ_TIME), then enqueue order. */
  private static int compare(QTable t, Msg a, Msg b) {
    for (String k : t.sort.split(",")) {
      int r = k.equals("PRIORITY") ? Integer.compare(a.priority, b.priority) : Double.compare(a.order, b.order);
      if (r != 0) return r;
    }
    return Double.compare(a.order, b.order);
  }

  /** Correlation match: % and _ are wildcards, as in a LIKE. */
  private static boolean like(String value, String pattern) {
    if (value == null) return false;
    StringBuilder re = new StringBuilder();
    for (char ch : pattern.toCharArray())
      re.append(ch == '%' ? ".*" : ch == '_' ? "." : Pattern.quote(String.valueOf(ch)));
    return value.matches(re.toString());
  }

  /**
   * Whether a dequeue condition or subscriber rule (SQL text made by AQjmsParser, or written by an
   * AQ API user) holds for m. The message's columns are m's fields, its user_data is m.payload.
   */
  static boolean matches(String conditionOrRule, Msg m) throws SQLException {
    return Condition.holds(conditionOrRule, m);
  }

  /** Moves m to its exception queue (the queue table's default one if none is named) as EXPIRED. */
  private void toExceptionQueue(Msg m) {
    Queue q = m.queue;
    q.msgs.remove(m);
    Queue e = m.excq == null ? null : queues.get(qualify(m.excq, q.owner));
    if (e == null) e = queues.get(q.owner + ".AQ$_" + q.table.name + "_E");
    if (e == null) return;
    m.queue = e;
    m.state = 3;
    m.expireAt = Long.MAX_VALUE;
    e.msgs.add(m);
  }

  // ---------------------------------------------------------------- transactions

  synchronized void commit(DbConnection c) {
    for (Msg m : c.touched) {
      if (m.enqBy == c) m.enqBy = null;
      if (m.lockedBy == c) {
        // A committed dequeue removes the message at once whatever the queue's retention, while
        // the database keeps it for the retention time.
        if (m.removing) m.queue.msgs.remove(m);
        m.lockedBy = null;
        m.removing = false;
      }
    }
    end(c);
  }

  /** Undoes c's enqueues; its dequeued messages come back with attempts + 1 (after retry_delay). */
  synchronized void rollback(DbConnection c) {
    long now = System.currentTimeMillis();
    for (Msg m : c.touched) {
      if (m.enqBy == c) {
        m.queue.msgs.remove(m);
        continue;
      }
      if (m.lockedBy != c) continue;
      m.lockedBy = null;
      if (m.removing) {
        m.attempts++;
        m.readyAt = Math.max(m.readyAt, now + (long) (m.queue.retryDelay * 1000));
        int max = m.queue.maxRetries == null ? 5 : m.queue.maxRetries;
        if (m.queue.type == 0 && m.attempts > max) toExceptionQueue(m);
      }
      m.removing = false;
    }
    end(c);
  }

  private void end(DbConnection c) {
    c.touched.clear();
    c.tx++;
    notifyAll();
  }

  // ---------------------------------------------------------------- payloads

  /** The stored payload (not a copy) of the visible message msgid of a queue table, or null. */
  synchronized Object userData(DbConnection c, String table, byte[] msgid) throws SQLException {
    QTable t = tables.get(qualify(table, c.user));
    if (t == null) throw ora(942, "table or view does not exist");
    for (Queue q : queues.values())
      if (q.table == t)
        for (Msg m : q.msgs)
          if (Arrays.equals(m.msgid, msgid) && (m.enqBy == null || m.enqBy == c)) return m.payload;
    return null;
  }

  /** A copy of a payload as a session receives it: LOBs and nested values copied. */
  static Object copy(Object v, Connection c) throws SQLException {
    if (v instanceof STRUCT) {
      Object[] a = ((STRUCT) v).getAttributes();
      for (int i = 0; i < a.length; i++) a[i] = copy(a[i], c);
      return new STRUCT(((STRUCT) v).getDescriptor(), c, a);
    }
    if (v instanceof ARRAY) {
      Object e = ((ARRAY) v).getArray();
      if (e instanceof Object[]) for (int i = 0; i < ((Object[]) e).length; i++) ((Object[]) e)[i] = copy(((Object[]) e)[i], c);
      return new ARRAY(((ARRAY) v).getDescriptor(), c, e);
    }
    if (v instanceof BLOB) return new BLOB(c, ((BLOB) v).getBytes(1, (int) ((BLOB) v).length()));
    if (v instanceof CLOB) return new CLOB(c, ((CLOB) v).getSubString(1, (int) ((CLOB) v).length()));
    if (v instanceof byte[]) return ((byte[]) v).clone();
    return v;
  }

  /** Attribute indexes {length, inline value, LOB, 1 if the LOB is a CLOB} of the JMS message types. */
  private static int[][] bodySlots(String type) {
    switch (type) {
      case "SYS.AQ$_JMS_TEXT_MESSAGE": return new int[][] {{1, 2, 3, 1}};
      case "SYS.AQ$_JMS_MESSAGE": return new int[][] {{3, 5, 7, 1}, {4, 6, 8, 0}};
      case "SYS.AQ$_JMS_BYTES_MESSAGE": case "SYS.AQ$_JMS_STREAM_MESSAGE":
      case "SYS.AQ$_JMS_MAP_MESSAGE": case "SYS.AQ$_JMS_OBJECT_MESSAGE": return new int[][] {{1, 2, 3, 0}};
      default: return new int[0][];
    }
  }

  /**
   * The payload as stored: a copy in which a JMS body that is neither inline nor in a LOB gets an
   * empty LOB to be written afterwards (the library writes it through SELECT user_data).
   * gen wraps a typed JMS message into SYS.AQ$_JMS_MESSAGE (message_type kind, sender senderId).
   */
  static Object stored(Object payload, Connection c, boolean gen, int kind, String senderId) throws SQLException {
    if (!(payload instanceof STRUCT)) return copy(payload, c);
    STRUCT s = (STRUCT) payload;
    Object[] a = ((STRUCT) copy(s, c)).getAttributes();
    String type = s.getSQLTypeName();
    if (gen && !type.equals("SYS.AQ$_JMS_MESSAGE")) {
      a = kind == 0 ? new Object[] {a[0], senderId, 0, a[1], null, a[2], null, a[3], null}
          : new Object[] {a[0], senderId, kind, null, a[1], null, a[2], null, a[3]};
      type = "SYS.AQ$_JMS_MESSAGE";
    }
    for (int[] slot : bodySlots(type))
      if (a[slot[2]] == null && a[slot[1]] == null && a[slot[0]] instanceof Number && ((Number) a[slot[0]]).intValue() > 0)
        a[slot[2]] = slot[3] == 1 ? new CLOB(c, "") : new BLOB(c, null);
    return new STRUCT(StructDescriptor.createDescriptor(type, c), c, a);
  }

  // ---------------------------------------------------------------- dictionary

  /** all_queues joined with all_queue_tables: owner, name, queue_table, queue_type, ... secure. */
  synchronized List<Object[]> queueRows(String owner, String name) {
    List<Object[]> rows = new ArrayList<>();
    for (Queue q : queues.values())
      if ((owner == null || owner.equals(q.owner)) && q.name.equals(name))
        rows.add(new Object[] {q.owner, q.name, q.table.name, q.type == 1 ? "EXCEPTION_QUEUE" : "NORMAL_QUEUE",
            q.maxRetries == null ? 5 : q.maxRetries, q.retryDelay, q.retention < 0 ? "FOREVER" : number(q.retention),
            q.comment, q.table.payload.equals("RAW") ? "RAW" : "OBJECT", q.table.payload.equals("RAW") ? null : q.table.payload,
            q.table.secure ? "YES" : "NO"});
    return rows;
  }

  /** all_queue_tables: queue_table, type, object_type, sort_order, recipients, ... owner, secure. */
  synchronized List<Object[]> tableRows(String owner, String name) {
    List<Object[]> rows = new ArrayList<>();
    for (QTable t : tables.values())
      if ((owner == null || owner.equals(t.owner)) && t.name.equals(name))
        rows.add(new Object[] {t.name, t.payload.equals("RAW") ? "RAW" : "OBJECT", t.payload.equals("RAW") ? null : t.payload,
            t.sort, t.multi ? "MULTIPLE" : "SINGLE", t.grouping ? "TRANSACTIONAL" : "NONE", t.comment, t.compatible,
            t.primary, t.secondary, t.owner, t.secure ? "YES" : "NO"});
    return rows;
  }

  private static String number(double d) {
    return d == Math.rint(d) ? String.valueOf((long) d) : String.valueOf(d);
  }

  static String hex(byte[] b) {
    StringBuilder s = new StringBuilder();
    for (byte x : b) s.append(String.format("%02X", x));
    return s.toString();
  }
}
