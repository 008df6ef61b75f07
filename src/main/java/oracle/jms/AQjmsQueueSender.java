/*
 * Lets a queue sender get and set a message transformation name.
 */
package oracle.jms;

import javax.jms.QueueSender;

public interface AQjmsQueueSender extends QueueSender
{
  public  String  getTransformation();

  public  void    setTransformation(String transformation);

}
