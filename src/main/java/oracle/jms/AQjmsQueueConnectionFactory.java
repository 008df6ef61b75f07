package oracle.jms;

import java.io.Serializable;
import java.sql.Connection;
import java.util.Properties;

import javax.jms.JMSException;
import javax.jms.QueueConnection;
import javax.jms.QueueConnectionFactory;
import javax.naming.Reference;
import javax.naming.Referenceable;
import javax.sql.DataSource;

import oracle.jdbc.pool.OracleOCIConnectionPool;

/***************************************************************************
 * 
 * NAME
 *   AQjmsQueueConnectionFactory.java - AQ JMS QueueConnectionFactory.
 *
 * DESCRIPTION
 *
 * AQjmsQueueConnectionFactory extends AQjmsConnectionFactory for implementing
 * QueueConnectionFactory for Oracle Implementation of JMS in OSDT
 *
 ***************************************************************************/
public class AQjmsQueueConnectionFactory extends AQjmsConnectionFactory 
       implements QueueConnectionFactory, Referenceable, Serializable
{

		/********************* Class Variables ***************************/
  	static Class dataSourceClass ;

		/************************* Constructors **************************/
    AQjmsQueueConnectionFactory()
    {
    }
    /**
     * Constructor of QueueConnectionFactory from a data source name
     *
     * @param data_source_name name of the data source to look up
     * @exception JMSException  JMS exception
     */
    AQjmsQueueConnectionFactory(String data_source_name) throws JMSException
    {
        // Each constructor clears the settings of the other connection styles, because
        // createQueueConnection picks the style by which fields are non-null.
        hostname = null;
        oracle_sid = null;
        portno = 0;
        jdbc_driver = null;
        jdbc_conn_str = null;
        jdbc_info = null;

        // The DataSource class is resolved once and cached in the static field for later lookups.
        data_source = (DataSource) AQjmsUtil.lookupObject
           (data_source_name, 
						dataSourceClass != null ? dataSourceClass : 
						(dataSourceClass = classForName("javax.sql.DataSource"))
           );

        AQjmsOracleDebug.trace(5,"AQjmsQueueConnectionFactory - constructor",
                      "data source name: " + data_source_name);
    }

    /**
     * Constructor of QueueConnectionFactory from host, sid, port and driver
     *
     * @param hostname database host
     * @param oracle_sid database sid
     * @param portno database port
     * @param driver jdbc driver type (thin, oci8 or oci); thin if null
     * @exception JMSException  if the driver type is invalid
     */
    AQjmsQueueConnectionFactory(String hostname, String oracle_sid, 
                                int portno, String driver) 
      throws JMSException
    {
        this.hostname = hostname;
        this.oracle_sid = oracle_sid;
        this.portno = portno;
        data_source = null;
        // The driver name is matched without regard to case and stored in lower case; a null
        // driver means thin and any unknown name throws error 135.
        if (driver != null)
        {
          if(driver.equalsIgnoreCase("thin"))
            this.jdbc_driver = "thin";
          else if(driver.equalsIgnoreCase("oci8"))
            this.jdbc_driver = "oci8";
          else if(driver.equalsIgnoreCase("oci"))
            this.jdbc_driver = "oci";
          else 
            AQjmsError.throwEx(135, driver);
        }
        else
          this.jdbc_driver = "thin";

        this.jdbc_conn_str = null;
        this.jdbc_info = null;

        AQjmsOracleDebug.trace(5,"AQjmsQueueConnectionFactory - constructor",
                      "hostname: " + hostname + "  oracle_sid: " + oracle_sid +
                      "  port_no: " + portno + "  driver: " + driver);
    }

    /**
     * Constructor of QueueConnectionFactory from a jdbc connect string
     *
     * @param jdbc_conn_str jdbc connect string
     * @param jdbc_info jdbc connection properties
     * @exception JMSException  JMS exception
     */
    AQjmsQueueConnectionFactory(String jdbc_conn_str, Properties jdbc_info) 
      throws JMSException
     {
        this.hostname = null;
        this.oracle_sid = null;
        this.portno = 0;
        this.jdbc_driver = null;
        this.data_source = null;
        this.jdbc_conn_str = jdbc_conn_str;
        this.jdbc_info = jdbc_info;

        AQjmsOracleDebug.trace(5,"AQjmsQueueConnectionFactory - constructor",
                      "with jdbc connect string");
     }
    /**
     * Constructor of QueueConnectionFactory from a data source object
     *
     * @param ds the data source
     * @exception JMSException  JMS exception
     */
    AQjmsQueueConnectionFactory(DataSource ds) throws JMSException
    {
        hostname = null;
        oracle_sid = null;
        portno = 0;
        jdbc_driver = null;
        jdbc_conn_str = null;
        jdbc_info = null;

        data_source = ds;
        AQjmsOracleDebug.trace(5,"AQjmsQueueConnectionFactory - constructor",
                         "data source object: " + ds);
    }

		/************************** Utility Method **************************/
  	static Class classForName ( String name )
		{
			// Turns the checked ClassNotFoundException into an Error so that it can be used inside
			// a field initializer expression.
			try
			{
      	return Class.forName ( name );
			}
			catch (ClassNotFoundException e)
			{
      	throw new NoClassDefFoundError(e.getMessage());
			}
		}

		/*************************** Public Methods **************************/
    public QueueConnection createQueueConnection() throws JMSException
    {
      // Precedence is the connect string first, then the data source, then host, sid and port.
      QueueConnection qc = null;
      if(jdbc_conn_str != null)
        qc = new AQjmsConnection(jdbc_conn_str, jdbc_info, 
                                 10);
      else if(data_source != null)
        qc = new AQjmsConnection(data_source, null, null,
                                 10);
      else
        qc = new AQjmsConnection(hostname, oracle_sid, portno, null, null,
                                 jdbc_driver, 10);
      ((AQjmsConnection)qc).setCompliant(compliant);

      AQjmsOracleDebug.trace(5,"AQjmsQueueConnectionFactory.createQueueConnection",
                             "Connection created successfully");
      return qc;

    }
    
    /**
     * Creates a queue connection with the given user name and password
     *
     * @param username the user name
     * @param password the password
     * @exception JMSException  JMS exception
     */
    public QueueConnection createQueueConnection(String username, 
                                                 String password) 
                                                 throws JMSException
    {
       QueueConnection qc = null;
       Properties jdbc_info_withpwd = null;


       AQjmsOracleDebug.trace(5,"AQjmsQueueConnectionFactory.createQueueConnection",
                              "with user/pwd");

       // With both a connect string and properties, the user and password are put into a copy, so
       // the shared jdbc_info of the factory stays unchanged.
       if(jdbc_conn_str != null) {
         if(jdbc_info != null)  {
           // If both are null the stored properties are used as they are, keeping any user and
           // password already in them.
           if(username != null || password != null)  {
             jdbc_info_withpwd = (Properties)jdbc_info.clone();
             if(username != null)
               jdbc_info_withpwd.put("user", username);
             if(password != null)
               jdbc_info_withpwd.put("password", password);
           } 
           else
             jdbc_info_withpwd = jdbc_info;
           qc = new AQjmsConnection(jdbc_conn_str, 
                                     jdbc_info_withpwd,
                                     10);
         }
         else
           qc = new AQjmsConnection(jdbc_conn_str, username, 
                                    password, 10); 
       }
       else if(data_source != null)
         qc = new AQjmsConnection(data_source, username, 
                                  password, 10);
       else
         qc = new AQjmsConnection(hostname, oracle_sid, portno,
                                  username, password, jdbc_driver,
                                  10);
       ((AQjmsConnection)qc).setCompliant(compliant);

       AQjmsOracleDebug.trace(5,"AQjmsQueueConnectionFactory.createQueueConnection w/username/password",
                              "Connection created successfully");
       return qc;

    }
    /**
     * Creates a queue connection on an existing jdbc connection
     *
     * @param jdbc_conn java.sql.Connection
     * @exception JMSException  JMS exception
     */
    public static QueueConnection createQueueConnection(Connection jdbc_conn)
      throws JMSException
    {
      QueueConnection qc = null;
      // This static form does not set the compliant flag; use the overload taking a boolean to set
      // it.
      qc = new AQjmsConnection(jdbc_conn, 10);
      AQjmsOracleDebug.trace(5,"AQjmsQueueConnectionFactory.createQueueConnection w/jdbc_conn",
                             "Connection created successfully");
      return qc;

    }

    public static QueueConnection createQueueConnection(Connection jdbc_conn, boolean compliant)
      throws JMSException
    {
      QueueConnection qc = null;
      qc = new AQjmsConnection(jdbc_conn, 10);
      ((AQjmsConnection)qc).setCompliant(compliant);
      AQjmsOracleDebug.trace(5,"AQjmsQueueConnectionFactory.createQueueConnection w/jdbc_conn",
                             "Connection created successfully");
      return qc;

    }
    /**
     * Creates a queue connection on an OCI connection pool
     *
     * @param ocipool OracleOCIConnectionPool as parameter
     * @exception JMSException  JMS exception
     */
    public static QueueConnection createQueueConnection(OracleOCIConnectionPool ocipool)
      throws JMSException
    {
      QueueConnection qc = null;
      // This static form does not set the compliant flag; use the overload taking a boolean to set
      // it.
      qc = new AQjmsConnection(ocipool,10);
      AQjmsOracleDebug.trace(5,"AQjmsQueueConnectionFactory.createQueueConnection w/OCI_conn_pool",
                             "Connection created successfully");
      return qc;
    }

    public static QueueConnection createQueueConnection(OracleOCIConnectionPool ocipool, boolean compliant)
      throws JMSException
    {
      QueueConnection qc = null;
      qc = new AQjmsConnection(ocipool,10);
      ((AQjmsConnection)qc).setCompliant(compliant);
      AQjmsOracleDebug.trace(5,"AQjmsQueueConnectionFactory.createQueueConnection w/OCI_conn_pool",
                             "Connection created successfully");
      return qc;
    }

    boolean getCompliant()
    {
      return this.compliant;
    }
    public Reference getReference()
    {
      // The reference names only the class and its factory and carries no addresses, so host, sid,
      // data source and flags are not restored from it.
      return new Reference("oracle.jms.AQjmsQueueConnectionFactory", 
                       "oracle.jms.AQjmsConnectionFactory",
                       null
                    ); 
    }
    /**
     * Only connections created after this call pick up the new value.
     */
    void setCompliant(boolean flag)
    {
      this.compliant = flag;
      AQjmsOracleDebug.trace(4,"AQjmsQueueConnectionFactory.setCompliant",
                             new StringBuffer().append("Current <compliant> is set to:")
                                              .append(flag).toString());
    }
}
