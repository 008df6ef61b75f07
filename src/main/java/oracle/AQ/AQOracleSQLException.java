package oracle.AQ;

import java.sql.SQLException;

/**
 * An AQException wrapping a JDBC error: it carries the SQL error code and message and has the
 * SQLException as its cause.
 */
public class AQOracleSQLException extends AQException
{
  public AQOracleSQLException(SQLException e)
  {
    // A null e throws NullPointerException here, because its code and message are read first.
    super(e.getErrorCode(), e.getMessage(), e);
  }
}
