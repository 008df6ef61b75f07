package oracle.jms;

import oracle.AQ.AQConstants;

/**
 * <p>The <CODE>AQjmsConstants</CODE> is the class which contains
 *    all the copnstants used by AQjms classes.
 */
public class AQjmsConstants extends AQConstants

{

  /** JDBC driver types **/
  static final int JDBC_OCI8        = 1;
  static final int JDBC_THIN        = 2;
  /**
   * Thin is the default driver in both numeric and string form; see DEFAULT_JDBC_DRIVER_STR.
   */
  static final int DEFAULT_JDBC_DRIVER = AQjmsConstants.JDBC_THIN;

  /** Destination type - Queue Connection **/
  static final int QUEUE        = 10;
  /** Destination type - Topic Connection **/
  static final int TOPIC        = 20;
  /** Destination type - Unified Connection **/
  static final int UNIFIED      = 30;

  /** Persistent delivery **/
  static final int PERSISTENT = 2;
  /** Non persistent message **/
  static final int NON_PERSISTENT = 1;
  /** Default priority **/
  static final int DEFAULT_PRIORITY = 1;
  /** Min priority **/
  static final int MIN_JMS_PRIORITY = 0;
  /** Max priority **/
  static final int MAX_JMS_PRIORITY = 9;


  /** static final fields for JMS Message Property Types  **/
  // Used for defining SQL signatures in JMS
  final static int STRING_PROPERTY = 100;
  final static int NUMBER_PROPERTY = 200;
  /** Explicit static final fields for Property Types to be saved in the DATABASE **/

  // These are basic types for a JMS Message Property
  final static int BOOLEAN = 20;
  /**
   * These values overlap TOPIC (20) and other codes, so they are meaningful only in the property
   * type context.
   */
  final static int BYTE    = 21;
  final static int SHORT   = 22;
  final static int INT     = 23;
  final static int LONG    = 24;
  final static int FLOAT   = 25;
  final static int DOUBLE  = 26;
  final static int STRING  = 27;
  final static int CHAR    = 28;
  // indicates the object property is serialized and its class is
  // oracle.sql.RAW
  final static int BYTE_ARRAY = 29;

 /** Dequeue deviation_mode indicators used in subscription /
  *  consumer table indexed by subscription id / consumer id
  */
  final static int    DEVIATION_BEFORE = 2;
  final static int    DEVIATION_TOP    = 3;

/** JDBC open constants
  * These constants are used to specify the JDBC open mode.
  * readonly/writeonly.readwrite.
  */
  final static int READONLY  = 0;
  final static int WRITEONLY = 1;
  final static int READWRITE = 2;

/** Used as indicators for attribute being changed **/
  final static int SUBS_RULE = 10;
  final static int SEL_CORRID = 20;
  final static int SEL_MSGID = 30;
  final static int ADT_RULE = 40;
  final static int SEL_DEQCND = 50;

/** These constants are used to create the appropriate stream message
  * or bytes message when creating a JMS message
  */
  final static int BYTES_MESSAGE = 10;
  final static int STREAM_MESSAGE = 20;


	public static final int NORMAL = 0;
	
	public static final int EXCEPTION = 1;

/** <p>
* 
* Specifies that the <CODE>receive</CODE> methods wait until they receive a message for the 
* <CODE>CONSUMER</CODE> object.
*/
	public static final int WAIT_FOREVER = -1;

/** <p>
* 
* Specifies that the <CODE>receive</CODE> methods do not wait for a new message 
* for the <CODE>CONSUMER</CODE> object.
*/
	public static final int WAIT_NONE = 0;



 /**
  * default driver for connecting to Oracle database
  */
  final static String DEFAULT_JDBC_DRIVER_STR = "thin";

/** These constants define the maximum size for the recipient list header,
  * reply-to header, individual property name and property strings
  * These are used while processing outgoing and incoming messages
  */
  final static int MAX_HEADER_PROP_SIZE = 100;
  final static int MAX_PROP_NAME_SIZE = 100;
  final static int MAX_PROP_STR_VAL = 2000;
  final static int MAX_PROPERTIES = 1000;
  final static int MAX_RAW_SIZE = 2000;
  final static int MAX_VARCHAR_SIZE = 4000;
  final static int MAX_RULE_SIZE = 4000;

 /**
  * Default and minimum close check intervals
  */
  final static int DEFAULT_CLOSE_CHK_INTERVAL = 120;
  final static int MIN_CLOSE_CHK_INTERVAL = 1;

/**
* <p>
* Specifies that the <CODE>acknowledge </CODE> method has no effect
* on the JMS message.
*/
	public static final int NONE = 0;

/**
* <p>
* Specifies that the <CODE>acknowledge </CODE> method removes the JMS message
* from the database.
*/
    public static final int TRANSACTIONAL = 1;

	/** This field defines the maximum lengths for various database object
	 * names
	 */
	final static int MAX_QUEUE_NAME = 30;
	final static int MAX_FULL_QUEUE_NAME = 61;
	final static int MAX_CONSUMER_NAME = 30;
	final static int MAX_SUBSCRIPTION_NAME = 92;
	final static int MAX_ADDRESS = 128;
	final static int MSGID_LEN = 16;
	final static int MAX_CORRELATION_LEN = 128;

	/** Maximum number of non-blocking notification connections allocated by 
	 *  the default notification generator 
	 */
	final static int MAX_NOTIFIER_CONN = 1024;

	/** 
	 * Default cpool size parameters
	 */
	final static int DEFAULT_CPOOL_CACHE_SIZE  = 50;
	final static int DEFAULT_CPOOL_MIN_LIMIT   = 1;
	final static int DEFAULT_CPOOL_INCREMENT   = 1;

	/** This field defines some LDAP-related tokens
	 */
	public  static final String INIT_CTX_FACTORY = "com.sun.jndi.ldap.LdapCtxFactory";
	public  static final String SERVER_DN        = "server_dn";
	/**
	 * The factory's JNDI lookup reads key=value connection entries from this attribute.
	 */
	public  static final String LDAP_GEN_ATTR    = "orclDBAQGeneric";         //CN=<fac-name>,<queue-directory>,AQService,cn=Services,cn=OracleContext,<domain>
	public static final String LDAP_OWN_ATTR    = "orclDBAQObjOwner";
	public static final String LDAP_NAM_ATTR    = "orclDBAQObjName";
	public static final String LDAP_TYP_ATTR    = "orclDBAQObjType";
	public static final String LDAP_PTR_ATTR    = "orclDBAQPointerAttr";
	public static final String LDAP_CN_ATTR     = "cn";
	public static final String LDAP_QUEUE_DIR   = "oracledbqueues";     //CN=<queue-directory>,AQService,cn=Services,cn=OracleContext,<domain>
	public static final String LDAP_QUTAB_DIR   = "oracledbqueuetables";
	public static final String LDAP_AGENT_DIR   = "oracledbagents";
	public static final String LDAP_CONN_DIR    = "oracledbconnections";       
	public static final String LDAP_JMSSB_DIR   = "oracledbjmssubscribers";

        final static int PRESENTATION_RAW = 1;
        final static int VERSION_8_1_6_0_0 = 1;
        final static int INT_LENGTH = 4;

        // Read timeout during accept in milli-secs
        static final int AQ_SOCKET_ACCEPT_TIMEOUT = 2 * 60 * 1000;

        static final int DESTPLOAD_JMSTYPE = 1;
        static final int DESTPLOAD_USERADT = 2;
        static final int DESTPLOAD_ANYDATA = 3;
        
        // --- Message types used in AQjmsMessage.
        final static int JMS_TEXT_MESSAGE   = 0;
        final static int JMS_BYTES_MESSAGE  = 1;
        final static int JMS_STREAM_MESSAGE = 2;
        final static int JMS_MAP_MESSAGE    = 3;
        final static int JMS_OBJECT_MESSAGE = 4;

	// --- In the absence of a message type property, the messages
	//     sent from the pure JMS clients should be handled by the
	//     AnyDataMessageListener.
	final static int NOT_GENERAL_PAYLOAD = 0;
	final static int IS_GENERAL_PAYLOAD  = 1;

	/** Flag for synchronizing on Debugging on or off **/
	private static final boolean DEFAULT_SYNC_DEBUG = false;
	/**
	 * Each flag is read once when the class loads. Boolean.valueOf treats anything other than
	 * "true", ignoring case, as false, so a later change to a system property has no effect.
	 */
	static final boolean SYNC_DEBUG = Boolean.valueOf(System.getProperty("oracle.jms.syncDebug", String.valueOf(DEFAULT_SYNC_DEBUG))).booleanValue();
	
	/** Flag for indicating j2ee compliant behavior. **/
	private static final boolean DEFAULT_COMPLIANCE = false;
	/**
	 * Default compliance setting copied into every new connection factory.
	 */
	static final boolean IS_COMPLIANT = Boolean.valueOf(System.getProperty("oracle.jms.j2eeCompliant", String.valueOf(DEFAULT_COMPLIANCE))).booleanValue();
	
	/** Flag for defaulting to using templobs during the enqueue. **/
	private static final boolean DEFAULT_USETEMPLOBS = false;
	static final boolean IS_USETEMPLOBS = Boolean.valueOf(System.getProperty("oracle.jms.useTemplobsForEnqueue", String.valueOf(DEFAULT_USETEMPLOBS))).booleanValue();
	
	/** Flag for turning on or off strongly types selector. **/
	private static final boolean DEFAULT_SELTYPES = false;
	private static final boolean IS_STRONG_SELECTOR_TYPES = Boolean.valueOf(System.getProperty("oracle.jms.stronglyTypedSelectors", String.valueOf(DEFAULT_SELTYPES))).booleanValue();

    /** Flag for turning on or off the use of native OCI path. **/
    private static final boolean DEFAULT_OCI_NATIVE_PATH = true;
    public static final boolean OCI_NATIVE_PATH = Boolean.valueOf(
      System.getProperty("oracle.jms.ociNativePath",
                         String.valueOf(DEFAULT_OCI_NATIVE_PATH))).booleanValue();

    /** Flag for printing linked exception or not. **/
    private static final boolean DEFAULT_PRINT_LINKED_EXCEPTION = true;
    public static final boolean PRINT_LINKED_EXCEPTION = Boolean.valueOf(
      System.getProperty("oracle.jms.printLinkedException",
                         String.valueOf(DEFAULT_PRINT_LINKED_EXCEPTION))).booleanValue();


    /** Flag for using emulated XA or not. **/
    private static final boolean DEFAULT_USE_EMULATED_XA = true;
    public static final boolean USE_EMULATED_XA = Boolean.valueOf(System.getProperty("oracle.jms.useEmulatedXA",
                         String.valueOf(DEFAULT_USE_EMULATED_XA))).booleanValue();

    /** Flag for using native XA or not. **/
    private static final boolean DEFAULT_USE_NATIVE_XA = false;
    public static final boolean USE_NATIVE_XA = Boolean.valueOf(System.getProperty("oracle.jms.useNativeXA",
                         String.valueOf(DEFAULT_USE_NATIVE_XA))).booleanValue();

    /** System exception code. **/
    public static final int SYSTEM_EXCEPTION = 1;

    /** Listener exception code. **/
    public static final int LISTENER_EXCEPTION = 2;


    /* Types of schedulers */
    public static final int SIMPLE_SCHEDULER = 1;
    public static final int STATISTICS_SCHEDULER = 2;

    /* Default minimum sleep time used for retrying the onMessage measured in units of 1 ms */
    public static final long DEFAULT_MIN_SLEEP_TIME = 1000L;
    /* Default maximum sleep time used for retrying the onMessage measured in units of 1 ms */
    public static final long DEFAULT_MAX_SLEEP_TIME = 15000L;
    /* Default listener retry time measured in units of 1 msec */
    public static final long DEFAULT_LISTENER_RETRY = 1000L;

    /**
     * -1 marks a value not yet loaded; the synchronized getters fill it on first call and then
     * keep it for the life of the class.
     */
    private static long minSleepTime = -1L; /* Minimum sleep time between retry */
    private static long maxSleepTime = -1L; /* Maximum sleep time between retry */
    private static long listenerRetry = -1L; /* Listener retry value */
    private static int defaultScheduler = -1; /* Default type of scheduler */

    /**
    * Defines the default scheduler type
    *
    * @param no args
    * @return  Integer denoting scheduler type
    */
    public static synchronized int getDefaultScheduler() {
      // Only "STAT", ignoring case, selects the statistics scheduler; any other value or no value
      // selects the simple one.
      if ( AQjmsConstants.defaultScheduler == -1 ) {
        String val = System.getProperty("oracle.jms.defaultScheduler");
        if (val != null) {
          if (val.equalsIgnoreCase("STAT")) {
            AQjmsConstants.defaultScheduler = AQjmsConstants.STATISTICS_SCHEDULER;
          }
          else {
            AQjmsConstants.defaultScheduler = AQjmsConstants.SIMPLE_SCHEDULER;
          }
        } /* endif */
        else {
          AQjmsConstants.defaultScheduler = AQjmsConstants.SIMPLE_SCHEDULER;
        } /* endelse */
      }
      return AQjmsConstants.defaultScheduler;
    }

    /**
    * Defines the listener retry time in between retries of onMessages within the message listener
    *
    * @param no args
    * @return retry value
    */
    public static synchronized long getListenerRetry() {
      // A non-numeric property falls back to the default of 1000 ms. A value set to -1 is stored
      // but reread on the next call, because it equals the unloaded marker.
      if ( AQjmsConstants.listenerRetry == -1L ) {
        String s = System.getProperty("oracle.jms.listenerRetry");
        if ( s != null) {
          try  {
            AQjmsConstants.listenerRetry = Long.parseLong(s);
          } catch (NumberFormatException  ex) {
            AQjmsConstants.listenerRetry = AQjmsConstants.DEFAULT_LISTENER_RETRY;
          } /* endcatch */
        } /* endif */
        else {
          AQjmsConstants.listenerRetry = AQjmsConstants.DEFAULT_LISTENER_RETRY;
        } /* endelse */
      }
      return AQjmsConstants.listenerRetry;
    }

    /**
    * Defines the maximum sleep time used for retry
    *
    * @param no args
    * @return maximum sleep time value
    */
    public static synchronized long getMaxSleepTime() {
      // Same lazy parse as the listener retry, with a fallback of 15000 ms. No check ensures it is
      // not below the minimum sleep time.
      if ( AQjmsConstants.maxSleepTime == -1L ) {
        String s = System.getProperty("oracle.jms.maxSleepTime");
        if ( s != null) {
          try  {
            AQjmsConstants.maxSleepTime = Long.parseLong(s);
          } catch (NumberFormatException  ex) {
            AQjmsConstants.maxSleepTime = AQjmsConstants.DEFAULT_MAX_SLEEP_TIME;
          } /* endcatch */
        } /* endif */
        else {
          AQjmsConstants.maxSleepTime = AQjmsConstants.DEFAULT_MAX_SLEEP_TIME;
        } /* endelse */
      }
      return AQjmsConstants.maxSleepTime;
    }


    /**
    * Defines the minimum sleep time used for retry
    *
    * @param no args
    * @return minimum sleep time value
    */
    public static synchronized long getMinSleepTime() {
      // Same lazy parse, with a fallback of 1000 ms.
      if (AQjmsConstants.minSleepTime == -1L ) {
        String s = System.getProperty("oracle.jms.minSleepTime");
        if ( s != null) {
          try  {
            AQjmsConstants.minSleepTime = Long.parseLong(s);
          } catch (NumberFormatException  ex) {
            AQjmsConstants.minSleepTime = AQjmsConstants.DEFAULT_MIN_SLEEP_TIME;
          } /* endcatch */
        } /* endif */
        else {
          AQjmsConstants.minSleepTime = AQjmsConstants.DEFAULT_MIN_SLEEP_TIME;
        } /* endelse */
      }
      return AQjmsConstants.minSleepTime;
    }

    /**
    * Defines if we are using strongly or weakly typed selectors
    *
    * @param no args
    * @return boolean if true strongly typed selectors are true,
    *           otherwise false
    */
    public static boolean isStronglyTypedSelector() {
      return AQjmsConstants.IS_STRONG_SELECTOR_TYPES;
    }
    
    /**
	     * Defines if we are printing the linked exceptions or not
	     *
	     * @param no args
	     * @return boolean if true linked exceptions will be printed,
	     *           otherwise false
	     */
	    public static boolean printLinkedException() {
	      return AQjmsConstants.PRINT_LINKED_EXCEPTION;
	    }
    
    
    
    /**
	     * Defines if we are synchronizing on debugging or not
	     *
	     * @param no args
	     * @return boolean if true we're synchronizing on debugging otherwise false
	     */
	    public static synchronized boolean syncDebug() {
	      // Synchronization is not needed here, since the value is a final field set at class
	      // load.
	      return AQjmsConstants.SYNC_DEBUG;
	    }

    /**
	     * Defines if we are using native support for XA
	     *
	     * @param no args
	     * @return boolean if true we're using native support for XA otherwise false
	     */
	    public static boolean useNativeXA() {
	      return AQjmsConstants.USE_NATIVE_XA;
	    }
	    
	    /**
         * Defines if we are using emulated XA
         *
         * @param no args
         * @return boolean if true we're using emulated XA
         */
        public static boolean useEmulatedXA() {
          return AQjmsConstants.USE_EMULATED_XA;
        }

}
