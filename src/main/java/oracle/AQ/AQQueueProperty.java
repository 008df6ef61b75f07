package oracle.AQ;

import java.io.Serializable;

// ----------------------------------------------------------------------
/**
 *
 * This class represents all the properties of an AQ queue. This includes
 * all queue properties that are required both during queue creation and
 * for storing attributes of an existing queue.
*/

// ----------------------------------------------------------------------
public class AQQueueProperty implements Serializable
{
	//AQ queue type constants
	public static final int NORMAL_QUEUE = 0;
    /**
     * Together with NORMAL_QUEUE, these are the only values setQueueType accepts.
     */
    public static final int EXCEPTION_QUEUE = 1;

	//AQ queue attribute default values
	static final int DEFAULT_QUEUE_TYPE = NORMAL_QUEUE;
	static final int DEFAULT_MAX_RETRIES = 0;
	static final int DEFAULT_RETRY_INTERVAL = 0;
	static final int DEFAULT_RETENTION_TIME = 0;
	static final boolean DEFAULT_DEP_TRACKING = false;
	static final boolean DEFAULT_AUTO_COMMIT = true;


    public static final int INFINITE = -1;

	protected int type 			= DEFAULT_QUEUE_TYPE;
	/**
	 * Null means the value was never set. The getters then report 0, while toString prints "null".
	 */
	Integer max_retries 	= null;
	Double retry_interval 	= null;
	Double retention_time 	= null;

    private boolean dep_tracking= false;
	private String comment 		= null;
	private boolean auto_commit = true;

	public String getComment()
	{
		return comment;
	}

	/**
	 * Returns 0 when no value has been set.
	 */
	public int getMaxRetries()
	{
		if (max_retries == null)
			return 0;

		return max_retries.intValue();
	}

	public int getQueueType()
	{
		return type;
	}

	/**
	 * Returns 0.0 when no value has been set.
	 */
	public double getRetentionTime()
	{
		if (retention_time == null)
			return 0.0;

		return retention_time.doubleValue();
	}

	/**
	 * Returns 0.0 when no value has been set.
	 */
	public double getRetryInterval()
	{
		if (retry_interval == null)
			return 0.0;

		return retry_interval.doubleValue();
	}

	boolean isAutoCommitEnabled() throws AQException
	{
		return auto_commit;
	}

	boolean isDepTrackingEnabled()
	{
		return dep_tracking;
	}

	/**
	 * This method sets the <CODE>autocommit</CODE> property of the queue
	 * being created.
	 *
	 * @param autoCommit
	 * new value of the <CODE>autocommit</CODE> property.
	 */
	void setAutoCommit(boolean autoCommit) throws AQException
	{
		auto_commit = autoCommit;
	}

	public void setComment(String comment)
	{
		this.comment = comment;
	}

	/**
	 * This method sets the dependency tracking property for this queue.
     *
     * <p>Only <CODE>false</CODE> is accepted; passing <CODE>true</CODE>
     * throws an <CODE>AQException</CODE>.
     *
	 * @param depTracking
	 * new value of the dependency tracking property.
	 */
	void setDepTracking(boolean depTracking) throws AQException
	{
        // Only false is accepted; true always throws, so dep_tracking stays false.
        if(depTracking == true) {
            throw new AQException(0, "Dependency tracking cannot be TRUE");
        } else {
		    dep_tracking = depTracking;
        }
	}

	public void setMaxRetries(int maxRetries)
	{
	    max_retries = new Integer(maxRetries);
	}

	/**
	 * Passing null clears the value, so the getter reverts to its 0 default.
	 */
	public void setMaxRetries(Integer maxRetries)
	{
		max_retries = maxRetries;
	}


	/**
	 * Rejects anything other than NORMAL_QUEUE or EXCEPTION_QUEUE and leaves the current type
	 * unchanged.
	 */
	public void setQueueType(int queue_type) throws AQException
	{
		if(queue_type != NORMAL_QUEUE && queue_type != EXCEPTION_QUEUE)
			throw new AQException(0, "Invalid queue type");
		else
			type = queue_type;
	}

	public void setRetentionTime(double retentionTime)
	{
		retention_time = new Double(retentionTime);
	}

	/**
	 * Passing null clears the value, so the getter reverts to 0.0.
	 */
	public void setRetentionTime(Double retentionTime)
	{
		retention_time = retentionTime;
	}

	public void setRetryInterval(double interval)
	{
		retry_interval = new Double(interval);
	}

	/**
	 * Passing null clears the value, so the getter reverts to 0.0.
	 */
	public void setRetryInterval(Double interval)
	{
		retry_interval = interval;
	}

	public String toString()
	{
		StringBuffer s = new StringBuffer();
		s.append("[AQQueueProperty]");
		// set the queue type
		if(type == NORMAL_QUEUE)
			s.append("\n  type             : NORMAL");
		else
			s.append("\n  type             : EXCEPTION");
		s.append("\n  max_retries      : "+max_retries);
		s.append("\n  retry_interval   : "+retry_interval);
		s.append("\n  retention_time   : "+retention_time);
        
		s.append("\n  dep_tracking     : "+dep_tracking);
		s.append("\n  comment          : "+comment);
		s.append("\n  auto_commit      : "+auto_commit);
		s.append("\n");
		return s.toString();
	}
}
