package oracle.jms;

/**
 * Lets an application supply the threads that run message listeners.
 */
public interface ThreadProxy
{
  /** Starts r on a thread of the application's and returns that thread. */
  Thread launch(Runnable r) throws Exception;
}
