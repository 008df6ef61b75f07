package oracle.AQ;

/**
 * Options of an enqueue. The int values are bound as they are, so they are the database's codes.
 * The sequence deviation is unset (null) unless set: DEVIATION_BEFORE (with the relative message
 * id) or DEVIATION_TOP.
 */
public class AQEnqueueOption
{
  public static final int VISIBILITY_IMMEDIATE = 1;
  public static final int VISIBILITY_ONCOMMIT = 2;

  /**
   * DEVIATION_BEFORE has the same value, 2, as VISIBILITY_ONCOMMIT. The two sets are separate
   * codes and must not be mixed.
   */
  public static final int DEVIATION_BEFORE = 2;
  public static final int DEVIATION_TOP = 3;

  private int visibility = VISIBILITY_ONCOMMIT;
  private byte[] rel_msg_id;
  /**
   * Boxed so that null can mean no deviation. There is no getter; code in the package reads the
   * field directly.
   */
  Integer seq_deviation;
  private String transformation;

  public AQEnqueueOption()
  {
  }

  public int getVisibility()                    { return visibility; }
  public void setVisibility(int visibility)     { this.visibility = visibility; }

  public byte[] getRelMessageId()               { return rel_msg_id; }
  /**
   * Kept by reference, not copied.
   */
  public void setRelMessageId(byte[] id)        { rel_msg_id = id; }

  public void setSequenceDeviation(int deviation)
  {
    seq_deviation = Integer.valueOf(deviation);
  }

  public String getTransformation()             { return transformation; }
  public void setTransformation(String name)    { transformation = name; }
}
