package oracle.AQ;

// ----------------------------------------------------------------------
/**
 *
 * This class represents the properties of an AQ queue table.
 * This includes queue table properties that are either required during 
 * the creation of a queue table or for altering existing queue table.
 *
 */
// ----------------------------------------------------------------------
public class AQQueueTableProperty {

	static final boolean  DEFAULT_MULTICONSUMER_FLAG = false;
	static final boolean  DEFAULT_AUTO_COMMIT    = true;
	/**
	 * This refers to NONE, declared below. That is legal because both are compile-time constants.
	 */
	static final int DEFAULT_MESSAGE_GROUPING = AQQueueTableProperty.NONE;

	public static final int NONE = 0;

	/**
	 * TRANSACTIONAL and NON_REPUDIATE_SENDER share the value 1 but belong to different properties:
	 * message grouping and non-repudiation.
	 */
	public static final int TRANSACTIONAL = 1;

	public static final int NON_REPUDIATE_SENDER = 1;

	public static final int NON_REPUDIATE_SNDRCV = 2;

	private String payload_type;

	private String storage_clause;
	private String sort_order;

	private boolean multi_consumer;
	private int				mess_grouping;

	private String  comment;
	private boolean auto_commit;

	private String  compatible;

	private int				primary_inst;
	private int				secondary_inst;
	private int				non_repudiation;
	private boolean		secure;


	// CONSTRUCTOR:
	//	This allows user to define the payload type for the
	//	queue table that is being created.
	//
	//
	public AQQueueTableProperty(String payload_type)
		throws AQException
	{
		if (payload_type == null || payload_type.equals(""))
			throw new AQException(0, "payload type must be specified");

		this.payload_type  = payload_type;

		storage_clause	=	null;
		sort_order	=	null;
		multi_consumer	=	DEFAULT_MULTICONSUMER_FLAG;
		mess_grouping		=	DEFAULT_MESSAGE_GROUPING;
		comment					= null;
		auto_commit		=	DEFAULT_AUTO_COMMIT;
		compatible	=	null;
		primary_inst		=	0;
		secondary_inst	=	0;
		non_repudiation	=	0;
		secure				=	false;
	}

	public String getComment() throws AQException
	{
		return comment;
	}
	public String getCompatible() throws AQException
	{
		return compatible;
	}

	public int getMessageGrouping() throws AQException
	{
		return mess_grouping ;
	}
	public int getNonRepudiation() throws AQException
	{
		return non_repudiation;
	}
	public String getPayloadType() throws AQException
	{
		return payload_type;
	}

	public int getPrimaryInstance() throws AQException
	{
		return primary_inst;
	}

	public int getSecondaryInstance() throws AQException
	{
		return secondary_inst;
	}

	public String getSortOrder() throws AQException
	{
		return sort_order;
	}

	String getStorageClause() throws AQException
	{
		return storage_clause;
	}

	boolean isAutoCommitEnabled() throws AQException
	{
		return auto_commit;
	}

	/**
	 * @return
	 * if the queue table is multi-consumer queue table, this method
	 * returns <CODE>true</CODE>.
	 */
	 public boolean isMulticonsumerEnabled() throws AQException
	{
		return multi_consumer ;
	}

	/**
    * This method returns the secure attribute of this queue table.
    *
    * @return
    * secure attribute of this queue table: <CODE>true</CODE> if the sender and
    * receiver security is enforced else <CODE>false</CODE>
	 *
    * @see #setSecure
	 */
  public boolean isSecure()
  { 
    return secure;
  }
  


	void setAutoCommit(boolean AC_enabled)
		throws AQException
	{
		auto_commit = AC_enabled;
	}

	/**
	 * This method sets the comment property of this queue table property.
	 *
	 * @param comment
	 * comment of the queue table.
	 */
	public void setComment(String comment) throws AQException
	{
		this.comment = comment;
  }

	/**
	 * Set the compatible attribute of a queue table.
    *
    * @param compatible
    * The compatible attribute of a queue table.
    *
    * @see #setNonRepudiation
	 */	
	public void setCompatible(String compatible) throws AQException
	{
		this.compatible = compatible;
	}

	/**
    * Sets the message_grouping property of a queue table to the value
    * specified.
	 *
    * By default,
    * the <CODE>message_grouping</CODE> of a queue table is set to <CODE>NONE
    * </CODE>
	 *
    * @param messageGroupingType
    * This can be the following values:
    * <UL>
    * <LI><CODE>TRANSACTIONAL</CODE></LI>
    * <LI><CODE>NONE</CODE></LI>
    * </UL>
	 *
    * @see #setPayloadType
    * @see #setMultiConsumer
	 */
	public void setMessageGrouping(int messageGroupingType) throws AQException
	{
		// No range check is done here, so any int is stored, not only NONE or TRANSACTIONAL.
		this.mess_grouping = messageGroupingType;
	}


	/**
	 * Set multi-consumer property of this queue table to the value
	 * specified
	 *
	 * @param multiConsumerQ
	 * if <CODE>multiConsumerQ</CODE> is true, the queue table is a
	 * multi-consumer queue table.
	 */
	public void setMultiConsumer(boolean multiConsumerQ) throws AQException
	{
		multi_consumer = multiConsumerQ ;
	}


	/**
	 * Sets the non_repudiation attribute for this queue table.
	 *
    * @param nonrepudiation
    * One of the following values:
    * <UL>
    * <LI><CODE>NONE</CODE></LI>
    * <LI><CODE>NON_REPUDIATE_SENDER</CODE></LI>
    * <LI><CODE>NON_REPUDIATE_SNDRCV</CODE></LI>
    * </UL>
	 *
    * @see #setMessageGrouping
	 */	
  public void setNonRepudiation(int nonrepudiation) throws AQException
  {
    // No range check is done here; any int is stored.
    non_repudiation = nonrepudiation;
  }

	/**
	 * This method associates a payload type with this queue table.
	 *
	 * @param payloadType
	 * payload type of the queue table; must not be null or empty.
	 */
	public void setPayloadType(String payloadType) throws AQException
	{
		// Applies the same rule as the constructor, so the payload type can never become null or
		// empty.
		if (payloadType == null || payloadType.equals(""))
			throw new AQException(0, "payload type must be specified");

		this.payload_type  = payloadType;
	}

	/**
	 * This method sets the primary instance of this queue table.
	 *
	 * By default, this is set to zero.
	 *
	 * @param primaryInstance
	 * instance number of the primary instance.
	 */
	public void setPrimaryInstance(int primaryInstance) throws AQException
	{
		this.primary_inst = primaryInstance ;
	}

	/**
	 * This method sets the secondary instance of this queue table.
	 *
	 * By default, this is set to zero.
	 *
	 * @param secondaryInstance
	 * instance number of the secondary instance.
	 */
	public void setSecondaryInstance(int secondaryInstance) throws AQException
	{
		this.secondary_inst = secondaryInstance ;
	}

	/**
	 * This method sets the secure attribute of this queue table to the
	 * <CODE>secureFlag</CODE> specified.
	 *
	 * @see #isSecure
	 */
	public void setSecure(boolean secureFlag) throws AQException
	{
		secure = secureFlag;
	}

	/**
	 *
	 * This method sets the sort_order of this queue table to the value
	 * specified.
	 *
	 * @param sortOrder
	 * sort specification that queues in this queue table need to follow.
	 */
	public void setSortOrder(String sortOrder) throws AQException
	{
		sort_order = sortOrder;
	}

	/**
	 * This method sets the storage clause to the value specified in
	 * <CODE>storageClause</CODE>.
	 *
	 * @param storageClause
	 * storage clause used during the creation of this queue table.
	 */
	public void setStorageClause(String storageClause) throws AQException
	{
		storage_clause = storageClause;
	}

	/**
	 * This method creates a human readable string consisting of
	 * values of all the queue table properties.
	 *
	 * @return
	 * A string containing values of all the queue table properties.
	 */
	public String toString()
	{
		StringBuffer s = new StringBuffer();
		s.append("[AQQueueTableProperty]");
		s.append("\n  payload_type     : "+payload_type );
		s.append("\n  storage_clause   : "+storage_clause);
		s.append("\n  sort_order       : "+sort_order );
		s.append("\n  multi_consumer   : "+multi_consumer);
		// Any value other than TRANSACTIONAL prints as NONE. Note that this branch's label spells
		// "message grouping" with a space.
		if(mess_grouping == TRANSACTIONAL)
			s.append("\n  message_grouping : TRANSACTIONAL");
		else
			s.append("\n  message grouping : NONE");
	
		s.append("\n  comment          : "+comment);
		s.append("\n  compatible       : "+compatible);
		s.append("\n  auto_commit      : "+auto_commit);
		s.append("\n  primary inst     : "+primary_inst);
		s.append("\n  Secondary inst   : "+secondary_inst);
		s.append("\n  Non Repudiation  : "+non_repudiation);
		s.append("\n  Secure           : "+secure);
		s.append("\n");
		return s.toString();
	}
}
