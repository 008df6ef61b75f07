package oracle.jms;

import java.io.Serializable;
import java.util.Hashtable;
import java.util.Properties;

import javax.jms.Connection;
import javax.jms.ConnectionFactory;
import javax.jms.JMSException;
import javax.naming.Context;
import javax.naming.Name;
import javax.naming.NamingEnumeration;
import javax.naming.NamingException;
import javax.naming.Reference;
import javax.naming.Referenceable;
import javax.naming.directory.Attribute;
import javax.naming.directory.Attributes;
import javax.naming.directory.DirContext;
import javax.naming.directory.SearchControls;
import javax.naming.directory.SearchResult;
import javax.naming.spi.ObjectFactory;
import javax.sql.DataSource;

/*  *** Connection Factory Classes ResponsibilityS ***
  1. Is able to create a topic/queue connection based
     on the application request

 *** Deviation from spec / assumptions ***
 1. Method level synchronization not added for get/set properties method
    Assumes one thread per connection from the appl
**/
public class AQjmsConnectionFactory implements ObjectFactory,
                         ConnectionFactory, Referenceable, Serializable
{
   /** Hostname for Oracle Server **/
   String         hostname;
   /** Oracle SID (Service?)      **/
   String         oracle_sid;
   /** port no for Oracle Server **/
   int            portno;
   /* JDBC Driver for Oracle DB.
   * This is to determine if the connection is
   * via a thin driver (jdbc:oracle:thin:@<host>:
   * <port>:<sid>) or (`jdbc:oracle:oci8:@<host>:<port>:<sid>) */
   String         jdbc_driver;
   // cached jdbc connect string and its connection properties
   String        jdbc_conn_str;
   Properties    jdbc_info;
   String        user;  // user name
   String        passwd;  // password
   String        classname; // class name

   DataSource     data_source;
   boolean        compliant = AQjmsConstants.IS_COMPLIANT; // Is it spec-complaint behavior?
   static final String HOST_ATTR = "host";
   static final String PORT_ATTR = "port";
   static final String SID_ATTR = "sid";
   static final String JDBC_CNN_ATTR = "jdbc_connect_string";
   static final String JDBC_DRV_ATTR = "driver";
   static final String USER_NAM_ATTR = "username";
   static final String PASSWORD_ATTR = "password";

   static Class dataSourceClass;

   public AQjmsConnectionFactory() {
        //Initialise it with default values
        hostname = null;
        oracle_sid = null;
        portno = 0;
        jdbc_driver = AQjmsConstants.DEFAULT_JDBC_DRIVER_STR;
        data_source = null;
        jdbc_conn_str = null;
        jdbc_info = null;
        user = null;  // user name
        passwd = null;  // password
        classname = null;
   }

   /**
    * Looks the name up through AQjmsUtil and casts the result to DataSource; the thin driver is
    * not defaulted here because createConnection never reaches the host/port branch while
    * data_source is set.
    */
   AQjmsConnectionFactory(String dataSourceName) throws JMSException
       {
       this.hostname = null;
       this.oracle_sid = null;
       this.portno = 0;
       this.jdbc_driver = null;
       this.jdbc_conn_str = null;
       this.jdbc_info = null;
       // The DataSource Class object is cached in the static field on first use, so later
       // constructions skip Class.forName.
       this.data_source = (DataSource)AQjmsUtil.lookupObject(dataSourceName, (dataSourceClass != null) ? dataSourceClass : (dataSourceClass = AQjmsConnectionFactory.classForName("javax.sql.DataSource")));

       AQjmsOracleDebug.trace(5, "AQjmsConnectionFactory - constructor", "data source name: "+dataSourceName);
       }

   AQjmsConnectionFactory(String hostname, String oracle_sid, int portno,
                          String driver) throws JMSException
   {
        this.hostname = hostname;
        this.oracle_sid = oracle_sid;
        this.portno = portno;
        this.data_source = null;
        // The driver name is matched case-insensitively but stored in canonical lower-case form,
        // e.g. "THIN" is stored as "thin"; a null driver falls back to the thin default.
        if (driver != null)
        {
          if (driver.equalsIgnoreCase(AQjmsConstants.DEFAULT_JDBC_DRIVER_STR))
            this.jdbc_driver = AQjmsConstants.DEFAULT_JDBC_DRIVER_STR;
          else if (driver.equalsIgnoreCase("oci8"))
            this.jdbc_driver = "oci8";
          else if (driver.equalsIgnoreCase("oci"))
                 this.jdbc_driver = "oci";
          else
            AQjmsError.throwEx(135,
                               driver);
        }
        else
          this.jdbc_driver = AQjmsConstants.DEFAULT_JDBC_DRIVER_STR;

        this.jdbc_conn_str = null;
        this.jdbc_info = null;

        AQjmsOracleDebug.trace(5, "AQjmsConnectionFactory - constructor",
                        "hostname: "+hostname+"  oracle_sid: "+oracle_sid+
                        "  port_no: "+portno+"  driver: "+driver);
    }

   /** constructor for AQjmsConnectionFactory
   *
   * Note: exceptions - JMSException
   *       function - This constructor caches the jdbc connect string
   */
   AQjmsConnectionFactory(String jdbc_conn_str,
                          Properties jdbc_info) throws JMSException
      {
         this.hostname = null;
         this.oracle_sid = null;
         this.portno = 0;
         this.jdbc_driver = null;
         this.data_source = null;
         this.jdbc_conn_str = jdbc_conn_str;
         this.jdbc_info = jdbc_info;

         AQjmsOracleDebug.trace(5,"AQjmsConnectionFactory - constructor",
                                "with jdbc connect string");

    }
   // constructor for AQjmsConnectionFactory
   AQjmsConnectionFactory(DataSource data_source)
                          throws JMSException
    {
       hostname = null;
       oracle_sid = null;
       portno = 0;
       jdbc_driver = null;
       this.jdbc_conn_str = null;
       this.jdbc_info = null;
       this.data_source = data_source;

       AQjmsOracleDebug.trace(5,
        "AQjmsConnectionFactory - constructor",
        "data source object: "+data_source);
    }

    /**
     * Turns a missing class into NoClassDefFoundError, an Error, so callers need not declare
     * ClassNotFoundException.
     */
    static Class classForName(String className)
        {
        try {
            return Class.forName(className);
            }
        catch(ClassNotFoundException classNotFoundExc) {
            throw new NoClassDefFoundError(classNotFoundExc.getMessage());
            }
        }

/**
* <p>
* Returns a Connection to the JMS Provider.
*
* @return the Connection object
**/
   public Connection createConnection() throws JMSException {
           AQjmsConnection connection = null;
           String username = null;
           String password = null;
           if (jdbc_conn_str != null) {  // use the jdbc info
              connection = new AQjmsConnection(jdbc_conn_str,
                                               jdbc_info, AQjmsConstants.UNIFIED);
             }
            else if (data_source != null) {  // use the data_source, if not null
              connection = new AQjmsConnection(data_source, null, null,
                                                AQjmsConstants.UNIFIED);
              }
           else {   // the old way
              connection = new AQjmsConnection(hostname,
                                               oracle_sid, portno,
                                               username,
                                               password, 
                                               jdbc_driver, AQjmsConstants.UNIFIED);
              }

           // Each connection takes the factory's compliance flag at creation time; changing the
           // flag later does not affect connections already made.
           connection.setCompliant(compliant); 
           AQjmsOracleDebug.trace(5, "AQjmConnectionFactory.createConnection", "Connection created successfully");
           return (Connection)connection;

        }

/**
* <p>
* Returns a Connection to the JMS Provider for the given user.
*
* @param username the username
* @param password the password
* @return the Connection object
**/
   public Connection createConnection(String username,
                                               String password) throws JMSException {
           AQjmsConnection connection = null;
           Properties jdbc_info_temp = null;
           AQjmsOracleDebug.trace(5, "AQjmsConnectionFactory.createConnection", "with user/pwd");

           if (jdbc_conn_str != null) { // use the jdbc info
           // The stored properties are cloned before the credentials are added, so the cached
           // jdbc_info is never changed. When both credentials are null, the stored properties are
           // passed through unchanged.
           if (jdbc_info != null) {
               if (username == null && password == null) {
                   jdbc_info_temp = jdbc_info;
               } else {
                   jdbc_info_temp = (Properties) jdbc_info.clone();
                   // Properties extends Hashtable, which takes no null value, so only the given
                   // one of username and password is put.
                   if (username != null)
                     jdbc_info_temp.put("user", username);
                   if (password != null)
                     jdbc_info_temp.put("password", password);
               }
               connection = 
                   new AQjmsConnection(jdbc_conn_str, jdbc_info_temp,
                                                    AQjmsConstants.UNIFIED);
           } else
             connection = new AQjmsConnection(jdbc_conn_str,
                                              username,
                                              password, 
                                              AQjmsConstants.UNIFIED);
           } else if (data_source != null) {  // use the data source, if not null
           connection = new AQjmsConnection(data_source, username,
                                            password, AQjmsConstants.UNIFIED);
           } else { // the old way
           connection = new AQjmsConnection(hostname,
                                            oracle_sid, portno, username,
                                            password, jdbc_driver,
                                            AQjmsConstants.UNIFIED);
           }
   
           connection.setCompliant(compliant); 
           AQjmsOracleDebug.trace(5, "AQjmsConnectionFactory.createConnection w/username/password", "Connection created successfully");

           return (Connection)connection;
   }

   /**
    * returns whether this factory uses compliant behavior.
    */
   boolean getCompliant(){
       return this.compliant;
   }

   /**
   *Called by JMS/JNDI  to make java object from the serializable reference which was obtained from the directory
   * @Param obj    - The reference object - to be used to get
   *                     the connection factory
   * @Param name   - The relative distinguished name
   * @Param context - The context from where the lookup has been made
   *@Param   environment - Hashtable passed to this method
   * @Return  obj - The constructed AQjmsConnectionFactory object
   * @throws JMSException
   */
  public Object getObjectInstance(Object obj, Name name, Context context, Hashtable environment) throws JMSException {

     // Variables to hold the LDAP search result
     Attribute gen_attribute = null;
     NamingEnumeration answers = null;



     /** STEP-1: First CAST the incoming parameter, 'obj', into its appropriate type. Anything else will fail!  **/
     Reference ref = (Reference) obj;

     AQjmsOracleDebug.trace(4, "AQjmsConnectionFactory.getObjectInstance", "entry");
     if (ref == null) {
         AQjmsOracleDebug.trace(3, "AQjmsConnectionFactory.getObjectInstance", "Reference object is null");
         return null;
     }

     this.classname = ref.getClassName();
     // Only the six AQjms factory class names are accepted; any other name is logged and yields
     // null.
     if (this.classname.equals("oracle.jms.AQjmsQueueConnectionFactory") ||
         this.classname.equals("oracle.jms.AQjmsTopicConnectionFactory") ||
         this.classname.equals("oracle.jms.AQjmsConnectionFactory") ||
         this.classname.equals("oracle.jms.AQjmsXAQueueConnectionFactory") ||
         this.classname.equals("oracle.jms.AQjmsXATopicConnectionFactory") ||
         this.classname.equals("oracle.jms.AQjmsXAConnectionFactory"))
     {
         // We have our classname. Allocate a connectionfactory of that particular type
         oracle.jms.AQjmsConnectionFactory object = null;

         try {
              // STEP:2 Do a search in the LDAP server for the attributes of the stored object
              // The search scope is just the named object itself
              // Also it returns us with just the "orclDBAQGeneric" attribute
              SearchControls constraint   = new SearchControls();
              String[] attribArray        = {AQjmsConstants.LDAP_GEN_ATTR};
              constraint.setSearchScope(SearchControls.OBJECT_SCOPE);
              constraint.setReturningAttributes(attribArray);

              // The search covers only the named entry itself and asks for the single generic
              // attribute.
              answers = ((DirContext)context).search(name,  "(objectclass=*)", constraint);

              // STEP:3 Extract the "orclDBAQGeneric" attribute from the SearchResult "answers"
              if (answers != null) {
                  // Takes only the first result. next() throws if there are no results, and a
                  // missing attribute leaves gen_attribute null, which fails on size().
                  Attributes temp_attribs = ((SearchResult)answers.next()).getAttributes();
                  gen_attribute = temp_attribs.get(AQjmsConstants.LDAP_GEN_ATTR);

                // STEP:4 Read the connection information from the attribute values
                 for (int i = 0; i < gen_attribute.size(); i++) {
                  String attval = (String) gen_attribute.get(i);
                  if (attval.toLowerCase().startsWith(AQjmsConnectionFactory.HOST_ATTR)) {
                     hostname = (attval.substring(AQjmsConnectionFactory.HOST_ATTR.length() + 1));
                  }
                  else if (attval.toLowerCase().startsWith(AQjmsConnectionFactory.PORT_ATTR)) {
                              portno = (Integer.valueOf((attval.substring(AQjmsConnectionFactory.PORT_ATTR.length() + 1)))).intValue();
                  }
                  else if (attval.toLowerCase().startsWith(AQjmsConnectionFactory.SID_ATTR)) {
                     oracle_sid = (attval.substring(AQjmsConnectionFactory.SID_ATTR.length() + 1));
                  }
                  else if (attval.toLowerCase().startsWith(AQjmsConnectionFactory.JDBC_CNN_ATTR)) {
                     jdbc_conn_str = (attval.substring(AQjmsConnectionFactory.JDBC_CNN_ATTR.length() + 1));
                  }
                  else if (attval.toLowerCase().startsWith(AQjmsConnectionFactory.JDBC_DRV_ATTR)) {
                     jdbc_driver = (attval.substring(AQjmsConnectionFactory.JDBC_DRV_ATTR.length() + 1));
                  }
                  else if (attval.toLowerCase().startsWith(AQjmsConnectionFactory.USER_NAM_ATTR)) {
                         user = (attval.substring(AQjmsConnectionFactory.USER_NAM_ATTR.length() + 1));
                  }
                  else if (attval.toLowerCase().startsWith(AQjmsConnectionFactory.PASSWORD_ATTR)) {
                         passwd = (attval.substring(AQjmsConnectionFactory.PASSWORD_ATTR.length() + 1));
                  }
                }
                // Properties are built only when both username and password are present; otherwise
                // the existing jdbc_info is passed on.
                if ((this.user != null) && (this.passwd !=null))
                {
                  this.jdbc_info = new Properties();
                  this.jdbc_info.put("user", this.user);
                  this.jdbc_info.put("password", this.passwd);
                }

                 // STEP: 5 Create the factory of the requested type
                 if (classname.equals("oracle.jms.AQjmsQueueConnectionFactory")) {
                    if (jdbc_conn_str != null) {
                      object = new AQjmsQueueConnectionFactory(jdbc_conn_str, jdbc_info);
                    } else {
                      object = new AQjmsQueueConnectionFactory(hostname, oracle_sid, portno, jdbc_driver);
                    }
                 } else if (classname.equals("oracle.jms.AQjmsTopicConnectionFactory")) {
                         if (jdbc_conn_str != null) {
                             object = new AQjmsTopicConnectionFactory(jdbc_conn_str, jdbc_info);
                         } else {
                             object = new AQjmsTopicConnectionFactory(hostname, oracle_sid, portno, jdbc_driver);
                         }
                 } else if (classname.equals("oracle.jms.AQjmsConnectionFactory")) {
                     if (jdbc_conn_str != null) {
                         object = new AQjmsConnectionFactory(jdbc_conn_str, jdbc_info);
                     } else {
                         object = new AQjmsConnectionFactory(hostname, oracle_sid, portno, jdbc_driver);
                     }
                 } else if (classname.equals("oracle.jms.AQjmsXAQueueConnectionFactory")) {
                     if (jdbc_conn_str != null) {
                         object = new AQjmsXAQueueConnectionFactory(jdbc_conn_str, jdbc_info);
                     } else {
                         object = new AQjmsXAQueueConnectionFactory(hostname, oracle_sid, portno, jdbc_driver);
                     }
                 } else if (classname.equals("oracle.jms.AQjmsXATopicConnectionFactory")) {
                          if (jdbc_conn_str != null) {
                              object = new AQjmsXATopicConnectionFactory(jdbc_conn_str, jdbc_info);
                          } else {
                              object = new AQjmsXATopicConnectionFactory(hostname, oracle_sid, portno, jdbc_driver);
                          }
                 } else if (classname.equals("oracle.jms.AQjmsXAConnectionFactory")) {
                     if (jdbc_conn_str != null) {
                         object = new AQjmsXAConnectionFactory(jdbc_conn_str, jdbc_info);
                     } else {
                         object = new AQjmsXAConnectionFactory(hostname, oracle_sid, portno, jdbc_driver);
                     }
                 }
             }
         }
         catch(NamingException nex)
         {
            AQjmsOracleDebug.traceEx(3,"AQjmsConnectionFactory.getObjectInstance",nex);
            // Naming failures are logged and reported as error 205.
            AQjmsError.throwEx(205, nex);
         }

         AQjmsOracleDebug.trace(4, "AQjmsConnectionFactory.getObjectInstance", "exit");
         return (Object)object;
     }
     else {
         AQjmsOracleDebug.trace(3, "AQjmsConnectionFactory.getObjectInstance", "unable to manufacture object of class: " + classname);
     }

     // Some error occured, so we can't construct the object
     return null;
}

    /*
    * Returns a reference to this object for storage in a directory.
    */
   public Reference getReference()
   {
       return new Reference("oracle.jms.AQjmsConnectionFactory",
                             "oracle.jms.AQjmsConnectionFactory",
                             null);
   }


/**
* <p>
* Sets whether spec-compliant behavior is used.
*
**/
    void setCompliant(boolean flag){
        compliant = flag;
        AQjmsOracleDebug.trace(4, "AQjmsConnectionFactory.setCompliant", "Current <compliant> is set to:" + compliant);
    }
}
