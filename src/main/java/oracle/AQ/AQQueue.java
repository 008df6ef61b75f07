package oracle.AQ;

import oracle.sql.CustomDatumFactory;
import oracle.sql.ORADataFactory;

// ----------------------------------------------------------------------
/**
 *
 * This interface contains methods to manipulate messages in a particular
 * Queue. In addition, This interface exports all those methods that are
 * exported by the <CODE>AQQueueAdmin</CODE> interface.
 *
 * This interface contains methods that allow users to
 * <UL>
 * <LH>Enqueue messages</LH>
 * <LH>Dequeue messages</LH>
 * <LH>Enqueue and dequeue messages for propagation</LH>
 * </UL>
 */
// ----------------------------------------------------------------------
public interface AQQueue extends AQQueueAdmin
{
	/**
	 * This member function deallocates all resources allocated for this
	 * object. 
	 *
	 */
  public void close();


	/**
	 * This method creates instance of <CODE>AQMessage</CODE> for this
	 * queue.
	 *
	 * @return
	 * A message instance for this queue.
	 *
	 */
   public AQMessage createMessage() throws AQException;

   /**
    * This method dequeues a message from this queue.
    *
    * @param dequeueOption
    * AQ specific information such as consumer name, message id, visibility
    * etc used while dequeueing the message.
    *
    * @return
    * dequeued message.
    *
    * @see oracle.AQ.AQDequeueOption
    * @see oracle.AQ.AQMessage
    */
   public AQMessage dequeue(AQDequeueOption dequeueOption) throws AQException;

   /**
	 * This method dequeues a message from this queue using the class for
	 * deserializing the message payload.
    *
    * @param dequeueOption
    * AQ specific information such as consumer name, message id, visibility
    * etc used while dequeueing the message.
	 *
	 * @param clz
	 * class used for the message payload.
	 *
    * @return
    * dequeued message.
    * 
    * @see oracle.AQ.AQDequeueOption
    * @see oracle.AQ.AQMessage
	 */
	public AQMessage dequeue(AQDequeueOption dequeueOption, Class clz) throws AQException;

   /**
	 * This method dequeues a message from this queue using a
	 * <CODE>CustomDatumFactory</CODE> for the message payload.
    *
    * @param dequeueOption
    * AQ specific information such as consumer name, message id, visibility
    * etc used while dequeueing the message.
	 *
	 * @param factory
	 * CustomDatumFactory instance for the message payload.
	 *
    * @return
    * dequeued message.
    * 
    * @see oracle.AQ.AQDequeueOption
    * @see oracle.AQ.AQMessage
	 */
	public AQMessage dequeue(AQDequeueOption dequeueOption, CustomDatumFactory factory) throws AQException;


	/**
	 * This method dequeues a message from this queue using an
	 * <CODE>ORADataFactory</CODE> for the message payload.
    *
    * @param dequeueOption
    * AQ specific information such as consumer name, message id, visibility
    * etc used while dequeueing the message.
	 *
	 * @param factory
	 * ORADataFactory instance for the message payload.
	 *
    * @return
    * dequeued message.
	 *
    * @see oracle.AQ.AQDequeueOption
    * @see oracle.AQ.AQMessage
	 */
	public AQMessage dequeue(AQDequeueOption dequeueOption, ORADataFactory factory) throws AQException;

   /**
	 * The method enqueues a message into this queue.
	 *
	 * @param enqueueOption
	 * AQ specific information used while enqueueing a message.
	 *
	 * @param message
	 * The user's message to be enqueued.
	 *
	 * @return
	 * The message id of the enqueued message is returned.
    *
    * @see oracle.AQ.AQEnqueueOption
	 */
	public byte[] enqueue(AQEnqueueOption enqueueOption, AQMessage message) throws AQException;

	/**
	 * @return
	 * name of the queue.
	 *
	 */
	public String getName() throws AQException;

	/**
	 * @return
	 * username of the queue owner.
	 *
	 */
	public String getOwner() throws AQException;

	/**
	 * @return
	 * the properties of this queue.
	 *
	 * @see oracle.AQ.AQQueueProperty
	 */
	public AQQueueProperty getProperty() throws AQException;

	/**
	 * @return
	 * name of the queue table in which this queue is present.
	 *
	 */
	public String getQueueTableName() throws AQException;

	/**
	 * This method retrieves the list of all the subscribers (AQAgent instances) of 
	 * this queue.
    *
    * @see oracle.AQ.AQAgent
	 *
	 * @return
	 * AQAgent instances for all subscribers of this queue.
	 */
	public AQAgent[] getSubscribers() throws AQException;

	/**
    * This method returns if this queue enforces sender and receiver security.
	 *
    * @return
    * <CODE>true</CODE> if sender and receiver security is enforced on the
    * queue, else <CODE>false</CODE>.
	 */
	public boolean isSecure();

	/**
	 * This method dequeues a message from this queue for propagation.
	 *
    * @param dequeueOption
    * AQ specific information such as consumer name, message id, visibility
    * etc, used while dequeueing the message.
	 *
    * @return
    * dequeued message.
	 *
    * @see oracle.AQ.AQDequeueOption
    * @see oracle.AQ.AQMessage
	 */
	public AQMessage propDequeue(AQDequeueOption dequeueOption) throws AQException;
	/**
	 * This method dequeues a message from this queue for propagation, using
	 * the class for deserializing the message payload.
	 *
    * @param dequeueOption
    * AQ specific information such as consumer name, message id, visibility
    * etc, used while dequeueing the message.
	 *
	 * @param clz
	 * class used for the message payload.
	 *
    * @return
    * dequeued message.
	 *
    * @see oracle.AQ.AQDequeueOption
    * @see oracle.AQ.AQMessage
	 */
	public AQMessage propDequeue(AQDequeueOption dequeueOption, Class clz) throws AQException;
	/**
	 * This method dequeues a message from this queue for propagation, using
	 * a <CODE>CustomDatumFactory</CODE> for the message payload.
	 *
    * @param dequeueOption
    * AQ specific information such as consumer name, message id, visibility
    * etc, used while dequeueing the message.
	 *
	 * @param factory
	 * CustomDatumFactory instance for the message payload.
	 *
    * @return
    * dequeued message.
	 *
    * @see oracle.AQ.AQDequeueOption
    * @see oracle.AQ.AQMessage
	 */
	public AQMessage propDequeue(AQDequeueOption dequeueOption, CustomDatumFactory factory) throws AQException;
	/**
	 * This method dequeues a message from this queue for propagation, using
	 * an <CODE>ORADataFactory</CODE> for the message payload.
	 *
    * @param dequeueOption
    * AQ specific information such as consumer name, message id, visibility
    * etc, used while dequeueing the message.
	 *
	 * @param factory
	 * ORADataFactory instance for the message payload.
	 *
    * @return
    * dequeued message.
	 *
    * @see oracle.AQ.AQDequeueOption
    * @see oracle.AQ.AQMessage
	 */
	public AQMessage propDequeue(AQDequeueOption dequeueOption, ORADataFactory factory) throws AQException;

	/**
	 * This method enqueues a message into this queue for propagation.
	 *
	 * @param enqueueOption
	 * AQ specific information used while enqueueing a message.
	 *
	 * @param message
	 * The user's message to be enqueued.
	 *
	 * @return
	 * The message id of the enqueued message is returned.
    *
    * @see oracle.AQ.AQEnqueueOption
	 */
	public byte[] propEnqueue(AQEnqueueOption enqueueOption, AQMessage message) throws AQException;
}
