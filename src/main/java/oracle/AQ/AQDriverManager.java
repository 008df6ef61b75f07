package oracle.AQ;

/**
 * Driver-wide AQ settings.
 */
public class AQDriverManager
{
  /** Queues keep their enqueue/dequeue statements between calls. */
  private static boolean stmt_caching = true;

  /**
   * All members are static, so the class is never instantiated.
   */
  private AQDriverManager() { }

  /**
   * Nothing in this class changes stmt_caching, so this always returns true.
   */
  public static boolean isStmtCachingEnabled()
  {
    return stmt_caching;
  }

  /**
   * Whether the native OCI enqueue/dequeue path may be used. Always false: this build has no
   * native client library, so every AQ operation goes through JDBC.
   */
  public static boolean isOciAQEnabled()
  {
    return false;
  }
}
