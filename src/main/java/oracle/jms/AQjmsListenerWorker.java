/*
 * Runs a MessageListener on its own thread for one consumer. run loops on dispatchOneMsg, which
 * takes the consumer's receive lock and fetches at most one message. When a message arrives it
 * calls onMessage, then commits or rolls back the session in AUTO or DUPS_OK acknowledge mode,
 * depending on whether onMessage threw. Between dispatches a DispatchScheduler, which is fed each
 * receive result and each failure, picks how long to wait on m_sleepObj, and preClose can cut that
 * wait short. The loop ends when dispatchOneMsg returns false, that is when the worker is closed,
 * the listener is null, or lockReceive throws IllegalStateException; launch starts the thread.
 */
package oracle.jms;

import javax.jms.JMSException;
import javax.jms.Message;
import javax.jms.MessageListener;
import javax.jms.Session;

class AQjmsListenerWorker extends AQjmsObject implements Runnable {

  private AQjmsConsumer m_consumer;

  private MessageListener m_listener;

  private DispatchScheduler m_scheduler;

  private AQjmsSession m_sess;

  /**
   * Monitor for the timed wait between dispatches. preClose notifies it to end a wait early.
   */
  private Object m_sleepObj = new Object();

  /**
   * Set by launch: either a new daemon thread or the thread the ThreadProxy returns.
   */
  private Thread m_workThread;

  AQjmsListenerWorker(AQjmsSession sess, AQjmsConsumer consumer,
      MessageListener listener) throws JMSException {
    // A null scheduler makes the constructor pick the default one.
    this(sess, consumer, listener, null);
  }

  AQjmsListenerWorker(AQjmsSession sess, AQjmsConsumer consumer,
      MessageListener listener, DispatchScheduler scheduler) throws JMSException {

    super("AQjmsListenerWorker", consumer);
    m_sess = sess;
    m_consumer = consumer;
    m_listener = listener;
    m_scheduler = scheduler;
    if (m_scheduler == null) {
      // A default scheduler value of 2 selects AQjmsStatScheduler, and any other value selects
      // AQjmsSimpleScheduler.
      if (AQjmsConstants.getDefaultScheduler() == 2) {
        m_scheduler = new AQjmsStatScheduler(null);
        AQjmsOracleDebug.trace(3, "AQjmsListenerWorker.constructor",
            "Using AQjmsStatScheduler as the DispatchScheduler");
      } else {
        m_scheduler = new AQjmsSimpleScheduler(null);
        AQjmsOracleDebug.trace(3, "AQjmsListenerWorker.constructor",
            "Using AQjmsSimpleScheduler as the DispatchScheduler");
      }
    }
    ((AQjmsObject) consumer).attach(this);
  }

  /**
   * Synchronized on this, like setMessageListener, so a listener change waits for a dispatch in
   * progress. It returns false only to stop run. Lock, receive and onMessage failures all return
   * true, so dispatching goes on.
   */
  private synchronized boolean dispatchOneMsg() {
    AQjmsOracleDebug.trace(3, "AQjmsListenerWorker.dispatchOneMsg", "entry");
    Message message = null;

    if (isClosed() || m_listener == null) {
      AQjmsOracleDebug.trace(3, "AQjmsListenerWorker.dispatchOneMsg",
          "consumer is closed or listener is set to null, EXIT");
      return false;
    }

    // lock the session and then use receiveNoWait
    try {
      ((AQjmsObject) m_consumer).lockReceive("ListenerWorker.dispatchOneMsg", -1);
    } catch (javax.jms.IllegalStateException ie) {
      // IllegalStateException from lockReceive ends the worker. Any other lock failure is reported
      // to the scheduler as type 1, and the loop continues.
      return false;
    } catch (Exception e) {
      AQjmsOracleDebug.traceEx(3, "ListenerWorker.dispatchOneMsg: "
          + "Error in acquiring the lock.", e);
      feedSchedulerException(1, e);
      // continue to invoke onMessage() on the next message
      return true;
    }

    AQjmsOracleDebug.trace(3, "AQjmsListenerWorker.dispatchOneMsg",
        "lockReceive returns, got the lock");

    Exception exc = null;

    // do the receiveNoWait
    try {
      message = m_consumer.receiveForListener();
    } catch (Exception e) {
      AQjmsOracleDebug.traceEx(3, "ListenerWorker.dispatchOneMsg: "
          + "Error in receiving message", e);
      // The normal unlock at the end is not reached on this path, so the lock is released here
      // before returning.
      feedSchedulerException(1, e);
      ((AQjmsObject) m_consumer).unlock("ListenerWorker.dispatchOneMsg");
      return true;
    }

    // A failure while tracing the message ID is ignored, so logging cannot stop a dispatch.
    try {
      AQjmsOracleDebug.trace(3, "AQjmsListenerWorker.dispatchOneMsg",
          "Received the message: "
              + (message == null ? "null message" : message.getJMSMessageID()));
    } catch (Exception e) {}

    // The scheduler sees every receive result, including null when no message was available.
    feedSchedulerData(message);

    if (message != null) {
      try {

        // stopListener sits in the finally block, so it runs even when onMessage throws.
        m_sess.startListener();
        AQjmsOracleDebug.trace(3, "AQjmsListenerWorker.dispatchOneMsg",
            "Before calling onMessage method");
        m_listener.onMessage(message);
        AQjmsOracleDebug.trace(3, "AQjmsListenerWorker.dispatchOneMsg",
            "After calling onMessage method");
      } catch (Exception e) {
        // handle the exception from onMessage()
        AQjmsOracleDebug.traceEx(3, "ListenerWorker.dispatchOneMsg: "
            + "error in onMessage of MessageListener class", e);
        // tell the scheduler that this is because onMessage threw an exception
        exc = e;
      } finally {
        m_sess.stopListener();
      }

      try {
        // Only AUTO_ACKNOWLEDGE and DUPS_OK_ACKNOWLEDGE get a commit or rollback here; in every
        // other mode the worker does neither.
        int acknowledgeMode = m_sess.getAcknowledgeMode();
        if (acknowledgeMode == Session.AUTO_ACKNOWLEDGE
            || acknowledgeMode == Session.DUPS_OK_ACKNOWLEDGE) {
          if (exc == null) {
            m_sess.forceCommit();
            AQjmsOracleDebug.trace(3, "AQjmsListenerWorker.dispatchOneMsg",
                "acknowledged the message just received.");
          } else {
            // If onMessage threw, the session is rolled back and the failure is reported as type
            // 2, apart from the type 1 lock and receive failures.
            m_sess.forceRollback();
            AQjmsOracleDebug.trace(3, "AQjmsListenerWorker.dispatchOneMsg",
                "recover the message just received.");
            feedSchedulerException(2, exc);
          }

        }
      } catch (Exception e) {
        // Acknowledge and rollback errors are only traced, and the lock is still released below.
        AQjmsOracleDebug.traceEx(3, "ListenerWorker.dispatchOneMsg: "
            + "error in acknowledgement or recovery after onMessage", e);
      }

    }

    ((AQjmsObject) m_consumer).unlock("ListenerWorker.dispatchOneMsg");
    AQjmsOracleDebug.trace(3, "AQjmsListenerWorker.dispatchOneMsg",
        "unlock the session and EXIT");
    // True even when no message arrived, so run waits and then polls again.
    return true;
  }

  /**
   * Waits up to millisecond ms on m_sleepObj; a notifyAll from preClose ends the wait early.
   */
  private void doSleep(long millisecond) {
    synchronized (m_sleepObj) {
      // Just in case that setMessageListener() is called to
      // set the listener to null just before the above "synchronized"
      // statement. In this case, this thread should exit right away.
      if (isClosed() || m_listener == null) {
        AQjmsOracleDebug.trace(3, "AQjmsListenerWorker.doSleep",
            "consumer is closed or listener is set to null, EXIT");
        return;
      }

      try {
        AQjmsOracleDebug.trace(3, "AQjmsListenerWorker.doSleep",
            "try to wait for " + millisecond + " milliseconds");
        m_sleepObj.wait(millisecond);
      } catch (Exception e) {
        // An interrupt only ends the wait early, so no harm done.
        AQjmsOracleDebug.traceEx(3, "AQjmsListenerWorker.doSleep: "
            + "Sleep thread might be interrupted.", e);
      }
      AQjmsOracleDebug.trace(3, "AQjmsListenerWorker.doSleep", "exit");
    }
  }

  /**
   * Scheduler errors are only traced, so they never stop dispatching.
   */
  private void feedSchedulerData(Message msg) {
    try {
      if (m_scheduler != null) m_scheduler.feedData(msg);
    } catch (Exception e) {
      AQjmsOracleDebug.traceEx(3, "ListenerWorker.feedSchedulerData: "
          + "Error in feeding data to DispatchScheduler", e);
    }
  }

  /**
   * type is 1 for lock or receive failures and 2 for onMessage failures, as dispatchOneMsg passes
   * them.
   */
  private void feedSchedulerException(int type, Exception e) {
    try {
      if (m_scheduler != null) m_scheduler.feedException(type, e);
    } catch (Exception ex) {
      AQjmsOracleDebug.traceEx(3, "ListenerWorker.feedSchedulerException: "
          + "Error in feeding exception to DispatchScheduler", ex);
    }
  }

  Thread getListenerWorkerThread() {
    return m_workThread;
  }

  synchronized MessageListener getMessageListener() {
    return m_listener;
  }

  void launch() throws JMSException {
    launch(null);
  }

  /**
   * With no proxy a daemon thread is created, so it does not keep the JVM alive. Otherwise the
   * proxy starts the worker and returns its thread. Any failure is rethrown as JMS error 237.
   */
  void launch(ThreadProxy proxy) throws JMSException {
    // launch a new thread to run in this object
    try {
      
      if (proxy == null)
      {
    	m_workThread = new Thread(this);
    	m_workThread.setDaemon(true);
    	m_workThread.start();
      }
      else
	    m_workThread = proxy.launch( this );
    } catch (Exception e) {
      AQjmsOracleDebug
          .traceEx(3, "ListenerWorker.launch: error in staring the listening thread", e);
      AQjmsError.throwEx(237, e);
    }
  }

  /**
   * Wakes a worker that is inside doSleep. run then calls dispatchOneMsg, which sees isClosed and
   * returns false, so the thread exits.
   */
  protected void preClose() {
    synchronized (m_sleepObj) {
      m_sleepObj.notifyAll();
    }
  }

  public void run() {
    while (true) {
      AQjmsOracleDebug.trace(3, "AQjmsListenerWorker.run",
          "Before dispatchOneMsg to dispatch a message to the listener");

      if (!dispatchOneMsg()) {
        AQjmsOracleDebug.trace(3, "AQjmsListenerWorker.run",
            "dispatchOneMsg return false, EXIT");
        return;
      }
      AQjmsOracleDebug.trace(3, "AQjmsListenerWorker.run",
          "After dispatchOneMsg, Before get the next sleep time ");

      // sleep for some time
      long ms = m_scheduler.getNextSleepTime();
      AQjmsOracleDebug.trace(3, "AQjmsListenerWorker.run", "sleep " + ms
          + " millisecond.");

      // Object.wait(0) would wait with no time limit, so a zero sleep time skips the wait and
      // dispatches again at once.
      if (ms != 0) doSleep(ms);
    }
  }

  /**
   * Synchronized with dispatchOneMsg, so the new listener takes effect from the next dispatch. A
   * null listener makes dispatchOneMsg or doSleep end the loop.
   */
  synchronized void setMessageListener(MessageListener listener) {
    m_listener = listener;
    if (listener == null) {
      this.notifyAll();
    }
  }

  /**
   * Also replaces the scheduler that run asks for the following sleep times.
   */
  synchronized void setMessageListener(MessageListener listener, DispatchScheduler scheduler) {
    m_listener = listener;
    m_scheduler = scheduler;
    if (listener == null) {
      this.notifyAll();
    }
  }
}
