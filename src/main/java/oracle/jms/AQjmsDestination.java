package oracle.jms;

import java.util.Hashtable;

import javax.jms.JMSException;
import javax.jms.Queue;
import javax.jms.Session;
import javax.jms.TemporaryQueue;
import javax.jms.TemporaryTopic;
import javax.jms.Topic;

import oracle.AQ.AQException;
import oracle.AQ.AQOracleQueue;
import oracle.AQ.AQOracleSession;
import oracle.AQ.AQQueueProperty;
import oracle.AQ.AQSession;

/**
 * A JMS queue (type 10) or topic (type 20) backed by an AQ queue. Temporary destinations are the
 * ones AQjmsSession names TMPQ_...; they count their consumers and can be deleted.
 */
public class AQjmsDestination implements Queue, Topic, TemporaryQueue, TemporaryTopic
{
  private String owner;
  private String name;
  private int type;
  private int pload_type;
  private String adt_type;
  private AQjmsDestinationProperty property;
  private String table;
  private boolean secure;

  // transformation name -> payload type it gives (AQjmsConsumer.getTransfxmDest)
  private Hashtable trans_table = new Hashtable();

  /**
   * Overwritten by every start, so it is the last session that started the destination.
   */
  private AQjmsSession m_sess;   // session that started it, used to delete a temporary one
  private int m_consumers = 0;
  private boolean m_deleted = false;

  /**
   * @param type       10 queue, 20 topic
   * @param ploadType  AQ payload type of the queue
   * @param adtType    payload object type, e.g. SYS.AQ$_JMS_TEXT_MESSAGE
   */
  public AQjmsDestination(String owner, String name, int type, int ploadType, String adtType,
      AQjmsDestinationProperty prop, String queueTableName, boolean secure)
  {
    this.owner = owner;
    this.name = name;
    this.type = type;
    this.pload_type = ploadType;
    this.adt_type = adtType;
    this.property = prop;
    this.table = queueTableName;
    this.secure = secure;
  }

  public String getQueueName()
  {
    return isQueue() ? name : null;
  }

  public String getTopicName()
  {
    return isTopic() ? name : null;
  }

  public String getQueueOwner()
  {
    return isQueue() ? owner : null;
  }

  public String getTopicOwner()
  {
    return isTopic() ? owner : null;
  }

  private String qualify(String n)
  {
    // A null or empty owner gives the bare name. E.g. owner "APP", n "Q1" gives "APP.Q1"; owner ""
    // gives "Q1".
    return (owner == null || owner.equals("")) ? n : owner + "." + n;
  }

  /** owner.name */
  public String getCompleteName()
  {
    return qualify(name);
  }

  /** owner.queue_table */
  public String getCompleteTableName()
  {
    return qualify(table);
  }

  public String getQueueTableName()
  {
    return table;
  }

  public int getPloadType()
  {
    return pload_type;
  }

  public String getAdtType()
  {
    return adt_type;
  }

  public AQQueueProperty getProperty()
  {
    return property;
  }

  public boolean isQueue()
  {
    return type == AQjmsConstants.QUEUE;
  }

  public boolean isTopic()
  {
    return type == AQjmsConstants.TOPIC;
  }

  public boolean isSecure()
  {
    return secure;
  }

  /** True for the destinations made by createTemporaryQueue/Topic (named TMPQ_...). */
  public boolean isTemp()
  {
    // Case-insensitive prefix test: "tmpq_7" counts as temporary too.
    return name != null && name.regionMatches(true, 0, "TMPQ_", 0, 5);
  }

  Hashtable getTransTable()
  {
    return trans_table;
  }

  synchronized void addConsForTempDest()
  {
    m_consumers++;
  }

  synchronized void removeConsForTempDest()
  {
    if (m_consumers > 0)
      m_consumers--;
  }

  /**
   * Starts enqueue and/or dequeue on the queue through the session's connection.
   *
   * @param hidden  run in an autonomous transaction, apart from the session's
   */
  public void start(Session session, boolean enqueue, boolean dequeue, boolean hidden)
      throws JMSException
  {
    AQjmsOracleDebug.trace(4, "AQjmsDestination.start", getCompleteName());
    // The session must be an AQjmsSession; another Session fails this cast.
    m_sess = (AQjmsSession) session;
    try {
      AQOracleQueue q = new AQOracleQueue(m_sess, owner, name, table, property, pload_type,
          adt_type, secure);
      AQSession aqs = q.getAQSession();
      try {
        q.start(enqueue, dequeue, hidden);
      } finally {
        q.close();
        aqs.close();
      }
    } catch (AQException ex) {
      AQjmsOracleDebug.traceEx(3, "AQjmsDestination.start", ex);
      throw new AQjmsException(ex);
    }
  }

  /**
   * Drops a temporary destination with its queue table, on the session that created it or, once
   * that is closed, on a new session of its connection. JMS-241 while it has consumers.
   */
  public synchronized void delete() throws JMSException
  {
    AQjmsOracleDebug.trace(4, "AQjmsDestination.delete", getCompleteName());
    if (!isTemp())
      AQjmsError.throwEx(107, "non-temporary destination " + getCompleteName());
    // A second delete does nothing.
    if (m_deleted)
      return;
    // The count comes from addConsForTempDest and removeConsForTempDest.
    if (m_consumers > 0)
      AQjmsError.throwEx(241);

    AQjmsSession sess = m_sess;
    Session own = null;
    // The creating session is gone, so a session of the creating connection is opened for the drop
    // and closed in the finally below.
    if (sess == null || sess.isSessionClosed())
    {
      AQjmsConnection conn = AQjmsConnection.getJmsConnection(this);
      // Null when the destination was never registered or its connection already closed.
      if (conn == null)
        AQjmsError.throwEx(112);
      own = conn.createSession(false, Session.AUTO_ACKNOWLEDGE);
      sess = (AQjmsSession) own;
    }
    try {
      AQOracleSession aqs = new AQOracleSession(sess.getDBConnection());
      try {
        aqs.getQueueTable(owner, table).drop(true);
      } finally {
        aqs.close();
      }
    } catch (AQException ex) {
      AQjmsOracleDebug.traceEx(3, "AQjmsDestination.delete", ex);
      throw new AQjmsException(ex);
    } finally {
      if (own != null)
        own.close();
    }
    // Set only after a successful drop, so a failed delete can be tried again.
    m_deleted = true;
  }

  public String toString()
  {
    return getCompleteName();
  }

  public boolean equals(Object o)
  {
    if (!(o instanceof AQjmsDestination))
      return false;
    AQjmsDestination d = (AQjmsDestination) o;
    // Type and qualified name must match, ignoring case: "app.q1" equals "APP.Q1". A null name
    // compares as "null".
    return type == d.type && String.valueOf(getCompleteName())
        .equalsIgnoreCase(String.valueOf(d.getCompleteName()));
  }

  public int hashCode()
  {
    // Upper-cased so destinations equal under equalsIgnoreCase hash alike.
    return String.valueOf(getCompleteName()).toUpperCase().hashCode() + type;
  }
}
