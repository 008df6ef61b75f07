package oracle.AQ;

/**
 * <p>The <CODE>AQConstants</CODE> class holds the constants shared by the AQ classes;
 *    AQjmsConstants extends it.
 */
public class AQConstants
{
  /** Payload type of a queue holding object (ADT) messages **/
  public static final int OBJECT_TYPE_PAYLOAD = 1;
  /** Payload type of a queue holding RAW messages **/
  public static final int RAW_TYPE_PAYLOAD    = 2;
}
