package oracle.jms;

import javax.jms.JMSException;

import oracle.sql.CustomDatum;
import oracle.sql.ORAData;

/**
 * A message whose payload is a database object type (ADT) rather than a JMS body; implemented by
 * AQjmsAdtMessage.
 */
public interface AdtMessage extends javax.jms.Message
{
  /**
   * The payload is returned as Object, since either setter below may have supplied it.
   */
  Object getAdtPayload() throws JMSException;

  /**
   * CustomDatum and ORAData are separate Oracle type interfaces, so each has its own setter.
   */
  void setAdtPayload(CustomDatum payload) throws JMSException;

  void setAdtPayload(ORAData payload) throws JMSException;
}
