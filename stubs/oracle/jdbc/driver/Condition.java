// Stand-in for the database's evaluation of dequeue conditions and subscriber rules: a small
// recursive-descent evaluator over the SQL text AQjmsParser emits, with SQL three-valued logic
// (null is unknown; an absent property is null, and so is '').
package oracle.jdbc.driver;

import java.math.BigDecimal;
import java.math.MathContext;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import oracle.sql.ARRAY;
import oracle.sql.NUMBER;
import oracle.sql.STRUCT;

final class Condition {
  /** A value (String, BigDecimal, byte[], STRUCT, property array, null) or a truth (Boolean, null unknown). */
  interface Node {
    Object eval(Store.Msg m) throws SQLException;
  }

  private static final Pattern TOKEN = Pattern.compile("\\s*(?:('(?:[^']|'')*')|(\\d+\\.?\\d*(?:[eE][-+]?\\d+)?"
      + "|\\.\\d+(?:[eE][-+]?\\d+)?)|([A-Za-z_][\\w$#.]*)|(\\*\\*|<>|!=|>=|<=|[-+*/=<>(),]))");
  private static final List<String> HEADER = List.of("replyto", "type", "userid", "appid", "groupid", "groupseq", "properties");
  private static final Map<String, Node> CACHE = new ConcurrentHashMap<>();

  private final List<String> tokens = new ArrayList<>();
  private int pos;

  /** Whether the condition holds for m (unknown does not hold). */
  static boolean holds(String text, Store.Msg m) throws SQLException {
    return truth(parse(text).eval(m)) == Boolean.TRUE;
  }

  /** The parsed condition, from the cache; ORA-009xx if the text is not one. */
  static Node parse(String text) throws SQLException {
    Node n = CACHE.get(text);
    if (n != null) return n;
    Condition c = new Condition();
    Matcher t = TOKEN.matcher(text);
    int at = 0;
    while (t.lookingAt()) {
      c.tokens.add(t.group().trim());
      at = t.end();
      t.region(at, text.length());
    }
    if (!text.substring(at).isBlank()) throw Store.ora(911, "invalid character");
    n = c.or();
    if (c.pos < c.tokens.size()) throw Store.ora(933, "SQL command not properly ended");
    CACHE.put(text, n);
    return n;
  }

  // ---------------------------------------------------------------- grammar

  private String peek(int ahead) {
    return pos + ahead < tokens.size() ? tokens.get(pos + ahead) : "";
  }

  private boolean accept(String s) {
    if (!peek(0).equalsIgnoreCase(s)) return false;
    pos++;
    return true;
  }

  private void expect(String s) throws SQLException {
    if (!accept(s)) throw s.equals(")") ? Store.ora(907, "missing right parenthesis") : Store.ora(905, "missing keyword");
  }

  private Node or() throws SQLException {
    Node l = and();
    while (accept("OR")) {
      Node a = l, b = and();
      l = m -> {
        Boolean x = truth(a.eval(m)), y = truth(b.eval(m));
        return x == Boolean.TRUE || y == Boolean.TRUE ? Boolean.TRUE : x == null || y == null ? null : Boolean.FALSE;
      };
    }
    return l;
  }

  private Node and() throws SQLException {
    Node l = not();
    while (accept("AND")) {
      Node a = l, b = not();
      l = m -> {
        Boolean x = truth(a.eval(m)), y = truth(b.eval(m));
        return x == Boolean.FALSE || y == Boolean.FALSE ? Boolean.FALSE : x == null || y == null ? null : Boolean.TRUE;
      };
    }
    return l;
  }

  private Node not() throws SQLException {
    return accept("NOT") ? negate(not()) : predicate();
  }

  private static Node negate(Node n) {
    return m -> {
      Boolean x = truth(n.eval(m));
      return x == null ? null : !x;
    };
  }

  private Node predicate() throws SQLException {
    Node a = sum();
    String op = peek(0).toUpperCase(Locale.ROOT);
    if (op.matches("=|<>|!=|<|<=|>|>=")) {
      pos++;
      Node b = sum();
      return m -> {
        Integer c = compare(a.eval(m), b.eval(m));
        if (c == null) return null;
        switch (op) {
          case "=": return c == 0;
          case "<": return c < 0;
          case "<=": return c <= 0;
          case ">": return c > 0;
          case ">=": return c >= 0;
          default: return c != 0;
        }
      };
    }
    if (accept("IS")) {
      boolean not = accept("NOT");
      expect("NULL");
      return m -> (a.eval(m) == null) != not;
    }
    boolean not = peek(0).equalsIgnoreCase("NOT") && peek(1).toUpperCase(Locale.ROOT).matches("BETWEEN|IN|LIKE") && accept("NOT");
    Node p;
    if (accept("BETWEEN")) {
      Node lo = sum();
      expect("AND");
      Node hi = sum();
      p = m -> {
        Object v = a.eval(m);
        Integer x = compare(v, lo.eval(m)), y = compare(v, hi.eval(m));
        return x != null && x < 0 || y != null && y > 0 ? Boolean.FALSE : x == null || y == null ? null : Boolean.TRUE;
      };
    } else if (accept("IN")) {
      expect("(");
      List<Node> list = new ArrayList<>();
      do list.add(sum()); while (accept(","));
      expect(")");
      p = m -> {
        Object v = a.eval(m);
        boolean unknown = false;
        for (Node n : list) {
          Integer c = compare(v, n.eval(m));
          if (c != null && c == 0) return Boolean.TRUE;
          unknown |= c == null;
        }
        return unknown ? null : Boolean.FALSE;
      };
    } else if (accept("LIKE")) {
      Node pat = sum(), esc = accept("ESCAPE") ? sum() : null;
      p = m -> like(a.eval(m), pat.eval(m), esc == null ? null : esc.eval(m), esc != null);
    } else {
      if (not) throw Store.ora(920, "invalid relational operator");
      return a;
    }
    return not ? negate(p) : p;
  }

  private Node sum() throws SQLException {
    Node l = term();
    for (String op; (op = peek(0)).equals("+") || op.equals("-"); ) {
      pos++;
      l = arith(op, l, term());
    }
    return l;
  }

  private Node term() throws SQLException {
    Node l = power();
    for (String op; (op = peek(0)).equals("*") || op.equals("/"); ) {
      pos++;
      l = arith(op, l, power());
    }
    return l;
  }

  private Node power() throws SQLException {
    Node l = unary();
    while (accept("**")) l = arith("**", l, unary());
    return l;
  }

  private Node unary() throws SQLException {
    if (accept("-")) return arith("-", m -> BigDecimal.ZERO, unary());
    accept("+");
    return primary();
  }

  private Node primary() throws SQLException {
    String t = peek(0);
    pos++;
    if (t.startsWith("'")) {
      String s = t.substring(1, t.length() - 1).replace("''", "'");
      return m -> s.isEmpty() ? null : s;
    }
    if (!t.isEmpty() && (Character.isDigit(t.charAt(0)) || t.charAt(0) == '.')) {
      BigDecimal d = new BigDecimal(t);
      return m -> d;
    }
    if (t.equals("(")) {
      Node n = or();
      expect(")");
      return n;
    }
    if (t.equalsIgnoreCase("NULL")) return m -> null;
    if (!t.matches("[A-Za-z_].*") || t.matches("(?i)AND|OR|NOT|IS|IN|LIKE|BETWEEN|ESCAPE")) throw Store.ora(936, "missing expression");
    String name = t.toLowerCase(Locale.ROOT);
    if (accept("(")) {
      List<Node> args = new ArrayList<>();
      if (!accept(")")) {
        do args.add(or()); while (accept(","));
        expect(")");
      }
      return function(name, t, args);
    }
    return column(name, t);
  }

  private static Node arith(String op, Node a, Node b) {
    return m -> {
      BigDecimal x = number(a.eval(m)), y = number(b.eval(m));
      if (x == null || y == null) return null;
      switch (op) {
        case "+": return x.add(y);
        case "-": return x.subtract(y);
        case "*": return x.multiply(y);
        case "/":
          if (y.signum() == 0) throw Store.ora(1476, "divisor is equal to zero");
          return x.divide(y, MathContext.DECIMAL128);
        default:
          return y.stripTrailingZeros().scale() <= 0 && y.abs().compareTo(BigDecimal.valueOf(999)) <= 0
              ? x.pow(y.intValue(), MathContext.DECIMAL128) : new BigDecimal(Math.pow(x.doubleValue(), y.doubleValue()));
      }
    };
  }

  // ---------------------------------------------------------------- the message's columns and functions

  private static Node column(String name, String text) throws SQLException {
    switch (name) {
      case "priority": return m -> BigDecimal.valueOf(m.priority);
      case "corrid": return m -> value(m.corrid);
      case "enq_time": return m -> BigDecimal.valueOf(m.enqTime);   // as JMSTimestamp: milliseconds
      case "tab.msgid": return m -> m.msgid;
      case "tab.user_data": return m -> m.payload;
      case "tab.user_data.header": return Condition::header;
      default:
        int i = name.startsWith("tab.user_data.header.") ? HEADER.indexOf(name.substring(21)) : -1;
        if (i < 0) throw Store.ora(904, "\"" + text.toUpperCase(Locale.ROOT) + "\": invalid identifier");
        return m -> {
          STRUCT h = header(m);
          return h == null ? null : value(h.getAttributes()[i]);
        };
    }
  }

  private static Node function(String name, String text, List<Node> args) throws SQLException {
    int n = args.size();
    switch (name) {
      case "decode":
        if (n < 3) throw Store.ora(938, "not enough arguments for function");
        return m -> {
          Object v = args.get(0).eval(m);
          for (int i = 1; i + 1 < n; i += 2) {
            Object s = args.get(i).eval(m);
            Integer c = compare(v, s);
            if (v == null && s == null || c != null && c == 0) return args.get(i + 1).eval(m);
          }
          return n % 2 == 0 ? args.get(n - 1).eval(m) : null;
        };
      case "dbms_aqjms.aq$_pr":
        arity(args, 1);
        return m -> {
          Object u = args.get(0).eval(m);
          STRUCT h = u instanceof STRUCT ? header((STRUCT) u) : null;
          return h == null ? null : h.getAttributes()[6];
        };
      case "dbms_aqjms.get_ptype": case "dbms_aqjms.get_strval": case "dbms_aqjms.get_numval":
        arity(args, 2);
        int slot = name.endsWith("ptype") ? 1 : name.endsWith("strval") ? 2 : 3;
        return m -> {
          Object[] p = property(args.get(0).eval(m), args.get(1).eval(m));
          return p == null ? null : value(p[slot]);
        };
      case "tab.user_data.header.get_string_property": case "tab.user_data.header.get_boolean_property_as_int":
        arity(args, 1);
        boolean bool = name.endsWith("int");
        return m -> {
          STRUCT h = header(m);
          Object[] p = h == null ? null : property(args.get(0).eval(m), h.getAttributes()[6]);
          if (p == null) return null;
          Integer type = intOf(p[1]);
          if (bool) return Integer.valueOf(200).equals(type) && Integer.valueOf(20).equals(intOf(p[4])) ? value(p[3]) : null;
          return Integer.valueOf(100).equals(type) ? value(p[2]) : null;
        };
      default:
        throw Store.ora(904, "\"" + text.toUpperCase(Locale.ROOT) + "\": invalid identifier");
    }
  }

  private static void arity(List<Node> args, int n) throws SQLException {
    if (args.size() != n) throw Store.ora(909, "invalid number of arguments");
  }

  private static Integer intOf(Object v) {
    BigDecimal d = number(value(v));
    return d == null ? null : d.intValue();
  }

  /** The JMS header of the message's user_data, or null if it has none. */
  private static STRUCT header(Store.Msg m) {
    return m.payload instanceof STRUCT ? header((STRUCT) m.payload) : null;
  }

  private static STRUCT header(STRUCT data) {
    Object[] a = data.getAttributes();
    return a.length > 0 && a[0] instanceof STRUCT && ((STRUCT) a[0]).getSQLTypeName().equals("SYS.AQ$_JMS_HEADER")
        ? (STRUCT) a[0] : null;
  }

  /** The attributes {name, type, str_value, num_value, java_type} of property name in the array props, or null. */
  private static Object[] property(Object name, Object props) throws SQLException {
    Object e = props instanceof ARRAY ? ((ARRAY) props).getArray() : props;
    if (name == null || !(e instanceof Object[])) return null;
    for (Object p : (Object[]) e)
      if (p instanceof STRUCT && name.equals(((STRUCT) p).getAttributes()[0])) return ((STRUCT) p).getAttributes();
    return null;
  }

  // ---------------------------------------------------------------- values

  private static Object value(Object v) {
    if (v instanceof NUMBER) return ((NUMBER) v).bigDecimalValue();
    if (v instanceof Number) return new BigDecimal(v.toString());
    return "".equals(v) ? null : v;
  }

  /** v as a number; null if it is null or a text that is not one. */
  private static BigDecimal number(Object v) {
    if (v == null || v instanceof BigDecimal) return (BigDecimal) v;
    try {
      return new BigDecimal(v.toString().trim());
    } catch (NumberFormatException e) {
      return null;
    }
  }

  private static String text(Object v) {
    return v instanceof BigDecimal ? ((BigDecimal) v).stripTrailingZeros().toPlainString()
        : v instanceof byte[] ? Store.hex((byte[]) v) : v == null ? null : v.toString();
  }

  private static Boolean truth(Object v) throws SQLException {
    if (v == null || v instanceof Boolean) return (Boolean) v;
    throw Store.ora(920, "invalid relational operator");
  }

  /** SQL comparison: null if either side is null (or a text does not convert); a RAW compares as hex. */
  private static Integer compare(Object a, Object b) {
    if (a == null || b == null) return null;
    if (a instanceof byte[] || b instanceof byte[]) return text(a).toUpperCase(Locale.ROOT).compareTo(text(b).toUpperCase(Locale.ROOT));
    if (a instanceof BigDecimal || b instanceof BigDecimal) {
      BigDecimal x = number(a), y = number(b);
      return x == null || y == null ? null : x.compareTo(y);
    }
    return text(a).compareTo(text(b));
  }

  private static Boolean like(Object v, Object pattern, Object escape, boolean escaped) throws SQLException {
    String s = text(v), p = text(pattern), e = text(escape);
    if (s == null || p == null || escaped && e == null) return null;
    if (e != null && e.length() != 1) throw Store.ora(1425, "escape character must be character string of length 1");
    StringBuilder re = new StringBuilder();
    for (int i = 0; i < p.length(); i++) {
      char c = p.charAt(i);
      if (e != null && c == e.charAt(0) && i + 1 < p.length()) re.append(Pattern.quote(String.valueOf(p.charAt(++i))));
      else re.append(c == '%' ? ".*" : c == '_' ? "." : Pattern.quote(String.valueOf(c)));
    }
    return Pattern.compile(re.toString(), Pattern.DOTALL).matcher(s).matches();
  }
}
