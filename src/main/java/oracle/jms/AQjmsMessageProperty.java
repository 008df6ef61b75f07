/*
 * Maps the thirteen-attribute message property object type to Java, held in a MutableStruct whose
 * slots 0 to 12 follow _sqlType and the getter/setter pairs. Slots 5, 9 and 11 hold nested objects
 * converted through the recipients, agent and signature factories in _factory; the other slots
 * have no factory and hold plain values. The protected boolean constructor and the three-argument
 * create let a subclass supply its own instance to be filled. getSignature turns an AQSignature
 * read from the database into an AQjmsSignature by copying its fields.
 */
package oracle.jms;

import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Timestamp;

import oracle.AQ.AQSignature;
import oracle.jdbc.OracleTypes;
import oracle.jpub.runtime.MutableStruct;
import oracle.sql.Datum;
import oracle.sql.ORAData;
import oracle.sql.ORADataFactory;
import oracle.sql.STRUCT;

public class AQjmsMessageProperty implements ORAData, ORADataFactory
{
  public static final String _SQL_NAME = "SYS.AQ$_JMS_MESSAGE_PROPERTY";
  public static final int _SQL_TYPECODE = OracleTypes.STRUCT;

  public Datum toDatum(Connection c) throws SQLException
  {
    return _struct.toDatum(c, _SQL_NAME);
  }

  /**
   * One factory per slot; a null entry marks a slot holding a plain value.
   */
  static private ORADataFactory[] _factory = new ORADataFactory[ 13 ];
  static 
  {
    _factory[ 5 ] = AQjmsRecipients.getORADataFactory();
    _factory[ 9 ] = AQjmsAgent.getFactory();
    _factory[11] = AQSignature.getFactory();
  }

  protected MutableStruct _struct;

  /**
   * JDBC type codes per slot: 4 INTEGER, 12 VARCHAR, 2003 ARRAY for recipients, 91 DATE for
   * enqueue time, 2002 STRUCT for sender and signature, -2 BINARY for the original message ID.
   */
  static private int[] _sqlType =  {
    4, 4, 4, 12, 4, 2003, 12, 91, 4, 2002, -2 , 2002, 12, 
  };
  /**
   * Built with false so the factory instance allocates no struct it would never use.
   */
  protected static final AQjmsMessageProperty _AQjmsMessagePropertyFactory =
    new AQjmsMessageProperty(false);

  public static ORADataFactory getORADataFactory()
  {
    return _AQjmsMessagePropertyFactory;
  }

  /* constructor */
  public AQjmsMessageProperty()
  {
    this(true);
  }

  /* A constructor */
  public AQjmsMessageProperty(Integer priority, Integer delay, 
                              Integer expiration, String correlation, 
                              Integer attempts, AQjmsRecipients recipientList, 
                              String exceptionQueue, Timestamp enqueueTime, 
                              Integer state, AQjmsAgent sender, 
                              byte[] originalMsgid, AQjmsSignature signature,
                              String transactionGroup) 
    throws SQLException
  {
    // Allocates the empty struct first; without it each setter below would hit a null _struct.
    this(true);
    // Each setter writes its own slot, so the order of these calls does not change the result.
    setPriority(priority);
    setDelay(delay);
    setExpiration(expiration);
    setCorrelation(correlation);
    setAttempts(attempts);
    setRecipientList(recipientList);
    setExceptionQueue(exceptionQueue);
    setEnqueueTime(enqueueTime);
    setState(state);
    setSenderId(sender);
    setOriginalMsgid(originalMsgid);
    setSignature(signature);
    setTransactionGroup(transactionGroup);
  }

  /* constructor */
  protected AQjmsMessageProperty(boolean init)
  {
    // With false, _struct stays null until create assigns one, and any getter or setter before
    // that fails.
    if(init)
      {
          _struct = new MutableStruct(new Object[13], _sqlType, _factory);
      }
  }

  protected ORAData create(AQjmsMessageProperty o, Datum d, int sqlType) 
    throws SQLException
  {
    if(d == null)
      {
        return null;
      }

    // A subclass may pass its own instance to be filled; null falls back to a plain base instance.
    if(o == null)
      {
        o = new AQjmsMessageProperty(false);
      }

    // Backs the object with the fetched STRUCT, converting nested slots through _factory.
    o._struct = new MutableStruct((STRUCT)d, _sqlType, _factory);
    return o;
  }

  public ORAData create(Datum d, int sqlType) throws SQLException
  {
    return create(null, d, sqlType);
  }

  /* get methods */
  public Integer getAttempts() throws SQLException
  {return (Integer)_struct.getAttribute(4);}
  public String getCorrelation() throws SQLException
  {return (String)_struct.getAttribute(3);}
  public Integer getDelay() throws SQLException
  { return (Integer)_struct.getAttribute(1);}
  public Timestamp getEnqueueTime() throws SQLException
  { return (Timestamp)_struct.getAttribute(7); }
  public String getExceptionQueue() throws SQLException
  { return (String)_struct.getAttribute(6);}
  public Integer getExpiration() throws SQLException
  { return (Integer)_struct.getAttribute(2);}
  public byte[] getOriginalMsgid() throws SQLException
  { return (byte[])_struct.getAttribute(10);}
  public Integer getPriority() throws SQLException
  { return (Integer)_struct.getAttribute(0); }
  public AQjmsRecipients getRecipientList() throws SQLException
  { return (AQjmsRecipients)_struct.getAttribute(5); }
  public AQjmsAgent getSenderId() throws SQLException
  {return (AQjmsAgent)_struct.getAttribute(9); }
  public AQjmsSignature getSignature() throws SQLException
  {
    // Matching is by exact class name, so only an AQSignature itself is converted; any other value
    // goes to the cast below.
    if (_struct.getAttribute(11) != null
        && (_struct.getAttribute(11).getClass()).getName().equals("oracle.AQ.AQSignature"))
    {
      AQjmsSignature jmsSig = new AQjmsSignature();
      
      AQSignature aqSig =  (AQSignature)_struct.getAttribute(11);
      
      // All six AQSignature fields are copied, giving a new AQjmsSignature on every call.
      jmsSig.setSignature(aqSig.getSignature());
      jmsSig.setCanalgo(aqSig.getCanalgo());
      jmsSig.setDigalgo(aqSig.getDigalgo());
      jmsSig.setSigalgo(aqSig.getSigalgo());
      jmsSig.setCertificate(aqSig.getCertificate());
      jmsSig.setDigval(aqSig.getDigval());
      
      return jmsSig;
    }
    // A null slot returns null; otherwise the stored value is returned as an AQjmsSignature.
    return (AQjmsSignature)_struct.getAttribute(11);
  }
  public Integer getState() throws SQLException
  { return (Integer)_struct.getAttribute(8); }    
  public String getTransactionGroup() throws SQLException
  { return (String)_struct.getAttribute(12);}

  /* set methods */
  public void setAttempts(Integer value) throws SQLException
  { _struct.setAttribute(4, value); }
  public void setCorrelation(String value) throws SQLException
  { _struct.setAttribute(3, value); }
  public void setDelay(Integer value) throws SQLException
  { _struct.setAttribute(1, value); }
  public void setEnqueueTime(Timestamp value) throws SQLException
  {  _struct.setAttribute(7, value); }
  public void setExceptionQueue(String value) throws SQLException
  { _struct.setAttribute(6, value); }
  public void setExpiration(Integer value) throws SQLException
  {_struct.setAttribute(2, value);}
  public void setOriginalMsgid(byte[] value) throws SQLException
  {_struct.setAttribute(10, value);}
  public void setPriority(Integer value) throws SQLException
  { _struct.setAttribute(0, value);  }
  public void setRecipientList(AQjmsRecipients value) throws SQLException
  {_struct.setAttribute(5, value);  }
  public void setSenderId(AQjmsAgent value) throws SQLException
  { _struct.setAttribute(9, value);  }
  /**
   * Stores the AQjmsSignature as given.
   */
  public void setSignature(AQjmsSignature value) throws SQLException
  { _struct.setAttribute(11, value); }
  public void setState(Integer value) throws SQLException
  { _struct.setAttribute(8, value); }
  public void setTransactionGroup(String value) throws SQLException
  {  _struct.setAttribute(12, value);}

}
