/*
 * Keeps message entities of one message type in a fixed-size array, where a message id is simply
 * the index of its slot. New messages either take the first empty slot or replace whatever sits in
 * a given slot, after cleaning it. Lookup and cleaning reject any id that is out of range or
 * points at an empty slot by throwing InvalidIdException. The capacity is copied from defaultSize
 * when the store is built, so setDefaultSize only affects stores constructed after the call.
 */
package oracle.jms.plsql;

import java.io.IOException;

/** This class is used to store a JMS message. Each PL/SQL message is represented
* by a unique identifier which can be used to locate the corresponding message
* data. 
*/

class MsgStore
{
  private MsgEntity[] msgArray;
  private int storeSize;
  private int msgType;
  
  // Default storage size.
  static int defaultSize = 20;
  
  MsgStore(int type)
  {
    msgType = type;
    storeSize = defaultSize;
    msgArray = new MsgEntity[storeSize];
    for (int i=0; i<storeSize; i++)
      msgArray[i] = null;
  }
  
  void cleanAllMsgEntity() throws IOException
  {
    for (int i=0; i<storeSize; i++)
    {
      if (msgArray[i] != null)
      {
        // The entity frees its streams first; clearing the slot afterwards makes it reusable by
        // the first-fit scan in createMsgEntity(byte[]).
        msgArray[i].clean();
        msgArray[i] = null;
      }
    }
  }
  
  void cleanMsgEntity(int msgId) throws InvalidIdException,
                                        IOException
  {
    // The range check keeps the array index valid, and the null check makes cleaning an
    // already-empty slot an error rather than a no-op.
    if (msgId < 0 || msgId >= storeSize || msgArray[msgId] == null)
      throw new InvalidIdException();
    
    msgArray[msgId].clean();
    msgArray[msgId] = null;
  }
  
  int createMsgEntity() throws MsgStoreOverflowException,
                                IOException, ClassNotFoundException
  {
    return createMsgEntity(null);
  }
  
  int createMsgEntity(int msgId) throws InvalidIdException,
                                        MsgStoreOverflowException,
                                        IOException, ClassNotFoundException
  {
    return createMsgEntity(msgId, null);
  }
  
  /**
   * The slot only has to be in range, not occupied, and the same id is returned, so reusing id 5
   * yields 5 whether or not a message was there before.
   */
  int createMsgEntity(int msgId, byte[] data) 
                         throws InvalidIdException,
                                MsgStoreOverflowException,
                                IOException, ClassNotFoundException
  {
    // Specified message Id is invalid.
    if (msgId < 0 || msgId >= storeSize)
      throw new InvalidIdException();
    
    // Clean existing message before reusing it.
    if (msgArray[msgId] != null)
      msgArray[msgId].clean();
    
    msgArray[msgId] = MsgEntity.createMsgEntity(msgType, data);
    return msgId;
  }
  
  int createMsgEntity(byte[] data) throws MsgStoreOverflowException,
                                          IOException, ClassNotFoundException
  {
    // First-fit scan: with slots 0 and 2 occupied and slot 1 free, the new message gets id 1; once
    // every slot is taken, the overflow exception is thrown.
    for (int i=0; i<storeSize; i++)
    {
      if (msgArray[i] == null)
      {
        msgArray[i] = MsgEntity.createMsgEntity(msgType, data);
        return i;
      }
    }
    
    // Message storage is full.
    throw new MsgStoreOverflowException();
  }
  
  MsgEntity getMsgEntity(int msgId) throws InvalidIdException
  {
    if (msgId < 0 || msgId >= storeSize || msgArray[msgId] == null)
      throw new InvalidIdException();

    return msgArray[msgId];
  }
  
  static void setDefaultSize(int size)
  {
    defaultSize = size;
  }
}
