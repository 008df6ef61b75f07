package oracle.jms;

import java.util.Arrays;
import java.util.Hashtable;
import java.util.List;

import javax.jms.JMSException;
import javax.jms.Topic;

/**
 * The durable subscriptions made in compliant mode, by (client id, subscriber name), for this
 * process: the topic, selector, noLocal and transformation each was made with, and whether a
 * subscriber on it is open (only one may be, JMS-230).
 */
class AQjmsClientSubscriberMap
{
  /**
   * Static, so it is shared by every connection in the JVM. Hashtable synchronizes single calls,
   * but the check-then-put sequences below still need s_lock.
   */
  private static final Hashtable s_map = new Hashtable();
  private static final Object s_lock = new Object();

  private AQjmsClientSubscriberMap() { }

  /**
   * List equality is element by element, so keys with equal strings match. ("a", "bc") and ("ab",
   * "c") stay distinct, as they would not under concatenation. Either part may be null.
   */
  private static List key(String clientID, String subName)
  {
    return Arrays.asList(new String[] { clientID, subName });
  }

  /** Lock to hold across a map change and the matching database change. */
  static Object getMapLock()
  {
    return s_lock;
  }

  /** Enters an active subscription; returns the entry it replaces, or null. */
  static AQjmsCliSubMapEntry createClientSubscriber(String clientID, String subName, Topic topic,
      String selector, boolean noLocal, String connectionID, String transformation)
      throws JMSException
  {
    synchronized (s_lock)
    {
      List k = key(clientID, subName);
      AQjmsCliSubMapEntry old = (AQjmsCliSubMapEntry) s_map.get(k);
      // An inactive entry is overwritten. It is returned so the caller can undo the change with
      // recoverClientSubscriber.
      if (old != null && old.m_active)
        AQjmsError.throwEx(230);
      s_map.put(k, new AQjmsCliSubMapEntry(topic, selector, noLocal, connectionID,
                                           transformation, true));
      return old;
    }
  }

  /**
   * For a subscriber found in the database: returns its entry, now active, or null when it is not
   * in the map (then an inactive entry with only the topic is kept).
   */
  static AQjmsCliSubMapEntry addClientSubscriber(String clientID, String subName, Topic topic)
      throws JMSException
  {
    synchronized (s_lock)
    {
      List k = key(clientID, subName);
      AQjmsCliSubMapEntry e = (AQjmsCliSubMapEntry) s_map.get(k);
      if (e == null)
      {
        // Kept inactive, so a later create or unsubscribe for this key is not refused.
        s_map.put(k, new AQjmsCliSubMapEntry(topic, null, false, null, null, false));
        return null;
      }
      if (e.m_active)
        AQjmsError.throwEx(230);
      e.m_active = true;
      return e;
    }
  }

  static void removeClientSubscriber(String clientID, String subName)
  {
    synchronized (s_lock)
    {
      // Removes the entry whether or not it is active, unlike unsubscribeClientSubscriber.
      s_map.remove(key(clientID, subName));
    }
  }

  /** Puts back the entry createClientSubscriber replaced (none: removes the new one). */
  static void recoverClientSubscriber(String clientID, String subName, AQjmsCliSubMapEntry old)
  {
    synchronized (s_lock)
    {
      if (old == null)
        s_map.remove(key(clientID, subName));
      else
        s_map.put(key(clientID, subName), old);
    }
  }

  /** Its subscriber was closed; false when the subscription is not in the map. */
  static boolean deactivateClientSubscriber(String clientID, String subName)
  {
    synchronized (s_lock)
    {
      AQjmsCliSubMapEntry e = (AQjmsCliSubMapEntry) s_map.get(key(clientID, subName));
      if (e == null)
        return false;
      e.m_active = false;
      return true;
    }
  }

  /** Removes the subscription; JMS-230 while a subscriber on it is open. */
  static void unsubscribeClientSubscriber(String clientID, String subName) throws JMSException
  {
    synchronized (s_lock)
    {
      List k = key(clientID, subName);
      AQjmsCliSubMapEntry e = (AQjmsCliSubMapEntry) s_map.get(k);
      if (e != null && e.m_active)
        AQjmsError.throwEx(230);
      s_map.remove(k);
    }
  }
}
