package oracle.jms.plsql;

import java.io.IOException;

/** This abstract class is used to represent a JMS message. A MsgEntity instance could
* be associated with a PL/SQL message handle before the instance is used to
* serialize or deserialize the message. 
*/

abstract class MsgEntity
{
  /** Method to free resource usage of a MsgEntity.
  */
  abstract void clean() throws IOException;
    
  /** Method to create a particular type of MsgEntity instance.
  */
  static MsgEntity createMsgEntity(int type, byte[] data) 
                     throws IOException, ClassNotFoundException
  {
    MsgEntity msgEntity = null;
    
    // Any type other than 1, 2 or 3 yields null, which callers would store as an empty slot.
    switch(type)
    {
      // BytesMessage
      case 1:
        msgEntity = (data == null) ? new BytesMsgEntity() : 
                                     new BytesMsgEntity(data);
        break;
    
      // StreamMessage
      case 2:  
        msgEntity = (data == null) ? new StreamMsgEntity() : 
                                     new StreamMsgEntity(data);
        break;
        
      // MapMessage
      case 3:
        // Passing data builds an entity from serialized bytes; null builds an empty one for
        // writing.
        msgEntity = (data == null) ? new MapMsgEntity() :
                                     new MapMsgEntity(data);
        break;
    }
    return msgEntity;
  }
}
