/*
 * Declares the administrative operations on one queue, in five groups: starting and stopping
 * enqueue and dequeue, altering or dropping the queue, managing subscribers, granting or revoking
 * queue privileges, and scheduling propagation to a destination. It holds no state, and each
 * method may throw AQException.
 */
package oracle.AQ;

import java.util.Date;

/**
 * The administrative operations of a queue (AQQueue extends it; AQOracleQueue implements them).
 */
public interface AQQueueAdmin
{
  public void start() throws AQException;
  /**
   * The two flags choose which of enqueue and dequeue to start; start() with no arguments sits
   * beside it.
   */
  public void start(boolean enqueue, boolean dequeue) throws AQException;
  public void startEnqueue() throws AQException;
  public void startDequeue() throws AQException;

  public void stop(boolean wait) throws AQException;
  /**
   * The wait flag is passed through with each stop variant; the single-sided variants name their
   * side.
   */
  public void stop(boolean enqueue, boolean dequeue, boolean wait) throws AQException;
  public void stopEnqueue(boolean wait) throws AQException;
  public void stopDequeue(boolean wait) throws AQException;

  public void alterQueue(AQQueueProperty property) throws AQException;
  public void drop() throws AQException;

  /**
   * The subscriber is given with a rule string; alterSubscriber takes the same pair.
   */
  public void addSubscriber(AQAgent subscriber, String rule) throws AQException;
  public void alterSubscriber(AQAgent subscriber, String rule) throws AQException;
  public void removeSubscriber(AQAgent subscriber) throws AQException;

  public void grantQueuePrivilege(String privilege, String grantee) throws AQException;
  /**
   * This overload adds the grant option; the two-argument form leaves it out.
   */
  public void grantQueuePrivilege(String privilege, String grantee, boolean grantOption)
    throws AQException;
  public void revokeQueuePrivilege(String privilege, String grantee) throws AQException;

  /**
   * Duration and latency are boxed Doubles, so null can be passed; what null means is left to the
   * implementation.
   */
  public void schedulePropagation(String destination, Date start, Double duration,
                                  String nextTime, Double latency) throws AQException;
  public void alterPropagationSchedule(String destination, Double duration, String nextTime,
                                       Double latency) throws AQException;
  public void unschedulePropagation(String destination) throws AQException;
  public void enablePropagationSchedule(String destination) throws AQException;
  public void disablePropagationSchedule(String destination) throws AQException;
}
