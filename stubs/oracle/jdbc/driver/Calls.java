// Stand-in for the database's SQL and PL/SQL layer: recognises each text the library issues (the
// dictionary views, the queue table user_data, and the dbms_aqadm, dbms_aq, dbms_aqin, dbms_aqjms
// and dbms_aqjms_internal procedures) by its table or procedure name and runs it on the Store.
package oracle.jdbc.driver;

import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import oracle.sql.ARRAY;
import oracle.sql.ArrayDescriptor;
import oracle.sql.BLOB;
import oracle.sql.CLOB;
import oracle.sql.STRUCT;
import oracle.sql.StructDescriptor;
import oracle.sql.TIMESTAMP;

/**
 * Imitates the database side of the driver by matching the statement text rather than parsing SQL.
 * A query is recognised by the view or table after "from", and a PL/SQL block by its dbms_
 * procedure name. Each is then carried out on the connection's in-memory Store. Text that matches
 * none of these raises ORA-00900 or ORA-06550 here, whereas a real database parses and runs any
 * valid SQL.
 */
final class Calls {
  private static final Pattern PROC = Pattern.compile("dbms_\\w+\\.([\\w$]+)");
  private static final Pattern TABLE = Pattern.compile(" from ([\\w$.\"]+) where msgid = \\?");
  private static final List<String> KINDS = List.of("text", "bytes", "stream", "map", "object");

  private Calls() {}

  /** Runs st's text with its binds; returns the rows of a query, or null for a PL/SQL block. */
  static List<Object[]> run(DbStatement st) throws SQLException {
    String t = st.text;
    DbConnection c = st.conn;
    Store db = c.store;
    if (t.contains(" from all_queues ")) {
      boolean owned = t.contains("t1.owner=?");
      return db.queueRows(owned ? up(st.in(1)) : null, up(st.in(owned ? 2 : 1)));
    }
    if (t.contains(" from all_queue_tables ")) {
      boolean owned = t.contains("owner = ?");
      return db.tableRows(owned ? up(st.in(1)) : null, up(st.in(owned ? 2 : 1)));
    }
    if (t.startsWith("select ")) {
      Matcher m = TABLE.matcher(t);
      if (!m.find()) throw Store.ora(900, "invalid SQL statement");
      Object data = db.userData(c, m.group(1), (byte[]) st.in(1));
      List<Object[]> rows = new ArrayList<>();
      if (data != null)
        rows.add(new Object[] {t.contains("aq$_getblob_from_jmsanydata(") ? lob(data, BLOB.class)
            : t.contains("aq$_getclob_from_jmsanydata(") ? lob(data, CLOB.class) : data});
      return rows;
    }
    Matcher m = PROC.matcher(t);
    if (!m.find()) throw Store.ora(6550, "unknown procedure in: " + st.sql);
    String p = m.group(1);
    if (p.startsWith("aq$_jms_enqueue_") && p.endsWith("_message") || p.startsWith("aq$_enqueue_")) enqueue(st, p);
    else if (p.startsWith("aq$_jms_enqueue_")) enqueueArray(st);
    else if (p.startsWith("aq$_jms_dequeue_")) dequeueArray(st, p);
    else if (p.equals("aq$_dequeue_in") || p.equals("aq$_dequeue_raw")) dequeue(st, p.equals("aq$_dequeue_raw"));
    else admin(st, p);
    return null;
  }

  private static String up(Object v) { return v == null ? null : v.toString().toUpperCase(Locale.ROOT); }

  private static String str(Object v) { return v == null ? null : v.toString(); }

  private static int num(Object v, int dflt) throws SQLException {
    Integer i = DbStatement.num(v);
    return i == null ? dflt : i;
  }

  /** An agent value (STRUCT SYS.AQ$_AGENT) as {name, address, protocol}. */
  private static Object[] agent(Object v) throws SQLException {
    if (!(v instanceof STRUCT)) throw Store.ora(6550, "an agent is required");
    Object[] a = ((STRUCT) v).getAttributes();
    return new Object[] {str(a[0]), str(a[1]), num(a.length > 2 ? a[2] : null, 0)};
  }

  private static Object[][] agents(Object array) throws SQLException {
    if (array == null) return null;
    Object[] e = (Object[]) ((ARRAY) array).getArray();
    Object[][] r = new Object[e.length][];
    for (int i = 0; i < e.length; i++) r[i] = agent(e[i]);
    return r;
  }

  private static STRUCT agentStruct(Connection c, String name, String address, int protocol) throws SQLException {
    return new STRUCT(StructDescriptor.createDescriptor("SYS.AQ$_AGENT", c), c, new Object[] {name, address, protocol});
  }

  private static ARRAY array(Connection c, String type, Object elements) throws SQLException {
    return new ARRAY(ArrayDescriptor.createDescriptor(type, c), c, elements);
  }

  /** The LOB (BLOB or CLOB) holding the body of a stored JMS message. */
  private static Object lob(Object data, Class<?> type) throws SQLException {
    if (data instanceof STRUCT) for (Object a : ((STRUCT) data).getAttributes()) if (type.isInstance(a)) return a;
    return null;
  }

  private static SQLException noTransformation(Object name) {
    return Store.ora(24185, "transformation " + name + " not found");
  }

  // ---------------------------------------------------------------- enqueue and dequeue

  /** aq$_jms_enqueue_<kind>_message, aq$_enqueue_obj / _raw [_no_recpl]: arguments by name. */
  private static void enqueue(DbStatement st, String proc) throws SQLException {
    // This stub keeps no transformations, so any named transformation is refused with ORA-24185.
    // In a database, a transformation created beforehand would be applied to the message instead.
    if (st.in("transformation") != null) throw noTransformation(st.in("transformation"));
    Store.Msg m = new Store.Msg();
    m.senderName = str(st.in("sender_name"));
    m.senderAddr = str(st.in("sender_addr"));
    m.senderProtocol = num(st.in("sender_protocol"), 0);
    m.origMsgid = (byte[]) st.in("original_msgid");
    m.corrid = str(st.in("correlation"));
    m.priority = num(st.in("priority"), 1);
    m.delay = num(st.in("delay"), 0);
    m.expiration = num(st.in("expiration"), -1);
    m.excq = str(st.in("exception_queue"));
    m.recipients = agents(st.in("recipients"));
    m.signature = st.in("signature");
    String kind = proc.startsWith("aq$_jms_enqueue_") ? proc.substring(16, proc.length() - 8) : null;
    Object payload = kind != null ? st.in(kind + "_message") : proc.startsWith("aq$_enqueue_raw") ? st.in("raw_user_data")
        : st.in("object_user_data");
    if (payload == null) throw Store.ora(25215, "user_data type and queue type do not match");
    boolean gen = num(st.in("gen_payload"), 0) == 1;
    m.payload = Store.stored(payload, st.conn.proxy, gen, kind == null ? -1 : KINDS.indexOf(kind), m.senderName);
    Object dev = st.in("sequence_deviation");
    byte[] id = st.conn.store.enqueue(st.conn, str(st.in("queue_name")), m, num(st.in("visibility"), 2),
        (byte[]) st.in("relative_msgid"), DbStatement.num(dev));
    st.out(st.named.get("msgid"), id);
  }

  /** aq$_dequeue_in (29 positions) and aq$_dequeue_raw (28): see the OUT positions below. */
  private static void dequeue(DbStatement st, boolean raw) throws SQLException {
    int x = raw ? 0 : 1;   // dequeue_in has the object payload OUT at 25, so its later positions are one higher
    if (st.in(28 + x) != null) throw noTransformation(st.in(28 + x));
    Store.Msg m = st.conn.store.dequeue(st, str(st.in(1)), str(st.in(2)), (byte[]) st.in(3), str(st.in(4)),
        str(st.in(25 + x)), num(st.in(5), 3), num(st.in(6), 3), num(st.in(7), 2), num(st.in(8), -1), 1).get(0);
    Connection c = st.conn.proxy;
    st.out(9, new TIMESTAMP(new Timestamp(m.enqTime)));
    st.out(10, m.state);
    st.out(11, m.msgid);
    st.out(12, m.corrid);
    st.out(13, m.priority);
    st.out(14, m.delay);
    st.out(15, m.expiration);
    st.out(16, m.attempts);
    st.out(17, m.excq);
    st.out(18, recipients(c, m));
    st.out(19, m.senderName);
    st.out(20, m.senderAddr);
    st.out(21, m.senderProtocol);
    st.out(22, m.origMsgid);
    if (raw) st.out(24, m.payload);
    else st.out(25, m.payload);
    st.out(27 + x, m.signature);
  }

  private static ARRAY recipients(Connection c, Store.Msg m) throws SQLException {
    if (m.recipients == null) return null;
    Object[] r = new Object[m.recipients.length];
    for (int i = 0; i < r.length; i++) {
      Object[] a = m.recipients[i];
      r[i] = agentStruct(c, (String) a[0], (String) a[1], (Integer) a[2]);
    }
    return array(c, "SYS.AQ$_RECIPIENTS", r);
  }

  /** aq$_jms_enqueue[_kind]_messages: messages and their SYS.AQ$_JMS_MESSAGE_PROPERTY array. */
  private static void enqueueArray(DbStatement st) throws SQLException {
    // As in enqueue, this stub refuses any transformation rather than applying one.
    if (st.in("transformation") != null) throw noTransformation(st.in("transformation"));
    Object[] msgs = (Object[]) ((ARRAY) st.in("messages")).getArray();
    Object[] props = (Object[]) ((ARRAY) st.in("message_props")).getArray();
    int n = Math.min(num(st.in("num_messages"), msgs.length), msgs.length);
    byte[][] ids = new byte[n][];
    Object[] errs = new Object[n];   // SYS.AQ$_JMS_ARRAY_ERROR_INFO {position, message} where a message failed
    int done = 0;
    Connection c = st.conn.proxy;
    for (int i = 0; i < n; i++) {
      Object[] p = ((STRUCT) props[i]).getAttributes();
      Store.Msg m = new Store.Msg();
      m.priority = num(p[0], 1);
      m.delay = num(p[1], 0);
      m.expiration = num(p[2], -1);
      m.corrid = str(p[3]);
      m.recipients = agents(p[5]);
      m.excq = str(p[6]);
      if (p[9] != null) {
        Object[] s = agent(p[9]);
        m.senderName = (String) s[0];
        m.senderAddr = (String) s[1];
        m.senderProtocol = (Integer) s[2];
      }
      m.origMsgid = (byte[]) p[10];
      m.signature = p[11];
      m.payload = Store.stored(msgs[i], c, false, -1, null);
      try {
        ids[i] = st.conn.store.enqueue(st.conn, str(st.in("queue_name")), m, num(st.in("visibility"), 2),
            (byte[]) st.in("relative_msgid"), DbStatement.num(st.in("sequence_deviation")));
        done++;
      } catch (SQLException e) {
        if (e.getErrorCode() != 24000) throw e;   // an invalid value of this message: reported at its position
        errs[i] = new STRUCT(StructDescriptor.createDescriptor("SYS.AQ$_JMS_ARRAY_ERROR_INFO", c), c, new Object[] {i, e.getMessage()});
      }
    }
    st.out(st.named.get("msgids"), array(c, "SYS.AQ$_JMS_ARRAY_MSGIDS", ids));
    st.out(st.named.get("errors"), done < n ? array(c, "SYS.AQ$_JMS_ARRAY_ERRORS", errs) : null);
    st.out(st.named.get("num_enqueued"), done);
  }

  /** aq$_jms_dequeue[_kind]_messages: up to num_messages messages with their properties and ids. */
  private static void dequeueArray(DbStatement st, String p) throws SQLException {
    // As in enqueue, this stub refuses any transformation rather than applying one.
    if (st.in("transformation") != null) throw noTransformation(st.in("transformation"));
    String type = ("SYS." + p.replace("dequeue_", "")).toUpperCase(Locale.ROOT);   // the OUT messages collection type
    String bound = st.outType(st.named.get("messages"));
    if (bound != null && !bound.equals(type)) throw Store.ora(6550, "PLS-00306: wrong number or types of arguments in call to " + p);
    List<Store.Msg> got = st.conn.store.dequeue(st, str(st.in("queue_name")), str(st.in("consumer_name")), null,
        str(st.in("correlation")), str(st.in("deq_condition")), num(st.in("dequeue_mode"), 3), num(st.in("navigation"), 3),
        num(st.in("visibility"), 2), num(st.in("wait"), -1), Math.max(1, num(st.in("num_messages"), 1)));
    Connection c = st.conn.proxy;
    StructDescriptor pd = StructDescriptor.createDescriptor("SYS.AQ$_JMS_MESSAGE_PROPERTY", c);
    Object[] props = new Object[got.size()], msgs = new Object[got.size()];
    byte[][] ids = new byte[got.size()][];
    for (int i = 0; i < ids.length; i++) {
      Store.Msg m = got.get(i);
      props[i] = new STRUCT(pd, c, new Object[] {m.priority, m.delay, (int) m.expiration, m.corrid, m.attempts,
          recipients(c, m), m.excq, new Timestamp(m.enqTime), m.state,
          m.senderName == null ? null : agentStruct(c, m.senderName, m.senderAddr, m.senderProtocol), m.origMsgid, m.signature, m.group});
      msgs[i] = m.payload;
      ids[i] = m.msgid;
    }
    st.out(st.named.get("message_props"), array(c, "SYS.AQ$_JMS_MESSAGE_PROPERTIES", props));
    st.out(st.named.get("messages"), array(c, type, msgs));
    st.out(st.named.get("msgids"), array(c, "SYS.AQ$_JMS_ARRAY_MSGIDS", ids));
    st.out(st.named.get("num_dequeued"), ids.length);
  }

  // ---------------------------------------------------------------- administration and the rest

  private static void admin(DbStatement st, String p) throws SQLException {
    DbConnection c = st.conn;
    Store db = c.store;
    switch (p) {
      case "create_queue_table":
        db.createQueueTable(c, str(st.in("queue_table")), str(st.in("queue_payload_type")), str(st.in("sort_list")),
            st.flag("multiple_consumers"), num(st.in("message_grouping"), 0), str(st.in("comment")),
            num(st.in("primary_instance"), 0), num(st.in("secondary_instance"), 0), str(st.in("compatible")), st.flag("secure"));
        return;
      case "alter_queue_table":
        db.alterQueueTable(c, str(st.in("queue_table")), str(st.in("comment")), num(st.in("primary_instance"), 0),
            num(st.in("secondary_instance"), 0));
        return;
      case "drop_queue_table": db.dropQueueTable(c, str(st.in("queue_table")), st.flag("force")); return;
      case "create_queue":
        db.createQueue(c, str(st.in("queue_name")), str(st.in("queue_table")), num(st.in("queue_type"), 0),
            DbStatement.num(st.in("max_retries")), dbl(st.in("retry_delay"), 0), dbl(st.in("retention_time"), 0), str(st.in("comment")));
        return;
      case "alter_queue":
        db.alterQueue(c, str(st.in("queue_name")), DbStatement.num(st.in("max_retries")), DbStatement.dbl(st.in("retry_delay")),
            DbStatement.dbl(st.in("retention_time")), str(st.in("comment")));
        return;
      case "drop_queue": db.dropQueue(c, str(st.in("queue_name"))); return;
      case "start_queue": case "stop_queue":
        db.startStop(c, str(st.in("queue_name")), st.flag("enqueue"), st.flag("dequeue"), p.equals("start_queue"));
        return;
      case "add_subscriber": case "alter_subscriber": case "remove_subscriber":
        db.subscriber(c, str(st.in("queue_name")), agent(st.in("subscriber")), str(st.in("rule")), null, p.substring(0, p.indexOf('_')));
        return;
      case "aq$_add_subscriber": case "aq$_alter_subscriber":
        db.subscriber(c, str(st.in(1)), agent(st.in(2)), str(st.in(3)), str(st.in(4)), p.substring(4, p.indexOf("_sub")));
        return;
      case "aq$_remove_subscriber": db.subscriber(c, str(st.in(1)), agent(st.in(2)), null, null, "remove"); return;
      case "subscriber_exists": {
        Store.Sub s = db.findSubscriber(c, str(st.in(1)), agent(st.in(2)));
        int last = (int) st.text.chars().filter(ch -> ch == '?').count();   // 9, or 8 before version 10
        st.out(4, s == null ? null : s.protocol);
        st.out(5, s == null ? null : s.name);
        st.out(6, s == null ? null : s.address);
        st.out(7, s == null ? null : s.rule);
        if (last == 9) st.out(8, s == null ? null : s.trans);
        st.out(last, s == null ? 0 : 1);
        return;
      }
      case "aq$_queue_subscribers": {
        List<Object> r = new ArrayList<>();
        for (Store.Sub s : db.subscribers(c, str(st.in(1)))) r.add(agentStruct(c.proxy, s.name, s.address, s.protocol));
        st.out(2, array(c.proxy, st.outType(2) == null ? "SYS.AQ$_SUBSCRIBERS" : st.outType(2), r.toArray()));
        return;
      }
      case "aq$_listen": {
        Object[] a = db.listen(st, List.of(agents(st.in(1))), num(st.in(2), -1));
        st.out(3, agentStruct(c.proxy, (String) a[0], (String) a[1], (Integer) a[2]));
        return;
      }
      // With no transformations kept, the lookup of a transformation's type always reports it
      // missing here, whatever the schema and name.
      case "aq$_get_trans_type": throw noTransformation(st.in(1) + "." + st.in(2));
      case "set_multi_retry": return;
      case "grant_queue_privilege": case "revoke_queue_privilege":
        db.grantQueue(c, str(st.in("privilege")), str(st.in("queue_name")), str(st.in("grantee")), st.flag("grant_option"),
            p.startsWith("revoke"));
        return;
      case "grant_system_privilege": case "revoke_system_privilege":
        db.grantSystem(c, str(st.in("privilege")), str(st.in("grantee")), st.flag("admin_option"), p.startsWith("revoke"));
        return;
      case "schedule_propagation": case "unschedule_propagation": case "alter_propagation_schedule":
      case "enable_propagation_schedule": case "disable_propagation_schedule":
        db.schedule(c, p.substring(0, p.indexOf('_')), str(st.in("queue_name")),
            str(st.in("destination")), new Object[] {st.in("duration"), st.in("next_time"), st.in("latency"), st.in("start_time")});
        return;
      case "create_aq_agent": case "alter_aq_agent": case "drop_aq_agent":
        db.agent(p.substring(0, p.indexOf('_')), str(st.in("agent_name")), null);
        return;
      case "enable_db_access": case "disable_db_access":
        db.agent(p.substring(0, p.indexOf('_')), str(st.in("agent_name")), str(st.in("db_username")));
        return;
      case "bind_agent": case "unbind_agent":   // the directory is not kept: the agent is only checked
        agent(st.in("agent"));
        return;
      default: throw Store.ora(6550, "identifier " + p + " must be declared");
    }
  }

  private static double dbl(Object v, double dflt) throws SQLException {
    Double d = DbStatement.dbl(v);
    return d == null ? dflt : d;
  }
}
