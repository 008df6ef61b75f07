package oracle.AQ;

// ----------------------------------------------------------------------
/**
 *
 * This interface contains Queue table administrative APIs. 
 *
 * This interface allows users to
 * <UL>
	 * <LH>create/drop queues within a queue table</LH>
	 * <LH>alter various QueueTable properties</LH>
	 * <LH>get various QueueTable properties</LH>
 * </UL>
 *
 */
// ----------------------------------------------------------------------
public interface AQQueueTable
{
	/**
	 * This method alters a property of this queue table.
	 *
	 * @param alteroption
	 * new value of the property.
	 */
	public void alter(String alteroption) throws AQException;

	/**
	 * This method alters various properties of a queue table.
	 *
	 * @param alteroption
	 * new value of the property.
	 *
	 * @param primaryInstance
	 * instance number of the primary instance.
	 *
	 * @param secondaryInstance
	 * instance number of the secondary instance.
	 *
	 */

	public void alter(String alteroption, int primaryInstance, int secondaryInstance) throws AQException;

	/**
	 * This member function deallocates all resources allocated for this
	 * object. 
	 *
	 */	
	public void close();


	/**
	 * This member function creates a Queue in this queue table using the the
	 * specified queue parameter.
	 *
	 * @param name
	 * name of the queue that needs to be created.
	 * 
	 * @param property
	 * queue property.
	 *
	 * @return
	 * the queue created within this table.
	 *
	 * @see oracle.AQ.AQQueue
	 * @see oracle.AQ.AQQueueProperty
	 */
	public AQQueue createQueue(String name, AQQueueProperty property) throws AQException;


	/**
	 *
	 * This member function drops this queue table.
	 *
	 * @param dropQueues
	 * if <CODE>dropQueues</CODE> is set to true, queues in this queue table 
	 * are dropped as well.
	 */
	public void drop(boolean dropQueues) throws AQException;


  /** 
	 * This member function drops a queue from this queue table.
	 *
	 * @param queueName
	 * Name of the queue that needs to be dropped.
	 */	
   public void dropQueue(String queueName) throws AQException;

	/**
	 * @return
	 * name of this queue table.
	 *
	 */
	 public String getName() throws AQException;

	/**
	 * @return
	 * user name of the owner of this queue table.
	 *
	 */
	 public String getOwner() throws AQException;

	/**
	 * @return
	 * the properties of this queue table.
	 *
	 * @see oracle.AQ.AQQueueTableProperty
	 */
	 public AQQueueTableProperty getProperty() throws AQException;

	/**
    * This method returns the secure attribute of this queue table.
    *
    * @return
    * secure attribute of this queue table: <CODE>true</CODE> if the sender and
    * receiver security is enforced else <CODE>false</CODE>
    */
     public boolean isSecure();
}
