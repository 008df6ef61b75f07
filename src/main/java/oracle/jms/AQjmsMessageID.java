/*
 * Holds a message ID given by the system as bytes or set by the user as a string; a user string
 * wins until a byte ID replaces it. Every method is synchronized, so a read sees both fields from
 * one set call.
 */
package oracle.jms;

import oracle.jdbc.util.RepConversion;

class AQjmsMessageID
{

  private byte[] systemMsgID = null;
  private String userSetID = null;
  private boolean hasUserSetID = false;


  AQjmsMessageID()
  {

  }

  
  synchronized String getJMSMessageID()
  {
  
    if(hasUserSetID)
      return userSetID;
    else if(systemMsgID != null )
      return "ID:" + RepConversion.bArray2String(systemMsgID);
    else//for local messages put null
      return null;

  }

  /**
   * Same choice as getJMSMessageID but without the "ID:" prefix.
   */
  synchronized String getPartialJMSMessageID()
  {
  
    if(hasUserSetID)
      return userSetID;
    else if(systemMsgID != null )
      return RepConversion.bArray2String(systemMsgID);
    else//for local messages put null
      return null;

  }

  synchronized byte[] getJMSMessageIDAsBytes()
  {
    if(systemMsgID != null )
      {
        // Returns a copy, so callers cannot change the stored bytes through the result.
        byte[] temp = new byte[systemMsgID.length];
	System.arraycopy(systemMsgID, 0, temp, 0, systemMsgID.length );
        return temp;
      }
    else//for local messages put null
      return null;
  }

  synchronized void setJMSMessageID(String value)
  {
    userSetID = value;
    // A null string still counts as user-set: getJMSMessageID then returns null even when system
    // bytes exist.
    hasUserSetID = true;
  }

  synchronized void setJMSMessageID(byte[] value)
  {
    systemMsgID = value;
    userSetID = null;
    hasUserSetID = false;
  }
}
