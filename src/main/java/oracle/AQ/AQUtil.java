/*
 * Formats AQ data for display and builds AQException errors from localized message text. Byte
 * arrays become lowercase hex, and dates are written and parsed through one per-instance print
 * pattern, so a printed date can be read back. Every throwAQEx overload turns the numeric error
 * code into a bundle key and passes it, with at most one argument, to getMessage. It then throws
 * the resulting AQException, optionally carrying a cause.
 */
package oracle.AQ;

import java.text.MessageFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.ResourceBundle;

public class AQUtil 
{
  private SimpleDateFormat dateformat;
  private SimpleDateFormat printdateformat ;
  
  public AQUtil()
  {
    dateformat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    printdateformat  = new SimpleDateFormat("EE MMM dd HH:mm:ss.SSS zz yyyy  ");

  }


/**
 * Emits two lowercase hex digits per byte, masking with 0xff so negative bytes map to 0..255; for
 * example the bytes -1 and 10 give "ff0a". An empty array gives an empty string and null gives a
 * placeholder text.
 */
static String   ByteArraytoString (byte[] ba)
{
   StringBuffer  output = new StringBuffer ();
   int            word; 
   
   if (ba != null)
   {
   for (byte b : ba)
   {
     word= b&0xff;
     if (word<16)
       output.append (new StringBuffer("0").append(Integer.toHexString(word)).toString());
     else
       output.append(Integer.toHexString(word));
   }
   }
   else
     output.append("<Null byte array!>");


return output.toString() ;
}

String convertDateObjToPrintStr (Date date)
{
   String printDate = "";
   
   return printdateformat.format(date);

}

/**
 * Parse failures are traced at level 4 and yield null instead of an exception, so callers must
 * check the result.
 */
Date convertPrintStrToDateObj(String str)
{
  Date date = null;
   try
   {
    date = printdateformat.parse(str);
   }
   catch(Exception e)
   {
    AQOracleDebug.traceEx(4,"AQUtil.converttoDateObj",e);
   }
   return date;   
}

  // localized messages
  private static ResourceBundle bundle = null;

   /**
    * Loads the bundle once on first use, then returns "JMS-<key>: " followed by the pattern
    * formatted with args. Any failure in the lookup or formatting gives a "not found" text
    * instead; the bundle load sits outside the try, so a failure there reaches the caller.
    */
   static String getMessage(String key, Object[] args) {
    String pattern = null;
    String message = null;
    if (bundle == null) {
      bundle = ResourceBundle.getBundle("oracle.jms.AQjmsMessages");
    }
    try {
      pattern = bundle.getString(key);
      MessageFormat format = new MessageFormat(pattern);
      String localizedMessage = format.format(args);
      message = new StringBuffer("JMS-").append(key)
        .append(": ").append(localizedMessage)
        .toString();
    }
    catch (Exception ex) {

      message = new StringBuffer("Message [")
        .append (key)
        .append("] not found in 'AQjmsMessages'.").toString();
    }

    return message;
  }
  

  public static void throwAQEx(int errcode) throws AQException {
    Object[] args = null;
    String  raw_message =  getMessage(Integer.toString(errcode),(Object[]) args );
    AQException ex = new AQException(errcode, raw_message);
    throw ex;
  }

  public static void throwAQEx(int errcode, Exception cause) 
    throws AQException {
    Object[] args = null;
    String  raw_message = getMessage(Integer.toString(errcode), (Object[]) args);
    AQException ex = new AQException(errcode,raw_message , cause);
    throw ex;
  }

   /**
    * The message, or an empty string if null, is the single format argument for the pattern stored
    * under the decimal error code, so errcode 120 uses key "120".
    */
   public static void throwAQEx(int errcode, String message) 
    throws AQException 
  {
    Object[] args = null;
    args = new String[1];
    if( message== null ) args[0]= "";
    else args[0] = message;

    String  raw_message = getMessage(Integer.toString(errcode), args);
    AQException ex = new AQException(errcode, raw_message);
    throw ex;
  }

   public static void throwAQEx(int errcode, String message, Exception cause) 
    throws AQException 
  {
    Object[] args = null;
    args = new String[1];
    if( message== null ) args[0]= "";
    else args[0] = message;
    String  raw_message =  getMessage(Integer.toString(errcode),(Object[]) args );
    AQException ex =  new AQException(errcode, raw_message, cause);
    throw ex;
  }


 
 

}//end class AQUtil
