package oracle.jms;

import java.sql.Connection;
import java.sql.SQLException;

import oracle.jdbc.OracleTypes;
import oracle.jpub.runtime.MutableStruct;
import oracle.sql.Datum;
import oracle.sql.ORAData;
import oracle.sql.ORADataFactory;
import oracle.sql.STRUCT;

/**
 * JMS extension of message header
 */
public class AQjmsMessageHeaderExt implements ORAData, ORADataFactory
{
  public static final String _SQL_NAME = "SYS.AQ$_JMS_HEADER";
  public static final int _SQL_TYPECODE = OracleTypes.STRUCT;

  public Datum toDatum(Connection c) throws SQLException
  {
    return _struct.toDatum(c, _SQL_NAME);
  }

  /**
   * Slots 0 and 6 carry factories for the nested agent and property list; the rest are scalar.
   */
  static ORADataFactory[] _factory = new ORADataFactory[ 7 ];
  static 
  {
    _factory[ 0 ] = AQjmsAgent.getFactory();
    _factory[6] =  AQjmsPropertyList.getFactory();
  }

  MutableStruct _struct;

  /**
   * STRUCT reply-to, four VARCHARs (type, userid, appid, groupid), INTEGER group sequence, ARRAY
   * properties.
   */
  static int[] _sqlType =  {
    2002, 12, 12, 12, 12, 4, 2003
      };

  static final AQjmsMessageHeaderExt _AQjmsMessageHeaderExtFactory =
    new AQjmsMessageHeaderExt();

  public static ORADataFactory getFactory()
  {
    return _AQjmsMessageHeaderExtFactory;
  }

  /**
   * constructor 
   */
  public AQjmsMessageHeaderExt()
  {
    _struct = new MutableStruct(new Object[7], _sqlType, _factory);
  }

  public ORAData create(Datum d, int sqlType) throws SQLException
  {
    if(d == null)
      {
        return null;
      }

    AQjmsMessageHeaderExt o = new AQjmsMessageHeaderExt();
    o._struct = new MutableStruct((STRUCT)d, _sqlType, _factory);
    return o;
  }

  /**
   * get the application id of the message.
   * @return  the application id 
   */
  public String getAppid() throws SQLException
  {
    // Each getter maps a NullPointerException from the struct read to a null result, so an absent
    // attribute reads as null.
    String appid = null;
    try
    {
      appid = (String)_struct.getAttribute(3);
    }
    catch(NullPointerException exc)
    {
      appid = null;
    }
    return appid;
  }

  /**
   * get the group id of the message.
   * @return  the group id 
   */
  public String getGroupid() throws SQLException
  {
    String groupid = null;

    try
    {
      groupid = (String)_struct.getAttribute(4);
    }
    catch(NullPointerException exc)
    {
      groupid = null;
    }
    return groupid;
  }

 /**
  * get the sequence of this message in the group
  * @return the sequence of this message in the group
  */
  public Integer getGroupseq() throws SQLException
  {
    Integer groupseq = null;

    try
    {
      groupseq = (Integer)_struct.getAttribute(5);
    }
    catch(NullPointerException exc)
    {
      groupseq = null;
    }

    return groupseq;
  }

  /**
   * get the message properties
   * @return the message properties
   */
  public AQjmsPropertyList getProperties() throws SQLException
  {
    AQjmsPropertyList proplist = null;

    try
      {
        proplist = (AQjmsPropertyList)_struct.getAttribute(6);
      }
    catch(NullPointerException exc)
      {
        proplist = null;
      }
    return proplist;
  }

  /**
   * gets the reply to recipient of the message
   * @return the reply to recipient of the message
   */
  public AQjmsAgent getReplyto() throws SQLException
  {
    AQjmsAgent replyto = null;
    
    try 
      {
        replyto = (AQjmsAgent)_struct.getAttribute(0);
      }

    catch(NullPointerException exc)
      {
        replyto = null;
      }
    
    return replyto;
  }

  /**
   * gets the type of the message
   * @return the type of the message
   */
  public String getType() throws SQLException
  {
    String type = null;
    
    try
      {
        type = (String)_struct.getAttribute(1);
      }

    catch(NullPointerException exc)
      {
        type = null;
      }
            
    return type;
  }

  /**
   * gets the userid of the message
   * @return the userid of the message
   */
  public String getUserid() throws SQLException
  {
    String userid = null;

    try
      {
        userid = (String)_struct.getAttribute(2);
      }
    catch(NullPointerException exc)
      {
        userid = null;
      }
                    
    return userid;
  }

  /**
   * use this to set the application id
   * @param appid the app id representing the application 
   * that uses this message
   */
  public void setAppid(String appid) throws SQLException
  {
    _struct.setAttribute(3, appid);
  }

  /**
   * use this to set the group id
   * @param groupid the group id 
   */
  public void setGroupid(String groupid) throws SQLException
  {
    _struct.setAttribute(4, groupid);
  }

  /**
   * set the sequence of this message in the group
   * @param groupseq the sequence
   */
  public void setGroupseq(Integer groupseq) throws SQLException
  {
    _struct.setAttribute(5, groupseq);
  }

  /**
   * set a list of properties for this message
   * @param props a list of properties
   */
  public void setProperties(AQjmsPropertyList props) throws SQLException
  {
    _struct.setAttribute(6, props);
  }

  /**
   * sets the reply to recipient of the message
   * @param replyto the reply to recipient of the message
   */
  public void setReplyto(AQjmsAgent replyto) throws SQLException
  {
    _struct.setAttribute(0, replyto);
  }

  /**
   * sets the type of the message
   * @param type the type of the message
   */
  public void setType(String type) throws SQLException
  {
    _struct.setAttribute(1, type);
  }

  /**
   * sets the userid of the message
   * @param userid the userid of the message
   */
  public void setUserid(String userid) throws SQLException
  {
    _struct.setAttribute(2, userid);
  }

  /**
   * Shares the same struct, so changes through either header affect both.
   */
  void shallowCopy(AQjmsMessageHeaderExt o) throws SQLException
  {
    _struct = o._struct;
  }
}
