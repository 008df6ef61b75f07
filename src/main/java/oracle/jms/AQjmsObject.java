package oracle.jms;

import java.util.Vector;

import javax.jms.JMSException;

/**
 * Base of the JMS objects: a parent/child tree (Connection, Session, Producer/Consumer/Browser,
 * ListenerWorker) closed from the top down, and the operation lock of a session, which every object
 * below the session shares, so a session does one operation at a time.
 */
abstract class AQjmsObject
{
  private final String m_name;
  private final AQjmsObject m_parent;
  /**
   * Package-visible: the connection reads its sessions from it while closing.
   */
  final Vector m_children = new Vector();
  private volatile boolean m_closed = false;

  // operation lock (used on the session, or on a connection)
  private final Object m_lockSync = new Object();
  private Thread m_owner = null;
  private int m_holds = 0;

  AQjmsObject(String name, AQjmsObject parent)
  {
    m_name = name;
    m_parent = parent;
  }

  void attach(AQjmsObject child)
  {
    m_children.addElement(child);
  }

  /**
   * Idempotent. Closed is set first, so other threads (e.g. a waiting receive) see it at once;
   * then preClose, the children in reverse order of creation, localClose, and the detach.
   */
  public void close() throws JMSException
  {
    // Makes the check and set atomic, so only one thread goes on to close.
    synchronized (m_children)
    {
      if (m_closed)
        return;
      m_closed = true;
    }
    AQjmsOracleDebug.trace(4, "AQjmsObject.close", "closing " + m_name);
    JMSException err = null;
    try { preClose(); } catch (JMSException e) { err = e; }
    // A copy, because each child removes itself from this vector as it closes.
    Object[] kids = m_children.toArray();
    for (int i = kids.length - 1; i >= 0; i--)
    {
      // One child's failure does not stop the others; the first error is thrown at the end.
      try { ((AQjmsObject) kids[i]).close(); }
      catch (JMSException e) { if (err == null) err = e; }
    }
    try { localClose(); } catch (JMSException e) { if (err == null) err = e; }
    if (m_parent != null)
      m_parent.m_children.removeElement(this);
    if (err != null)
      throw err;
  }

  protected void preClose() throws JMSException
  {
  }

  protected void localClose() throws JMSException
  {
  }

  /** True once this object or one of its parents is closed or closing. */
  boolean isClosed()
  {
    return m_closed || (m_parent != null && m_parent.isClosed());
  }

  void checkClosed(String op) throws JMSException
  {
    if (!isClosed())
      return;
    AQjmsOracleDebug.trace(3, "AQjmsObject.checkClosed", m_name + " is closed: " + op);
    // Picked by the name given to the constructor, which must match exactly, e.g. "Connection"
    // gives 114.
    int code = 115;                     // consumers, browsers, listener workers
    if (m_name.equals("Connection"))
      code = 114;
    else if (m_name.equals("Session"))
      code = 131;
    else if (m_name.equals("Producer"))
      code = 138;
    AQjmsError.throwIllegalStateEx(code, null);
  }

  private AQjmsObject lockHolder()
  {
    AQjmsObject o = this;
    // Climbs to the nearest session. An object with no session above it, such as a connection,
    // uses its own lock.
    while (!(o instanceof AQjmsSession) && o.m_parent != null)
      o = o.m_parent;
    return o;
  }

  /**
   * Takes the session's lock for op, re-entrant for the thread holding it. timeoutMs -1 waits
   * forever, 0 does not wait; false when the lock was not obtained in time.
   */
  boolean lock(String op, long timeoutMs) throws JMSException
  {
    AQjmsObject h = lockHolder();
    Thread me = Thread.currentThread();
    // For timeoutMs -1 this lies in the past, but the timeout test below skips negative timeouts.
    long end = System.currentTimeMillis() + timeoutMs;
    synchronized (h.m_lockSync)
    {
      while (h.m_owner != null && h.m_owner != me)
      {
        long left = end - System.currentTimeMillis();
        if (timeoutMs >= 0 && left <= 0)
        {
          AQjmsOracleDebug.trace(4, "AQjmsObject.lock", op + ": timed out");
          return false;
        }
        // wait(0) waits until notified. For a timeout of 0 or more, left is always positive here.
        try { h.m_lockSync.wait(timeoutMs < 0 ? 0 : left); }
        catch (InterruptedException e) { return false; }
      }
      h.m_owner = me;
      // Counts re-entrant holds; each successful lock needs one unlock.
      h.m_holds++;
    }
    return true;
  }

  /** The lock for a receive: as lock, but IllegalStateException when this object is closed. */
  boolean lockReceive(String op, long timeoutMs) throws JMSException
  {
    checkClosed(op);
    if (!lock(op, timeoutMs))
      return false;
    // Checked again, because the object may have been closed while waiting. Connection.preClose
    // marks a busy session closed and then waits for this lock.
    if (isClosed())
    {
      unlock(op);
      checkClosed(op);
    }
    return true;
  }

  void unlock(String op)
  {
    AQjmsObject h = lockHolder();
    synchronized (h.m_lockSync)
    {
      // An unlock by a thread that does not hold the lock is only traced.
      if (h.m_owner != Thread.currentThread())
      {
        AQjmsOracleDebug.trace(4, "AQjmsObject.unlock", op + ": lock not held");
        return;
      }
      if (--h.m_holds == 0)
      {
        h.m_owner = null;
        // Wakes every waiter; each checks the owner again.
        h.m_lockSync.notifyAll();
      }
    }
  }

  /** True while another thread holds this object's operation lock. */
  boolean isLockedByOther()
  {
    AQjmsObject h = lockHolder();
    synchronized (h.m_lockSync)
    {
      return h.m_owner != null && h.m_owner != Thread.currentThread();
    }
  }
}
