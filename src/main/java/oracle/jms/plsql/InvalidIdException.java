/*
 * Package exception carrying ERROR_INVALID_ID, which getErrorCode returns unchanged.
 */
package oracle.jms.plsql;

public class InvalidIdException extends JmsPlsException {

  public InvalidIdException ()
  {
    super (Constants.ERROR_INVALID_ID);
  }
}
