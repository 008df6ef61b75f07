/*
 * Holds one property value as either a string or a Datum, never both, along with its type code.
 * Type code 27 marks a string: each constructor accepts only its own kind of type and passes any
 * other to AQjmsError.throwEx with error 119. getValue gives back whichever of the two is held.
 */
package oracle.jms;

import javax.jms.JMSException;

import oracle.sql.Datum;

/**
  * Holds a property value, either as an oracle.sql.Datum or as a String,
  * together with its property type.
  */
 
class AQjmsPropDatum 
{
  private Datum       d_value;
  private String      s_value;
  private int         type;

  AQjmsPropDatum(int ptype, String value) throws JMSException
  {
    // Only type 27 is accepted with a String value; for any other code, type is not set before
    // throwEx is called.
    if (ptype == 27)
      type = ptype;
    else 
      AQjmsError.throwEx(119, "type must be STRING");

    this.d_value = null;
    this.s_value = value;
  }

  AQjmsPropDatum(int ptype, Datum value) throws JMSException
  { 
    // The reverse check: a Datum value may not carry the string type 27.
    if (ptype != 27)
      type = ptype;
    else 
      AQjmsError.throwEx(119, 
                         "type cannot be string");

    this.d_value = value;
    this.s_value = null;
  }
  
  Datum getDatumValue() { return d_value; }
  String getStringValue() { return s_value; }
  int getType()  { return type; }
  /**
   * Gives the string if one is set, otherwise the Datum, which may itself be null.
   */
  Object getValue()
  {
    if (s_value != null)
      return (Object)s_value;
    else
      return (Object)d_value;
  }
}
