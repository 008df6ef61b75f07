package oracle.AQ;

// ----------------------------------------------------------------------
/**
 *
 * This interface represents a session to the database. Using this
 * interface, users can manipulate various objects such as Queue tables,
 * Queues and agents stored in the database.
 *
 * This interface contains methods to
 * <UL>
 * <LH>Create and get Queue tables</LH>
 * <LH>Create and get Queues</LH>
 * <LH>Create, alter and drop agents</LH>
 * <LH>Listen for messages on a set of agents</LH>
 * </UL>
 *
 */
// ----------------------------------------------------------------------
public interface AQSession
{

	/**
	 * This method closes this session and the resources allocated to this
	 * object.
	 */
	public void close();


	/**
	 * This method disables the database access of an agent.
	 *
	 * @param agentName
	 * name of the agent whose database access is to be disabled
	 *
	 * @param protocol
	 * second argument of the operation.
	 */
	public void disableDBAccess(String agentName, String protocol)
		throws AQException;

	/**
	 * This method enables the database access of an agent.
	 *
	 * @param agentName
	 * name of the agent whose database access is to be enabled
	 *
	 * @param protocol
	 * second argument of the operation.
	 *
	 */
	public void enableDBAccess(String agentName, String protocol)
		throws AQException;


	/** 
	 * This method alters an agent.
	 *
	 * @param agentName
	 * name of the agent to be altered
	 *
	 * @param enableDB
	 * database access flag of the agent
	 *
	 * @param enableAccess
	 * further access flag of the agent
	 *
	 * @param address
	 * address of the agent
	 */
	public void alterAQAgent(String agentName, boolean enableDB,
									 boolean enableAccess, String address)
		throws AQException;

	/**
	 * This method creates an agent.
	 *
	 * @param agentName
	 * name of the agent to be created
	 *
	 * @param enableDB
	 * database access flag of the agent
	 *
	 * @param enableAccess
	 * further access flag of the agent
	 *
	 * @param address
	 * address of the agent
	 */
	public void createAQAgent(String agentName, boolean enableDB, 
									  boolean enableAccess, String address)
		throws AQException;


	/**
	 * This method drops an agent.
	 *
	 * @param agentName
	 * name of the agent to be dropped
	 */
	public void dropAQAgent(String agentName)
		throws AQException;

	/**
	 * This method creates an agent.
	 *
	 * @param agentname
	 * name of the agent to be created
	 *
	 */
	public void createAQAgent(String agentname)
		throws AQException;

	/**
	 * This method creates a new Queue of the given name within the given
	 * queue table, with the specified properties.
	 *
	 * @param qtable
	 * queue table in which this Queue has to be created
	 *
	 * @param qname
	 * name of the Queue that needs to be created.
	 * 
	 * @param property
	 * queue property.
	 *
	 * @return
	 * A newly created Queue instance in this table, with specified properties.
	 *
	 * @see oracle.AQ.AQQueue
	 * @see oracle.AQ.AQQueueTable
	 * @see oracle.AQ.AQQueueProperty
	 */
	public AQQueue createQueue(AQQueueTable qtable, String qname,
							   AQQueueProperty property) throws AQException;

	/**
	 * This  method creates a new queue table.
	 *
	 * @param schema
	 * name of the owner of the queue table that needs to be created.
	 * 
	 * @param qt
	 * name of the queue table that needs to be created.
	 * 
	 * @param property
	 * queue table property.
	 *
	 * @return
	 *	A newly created QueueTable instance, with specified properties.
	 *
	 * @see oracle.AQ.AQQueueTable
	 * @see oracle.AQ.AQQueueTableProperty
	 */
	public AQQueueTable createQueueTable(String schema, String qt,
										 AQQueueTableProperty property) throws AQException;

	/**
	 * This method returns an <CODE>AQQueue</CODE> instance object associated with
	 * the <CODE>schema.qname</CODE> specified.
	 *
	 * @param schema
	 * name of the owner of the Queue that needs to be accessed.
	 * 
	 * @param qname
	 * name of the Queue that needs to be accessed.
	 * 
	 * @return
	 * Queue instance.
	 *
	 * @see oracle.AQ.AQQueue
	 * @see oracle.AQ.AQQueueProperty
	 */
	public AQQueue getQueue(String schema, String qname) throws AQException;

	/**
	 * This method returns an <CODE>AQQueueTable</CODE> instance object
	 * associated with the <CODE>schema.qt</CODE> specified.
	 *
	 * @param schema
	 *	owner name of the queue table to be retrieved.
	 * 
	 * @param qt
	 *	name of the queue table to be retrieved.
	 * 
	 * @return
	 *	A queue table instance from the database.
	 *
	 * @see oracle.AQ.AQQueueTable
	 */
	public AQQueueTable getQueueTable(String schema, String qt) throws AQException;

	/***
	 * This method listens for messages arriving for the given agents.
	 *
	 * @param agents
	 * list of agents of interest.
	 *
	 * @param waitTime
	 * time to wait.
	 *
	 * @return
	 * the agent for which a message is available.
	 *
	 * @see oracle.AQ.AQAgent
	 */
	public AQAgent listen(AQAgent[] agents, int waitTime) throws AQException;
}
