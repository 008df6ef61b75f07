package oracle.jms;

import java.io.Serializable;
import java.sql.Connection;
import java.util.Properties;

import javax.jms.JMSException;
import javax.jms.TopicConnection;
import javax.jms.TopicConnectionFactory;
import javax.naming.Reference;
import javax.naming.Referenceable;
import javax.sql.DataSource;

import oracle.jdbc.pool.OracleOCIConnectionPool;

/**
 * <p>A client uses AQjmsTopicConnectionFactory objects to create JMS
 * topic connections, i.e. TopicConnection objects. It implements the
 * TopicConnectionFactory interface.</p>
 *
 *@see oracle.jms.AQjmsQueueConnectionFactory
 *@see oracle.jms.AQjmsConnectionFactory
 */

public class AQjmsTopicConnectionFactory extends AQjmsConnectionFactory
        implements TopicConnectionFactory, Referenceable, Serializable{
    /**
     * Default constructor.
     */
    AQjmsTopicConnectionFactory()
    {
        super();
    }

    AQjmsTopicConnectionFactory(String data_source_name)
         throws JMSException
    {
      // A data source factory clears all host, driver and JDBC URL settings, because
      // createTopicConnection picks its branch from whichever field is non-null.
      super.hostname    = null;
      super.oracle_sid  = null;
      super.portno      = 0;
      super.jdbc_driver = null;
      super.jdbc_conn_str = null;
      super.jdbc_info = null;

      // get the datasource
      super.data_source = (DataSource) AQjmsUtil.lookupObject(
                                         data_source_name, DataSource.class);

      AQjmsOracleDebug.trace(5, 
                             "AQjmsTopicConnectionFactory - constructor",
                             "data source name: " + data_source_name);
    }

    /**
     * Constructor that takes general connection information. If jdbcDriver
     * is null jdbc thin driver will be used.
     *
     * @param hostName       hostname for connection
     * @param oracleSid     SID of the database
     * @param portNum        port number
     * @param jdbcDriver The JDBC driver used (thin, oci8 or OCI). if it is null thin driver is used
     *
     *@exception JMSException If the JDBC driver name is not recognized
     */
    AQjmsTopicConnectionFactory(String hostName, String oracleSid,
        int portNum, String jdbcDriver) throws JMSException
    {
        // Host-based settings; data source and URL fields are nulled so the host branch is the one
        // taken.
        super.hostname   = hostName;
        super.oracle_sid = oracleSid;
        super.portno     = portNum;
        super.data_source = null;

        // Driver names are matched without case but stored in lower case; any other name fails
        // with error 135, and null means thin.
        if (jdbcDriver != null)
        {
            if (jdbcDriver.equalsIgnoreCase("thin"))
            {
                super.jdbc_driver = "thin";
            }
            else if (jdbcDriver.equalsIgnoreCase("oci8"))
            {
                super.jdbc_driver = "oci8";
            }
            else if (jdbcDriver.equalsIgnoreCase("oci"))
            {
                super.jdbc_driver = "oci"; 
            }
            else
            {
                AQjmsError.throwEx(135,
                                   jdbcDriver); 
            }
        }
        else
        {
            super.jdbc_driver = "thin";
        }

        super.jdbc_conn_str = null;
        super.jdbc_info = null;
    }

    AQjmsTopicConnectionFactory(String jdbc_conn_str,
                                Properties jdbc_info)
    throws JMSException
    {
        // A non-null URL wins over every other setting when a connection is made.
        super.hostname   = null;
        super.oracle_sid = null;
        super.portno     = 0;
        super.jdbc_driver = null;
        super.data_source = null;
        super.jdbc_conn_str = jdbc_conn_str;
        super.jdbc_info = jdbc_info;
    }

    /**
     * Only the data source is kept, so connections come from it unless a URL is also set later.
     */
    AQjmsTopicConnectionFactory(DataSource ds) throws JMSException
    {
        super.hostname   = null;
        super.oracle_sid = null;
        super.portno     = 0;
        super.jdbc_driver = null;
        super.jdbc_conn_str = null;
        super.jdbc_info = null;

        super.data_source = ds;

        AQjmsOracleDebug.trace(5, 
                              "AQjmsTopicConnectionFactory - constructor",
                              "data source object: "+ ds);
    }

    /**
     * Create a TopicConnection.
     */
    public TopicConnection createTopicConnection()
         throws JMSException
    {
         AQjmsConnection   connection   = null;

         // Precedence is JDBC URL, then data source, then host/SID/port; 20 is passed in every
         // branch of both overloads.
         if (super.jdbc_conn_str != null)
         {
             connection = new AQjmsConnection(super.jdbc_conn_str, 
                                              super.jdbc_info, 
                                              20); 
         }
         else if (super.data_source != null)
         {
             // Null user and password leave credentials to the data source itself.
             connection =
                 new AQjmsConnection(super.data_source, 
                                     null, null,
                                     20);
         }
         else
         {
             connection =
                 new AQjmsConnection(super.hostname,
                                     super.oracle_sid,
                                     super.portno,
                                     null, null,
                                     super.jdbc_driver, 
                                     20);
         }

         // set the corresponding flag
         connection.setCompliant(super.compliant);

         return connection;
    }

    /**
     * Create a topic connnection with the specified user identity.
     *
     *@param userName the caller's name
     *@param password the caller's password
     *
     *@exception JMSException If unable to create the connection
     */
    public TopicConnection createTopicConnection(String userName,
                                                 String password)
       throws JMSException
    {
         AQjmsConnection connection    = null;

         if (super.jdbc_conn_str != null)
         {
             if (super.jdbc_info != null)
             {
                              Properties       jdbc_info    = null;
                 // With neither name nor password given, the stored properties are used as is;
                 // otherwise a clone is changed so the factory's own properties stay untouched.
                 if((userName == null) && (password == null))
                  jdbc_info =  super.jdbc_info;
                 else
                 {
                     jdbc_info = (Properties) super.jdbc_info.clone();
                     // Properties extends Hashtable, which takes no null value, so only the
                     // given one of name and password is put.
                     if (userName != null)
                       jdbc_info.put("user", userName);
                     if (password != null)
                       jdbc_info.put("password", password);
                 }
                 connection = new AQjmsConnection(super.jdbc_conn_str, 
                                                  jdbc_info, 
                                                  20);
             }
             else
             {
                 // Without stored properties, the credentials go straight to the connection.
                 connection = new AQjmsConnection(super.jdbc_conn_str, 
                                                  userName, password, 
                                                  20);
             }
         }
         else if (super.data_source != null)
         {
             connection =
                 new AQjmsConnection(super.data_source, 
                                     userName,
                                     password,
                                     20);
         }
         else
         {
             connection = new 
                  AQjmsConnection(super.hostname,
                                  super.oracle_sid,
                                  super.portno,
                                  userName,
                                  password,
                                  super.jdbc_driver, 
                                  20);
         }

         // set the <compliant> flag
         connection.setCompliant(super.compliant);

         return connection;
    }

    /**
     * Create a TopicConnection using an existing JDBC Connection
     *
     * @param conn the JDBC Connection
     *
     * @return the JMS connection
     *
     * @exception JMSException if unable to create connection
     */
    public static TopicConnection createTopicConnection(Connection conn)
        throws JMSException
    {
        AQjmsConnection   jms_conn     = null;

        // Connections made from an existing JDBC connection keep the connection's default
        // compliant setting, not this factory's.
        jms_conn = new AQjmsConnection(conn, 20);

        return jms_conn;
    }

    /**
     * Create a TopicConnection using an existing JDBC Connection and
     * set its compliant flag
     *
     * @param conn the JDBC Connection
     * @param compatible the compliant flag for the connection
     *
     * @return the JMS connection
     *
     * @exception JMSException if unable to create connection
     */
    public static TopicConnection createTopicConnection(Connection conn, boolean compatible)
        throws JMSException
    {
       TopicConnection topic_conn = null;
       topic_conn = createTopicConnection(conn);
       ((AQjmsConnection)topic_conn).setCompliant(compatible);
       return topic_conn;
    }

    /**
     * Create a TopicConnection using an OCI connection pool.
     *
     * @param conn the OCI connection pool
     *
     * @return the JMS connection
     *
     * @exception JMSException if unable to create connection
     */
    public static TopicConnection createTopicConnection(
                                    OracleOCIConnectionPool conn)
        throws JMSException
    {
        AQjmsConnection   jms_conn     = null;

        // Like the JDBC connection variant, this ignores any factory's compliant flag.
        jms_conn = new AQjmsConnection(conn, 20);

        return jms_conn;
    }

    /**
     * Create a TopicConnection using an OCI connection pool and set its
     * compliant flag
     *
     * @param conn the OCI connection pool
     * @param compatible the compliant flag for the connection
     *
     * @return the JMS connection
     *
     * @exception JMSException if unable to create connection
     */
    public static TopicConnection createTopicConnection(
                               OracleOCIConnectionPool conn, boolean compatible)
        throws JMSException
    {
       TopicConnection topic_conn = null;
       topic_conn = createTopicConnection(conn);
       ((AQjmsConnection)topic_conn).setCompliant(compatible);
       return topic_conn;
    }

    boolean getCompliant()
    {
       return super.compliant;
    }

    public Reference getReference()
    {
      // The factory class is the parent connection factory, which is what rebuilds the object from
      // this reference.
      return new Reference("oracle.jms.AQjmsTopicConnectionFactory",
                         "oracle.jms.AQjmsConnectionFactory",
                         null);
    }

    void setCompliant(boolean compliant)
    { 
      super.compliant = compliant; 

      AQjmsOracleDebug.trace(4,
                             "AQjmsTopicConnectionFactory.setCompliant",
                             "Current <compliant> is set to:" + compliant);
    }

}
