/*
 * Answers JMS connection metadata queries with fixed static values: JMS 1.1 and provider Oracle
 * 10.1. Only the JMSX property names come from elsewhere, namely the keys of
 * AQjmsMessage.m_systemProperties. The fields are static and not final, so a change to one is seen
 * by every instance.
 */
package oracle.jms;

import java.util.Enumeration;

import javax.jms.ConnectionMetaData;
import javax.jms.JMSException;

/*  *** ConnectionMetaData Class ResponsibilityS ***
  1. Provide the attributes associated with
     the connection

 *** Deviation from spec / assumptions ***
 1. None noted
**/
public class AQjmsConnectionMetaData implements ConnectionMetaData
{
   static String provider_name = "Oracle";
   /**
    * The version string is kept apart from the major and minor ints below, so changing one does
    * not update the other.
    */
   static String provider_version = "10.1.0.1.0";
   static int    prov_major_version = 10;
   static int    prov_minor_version = 1;
   static String jms_version = "1.1";
   static int    jms_major_version = 1;
   static int    jms_minor_version = 1;


   // ConnectionMetaData methods

   public int getJMSMajorVersion() throws JMSException
   {
        return jms_major_version;
   }

   public int getJMSMinorVersion() throws JMSException
   {
        return jms_minor_version;
   }

   public String getJMSProviderName() throws JMSException
   {
        return provider_name;
   }

   public String getJMSVersion() throws JMSException
   {
        return jms_version;
   }

   public Enumeration getJMSXPropertyNames() throws JMSException
   {
            // Each call asks the message class's system-property table for its keys.
            return AQjmsMessage.m_systemProperties.keys();
   }

   public int getProviderMajorVersion() throws JMSException
   {
        return prov_major_version;
   }

   public int getProviderMinorVersion() throws JMSException
   {
        return prov_minor_version;
   }

   public String getProviderVersion() throws JMSException
   {
        return provider_version;
   }
}
