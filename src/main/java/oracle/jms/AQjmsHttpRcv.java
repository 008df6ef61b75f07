/*
 * Receives binary notification records from a stream, decodes each into a Hashtable holding the
 * queue and consumer names, and hands it to an event listener. serve wraps the input stream in a
 * byte-per-char reader and loops, calling readMessage and then the listener, until stopFlag is
 * set. readMessage pulls every byte through readFromSock, which refuses to read once the service
 * is stopped and retries reads that end in InterruptedIOException. stopService only sets the
 * volatile flag, so it takes effect at the next read, at the next interrupted read, or between
 * records.
 */
package oracle.jms;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.InterruptedIOException;
import java.io.OutputStream;
import java.util.Hashtable;

import javax.jms.JMSException;

public class AQjmsHttpRcv implements Service
{
  /**
   * Set only by stopService and never cleared here; volatile so that a write made on another
   * thread is seen by the reading loop and by readFromSock.
   */
  volatile boolean                         stopFlag      = false;
  /**
   * Receives each decoded record, on the thread that runs serve.
   */
  AQjmsEventListener theEventListener;
  /**
   * Assigned by serve to the streams it is given.
   */
  InputStream  m_is          = null;
  OutputStream m_os          = null;
  BufferedReader buf_reader = null;

  public AQjmsHttpRcv(AQjmsEventListener theEventListener)
  {
    this.theEventListener = theEventListener;
  }

  /**
   * Returns one char code (0 to 255 with the ISO-8859-1 reader that serve builds) or -1 at end of
   * stream, passed through unchanged. If the stream has a read timeout, each
   * InterruptedIOException gives the loop a chance to notice stopFlag; otherwise the read is
   * simply retried.
   */
  public int readFromSock(BufferedReader buff_r) throws IOException
  {
    int theChar = 0;
    // Checked before reading so that a stopped service reads nothing more and the caller leaves
    // through an IOException.
    if (stopFlag == true)
    {
      AQjmsOracleDebug.trace(5, "AQjmsHttpRcv.readFromSock-1", "stopFlag=true");
      throw (new IOException("Service closed"));
    }
    while (true)
    {
      try
      {
        theChar = buff_r.read();
        return theChar;
      }
      catch (InterruptedIOException e)
      {
        if (stopFlag == true)
        {
          AQjmsOracleDebug.trace(5, "AQjmsHttpRcv.readFromSock-2", "exit-stopFlag=true");
          throw new IOException("Service closed");
        }
      }
    }
  }

  /**
   * Rejects a length that would overflow the field buffer: for quename (61 bytes), L = 62 throws,
   * while L = 61 fills it exactly.
   */
  private static void checkFieldLength(int len, byte[] dest) throws IOException
  {
    if (len > dest.length)
      throw new IOException("Field length " + len + " exceeds " + dest.length);
  }

  /**
   * Fields must be consumed strictly in this order, even those that are only traced, since each
   * read advances the stream and one skipped byte would misalign every later field. Only
   * "QueueName" and "Consumer" are put in the returned table; the rest are decoded only for
   * tracing.
   */
  Hashtable  readMessage(BufferedReader buff_r) throws IOException
  {
    /* Each field: one type byte, four length bytes (the last one is kept), then the value bytes */
    byte subname[] = new byte[92]; 
    byte quename[] = new byte[61];
    byte messageid[] = new byte[16];
    byte consname[] = new byte[30]; 

    int value = 0;
    int L     = 0;
    int L1    = 0;
    int theChar = 0;

    byte[] enqTime = new byte[7];
    byte[] excpQuename = new byte[61];
    byte[] corrId = new byte[128]; // correlation id is 128 bytes;
    byte[] omsgid = new byte[16];
    byte[] sname  = new byte[30]; 
    byte[] saddr  = new byte[128]; 
    byte[] sname_other  = new byte[30]; 
    byte[] saddr_other = new byte[128]; 
    int state_str;
    int prot = 0;
    int i;

    Hashtable msg = new Hashtable();

    AQjmsOracleDebug.trace(5, "AQjmsHttpRcv.readMessage", "enter");
    // Six leading bytes are read and traced only.
    for(i = 0;i<6; i++)
    {
      theChar = readFromSock(buff_r);
      AQjmsOracleDebug.trace(5, "AQjmsHttpRcv.readMessage", "Int :" + theChar);
    }

    /* Code 2*/
    theChar = readFromSock(buff_r);
    // L keeps only the last of the four length bytes, so 0,0,0,1 gives L = 1 and a length above
    // 255 cannot be represented.
    for(i = 0;i<4; i++)
    {
      L = readFromSock(buff_r);
    }
    // value ends up holding only the final byte of the field, which is what the trace lines
    // report.
    for(i = 0; i< L; i++)
      value = readFromSock(buff_r);

    AQjmsOracleDebug.trace(5, "AQjmsHttpRcv.readMessage", "code " + theChar);
    AQjmsOracleDebug.trace(5, "AQjmsHttpRcv.readMessage","len " + L);
    AQjmsOracleDebug.trace(5, "AQjmsHttpRcv.readMessage","val " + value);

    /* Code 3*/
    theChar = readFromSock(buff_r);
    for(i = 0;i<4; i++)
    {
       L = readFromSock(buff_r);
    }
    for(i = 0; i< L; i++)
      value = readFromSock(buff_r);
    AQjmsOracleDebug.trace(5, "AQjmsHttpRcv.readMessage", "code " + theChar);
    AQjmsOracleDebug.trace(5, "AQjmsHttpRcv.readMessage","len " + L);
    AQjmsOracleDebug.trace(5, "AQjmsHttpRcv.readMessage","presentation " + value);

    /* Code 4*/
    theChar = readFromSock(buff_r);
    for(i = 0;i<4; i++)
    {
      L = readFromSock(buff_r);
    }
    for(i = 0; i< L; i++)
      value = readFromSock(buff_r);

    AQjmsOracleDebug.trace(5, "AQjmsHttpRcv.readMessage", "code " + theChar);
    AQjmsOracleDebug.trace(5, "AQjmsHttpRcv.readMessage", "len " + L);
    AQjmsOracleDebug.trace(5, "AQjmsHttpRcv.readMessage", "version " + value);
    // Thirteen bytes are read and traced only, before the subscriber name field.
    for(i = 0;i<13; i++)
    {
      int s = readFromSock(buff_r);
      AQjmsOracleDebug.trace(5, "AQjmsHttpRcv.readMessage", "Int :" + s);
    }
    theChar = readFromSock(buff_r);
    for(i = 0;i<4; i++)
    {
      L = readFromSock(buff_r);
    }

    // The subscriber name is limited to 92 bytes; it is traced but not stored.
    checkFieldLength(L, subname);
    for(i = 0; i<L; i++)
    {
      theChar = readFromSock(buff_r);
      subname[i] = (byte)theChar;
    }
    
    // The trace shows the whole 92-byte buffer, including zero bytes past L; the put calls use (0,
    // L) instead.
    AQjmsOracleDebug.trace(5, "AQjmsHttpRcv.readMessage","subname:" + new String(subname));

    // Header whose length is only traced; the single byte after it is read as the namespace.
    theChar = readFromSock(buff_r);
    for(i = 0;i<4; i++)
    {
       L = readFromSock(buff_r);
    }
    AQjmsOracleDebug.trace(5, "AQjmsHttpRcv.readMessage", "length " + L);
    theChar = readFromSock(buff_r);  /* Namespace */
    AQjmsOracleDebug.trace(5, "AQjmsHttpRcv.readMessage", "namespace:" + theChar);
    // Header read with no value bytes after it.
    theChar = readFromSock(buff_r);
    for(i = 0;i<4; i++)
    {
      L = readFromSock(buff_r);
    }
    // Queue name field: header, then L bytes into quename.
    theChar = readFromSock(buff_r);
    for(i = 0;i<4; i++)
    {
      L = readFromSock(buff_r);
    }
    AQjmsOracleDebug.trace(5, "AQjmsHttpRcv.readMessage", "queue length " + L);
    checkFieldLength(L, quename);
    for(i = 0; i<L; i++)
    {
      theChar = readFromSock(buff_r);
      quename[i] = (byte)theChar;
    }
    AQjmsOracleDebug.trace(5, "AQjmsHttpRcv.readMessage","queue:" + new String(quename));
    // Uses only the first L bytes and the platform default charset, so L = 5 gives a five-char
    // name with no trailing zeros.
    msg.put("QueueName", new String(quename,0,L));

    // Message id, at most 16 bytes, read but not stored in the table.
    theChar = readFromSock(buff_r);
    for(i = 0;i<4; i++)
    {
      L = readFromSock(buff_r);
    }
    checkFieldLength(L, messageid);
    for(i=0; i< L; i++)
    {
      theChar = readFromSock(buff_r);
      messageid[i] = (byte)theChar;
    }
    
    AQjmsOracleDebug.trace(5, "AQjmsHttpRcv.readMessage", "message id");

    theChar = readFromSock(buff_r);
    for(i = 0;i<4; i++)
    {
      L = readFromSock(buff_r);
    }
    checkFieldLength(L, consname);
    for(i=0; i< L; i++)
    {
      theChar = readFromSock(buff_r);
      consname[i] = (byte)theChar;
    }
    
    AQjmsOracleDebug.trace(5, "AQjmsHttpRcv.readMessage","consumer name:" + new String(consname));
    // Stored the same way as QueueName, from the first L bytes of consname.
    msg.put("Consumer", new String(consname,0,L));

    // Header followed by a single sign byte.
    theChar = readFromSock(buff_r);
    for(i = 0;i<4; i++)
    {
      L = readFromSock(buff_r);
    }

    theChar = readFromSock(buff_r);
    AQjmsOracleDebug.trace(5, "AQjmsHttpRcv.readMessage","sign bit:" + theChar);

    theChar = readFromSock(buff_r);
    for(i = 0;i<4; i++)
    {
      L = readFromSock(buff_r);
    }

    // Four value bytes are read and theChar keeps the last, so 0,0,0,5 traces priority 5; delay,
    // expiration and attempts below are read the same way.
    for(i = 0;i<4; i++)
    {
      theChar = readFromSock(buff_r);
    }

    AQjmsOracleDebug.trace(5, "AQjmsHttpRcv.readMessage","priority:" + theChar);
    theChar = readFromSock(buff_r);
    for(i = 0;i<4; i++)
    {
      L = readFromSock(buff_r);
    }

    for(i = 0;i<4; i++)
    {
      theChar = readFromSock(buff_r);
    }

    AQjmsOracleDebug.trace(5, "AQjmsHttpRcv.readMessage","delay:" + theChar);

    theChar = readFromSock(buff_r);
    for(i = 0;i<4; i++)
    {
      L = readFromSock(buff_r);
    }

    theChar = readFromSock(buff_r);
    AQjmsOracleDebug.trace(5, "AQjmsHttpRcv.readMessage","sign:" + theChar);
    theChar = readFromSock(buff_r);
    for(i = 0;i<4; i++)
    {
      L = readFromSock(buff_r);
    }

    for(i = 0;i<4; i++)
    {
      theChar = readFromSock(buff_r);
    }

    AQjmsOracleDebug.trace(5, "AQjmsHttpRcv.readMessage","expiration:" + theChar);
    theChar = readFromSock(buff_r);
    for(i = 0;i<4; i++)
    {
      L = readFromSock(buff_r);
    }

    for(i = 0;i<4; i++)
    {
      theChar = readFromSock(buff_r);
    }

    AQjmsOracleDebug.trace(5, "AQjmsHttpRcv.readMessage","attempts:" + theChar);
    theChar = readFromSock(buff_r);
    for(i = 0;i<4; i++)
    {
      L = readFromSock(buff_r);
    }
    // Enqueue time is limited to 7 bytes.
    checkFieldLength(L, enqTime);
    for(i = 0; i<L; i++)
    {
      /*Need to read 7 bytes;*/
      theChar = readFromSock(buff_r);
      enqTime[i] = (byte)theChar ;
    }
    AQjmsOracleDebug.trace(5, "AQjmsHttpRcv.readMessage","enq time");

    theChar = readFromSock(buff_r);
    for(i=0; i<4; i++)
    {
      L =  readFromSock(buff_r);
    }
    // The state is one byte read directly after the header, without using L.
    state_str = readFromSock(buff_r);/* message state; */
    AQjmsOracleDebug.trace(5, "AQjmsHttpRcv.readMessage"," state:" + state_str);
    theChar =readFromSock(buff_r);
    for(i = 0; i<4; i++) 	
    {
      L = readFromSock(buff_r);
    }
    AQjmsOracleDebug.trace(5, "AQjmsHttpRcv.readMessage"," excp queue len " + L);
    // The exception queue name shares the 61-byte limit of the queue name.
    checkFieldLength(L, excpQuename);
    for(i=0;i<L; i++)
    {
      theChar =readFromSock(buff_r);
      excpQuename[i] = (byte)theChar;
    }
    AQjmsOracleDebug.trace(5, "AQjmsHttpRcv.readMessage"," excp queue" + new String(excpQuename));
    theChar =readFromSock(buff_r);
    for(i = 0; i<4; i++) 	
    {
      L = readFromSock(buff_r);
    }
    AQjmsOracleDebug.trace(5, "AQjmsHttpRcv.readMessage","correlation len " + L);
    // Correlation id is limited to 128 bytes.
    checkFieldLength(L, corrId);
    for(i=0; i< L; i++)
    {
     theChar = readFromSock(buff_r);
     corrId[i] = (byte)theChar;
    }
    AQjmsOracleDebug.trace(5, "AQjmsHttpRcv.readMessage","correlation" + new String(corrId));
    
    theChar = readFromSock(buff_r);
    for(i = 0; i<4; i++) 	
    {
      L = readFromSock(buff_r);
    }
    AQjmsOracleDebug.trace(5, "AQjmsHttpRcv.readMessage","omsgid len" + L);
    checkFieldLength(L, omsgid);
    for(i=0;i< L; i++)
    {
      theChar = readFromSock(buff_r);
      omsgid[i] = (byte)theChar;
    }
    AQjmsOracleDebug.trace(5, "AQjmsHttpRcv.readMessage"," omsgid");
    theChar = readFromSock(buff_r);
    for(i = 0; i<4; i++) 	
    {
      L =readFromSock(buff_r);
    }
    AQjmsOracleDebug.trace(5, "AQjmsHttpRcv.readMessage","sender len" + L);
    // Sender name and sender address below are limited to 30 and 128 bytes.
    checkFieldLength(L, sname);
    for(i=0; i< L; i++)
    {
      theChar = readFromSock(buff_r);
      sname[i]= (byte)theChar;
    }
    AQjmsOracleDebug.trace(5, "AQjmsHttpRcv.readMessage","sname" + new String(sname));
    theChar = readFromSock(buff_r);
    for(i = 0; i<4; i++) 	
    {
     L = readFromSock(buff_r);
    }
    AQjmsOracleDebug.trace(5, "AQjmsHttpRcv.readMessage","sender addr len" + L);
    checkFieldLength(L, saddr);
    for(i=0; i< L; i++)
    {
     theChar = readFromSock(buff_r);
      saddr[i] = (byte)theChar;
    }
    AQjmsOracleDebug.trace(5, "AQjmsHttpRcv.readMessage","saddr" + new String(saddr));
    theChar = readFromSock(buff_r); 
    for(i = 0; i<4; i++) 	
    {
      L = readFromSock(buff_r);
    }
    // Protocol is a single byte after its header, like the state.
    prot = readFromSock(buff_r); /*s->protocol; */
    AQjmsOracleDebug.trace(5, "AQjmsHttpRcv.readMessage","s protocoll:" + prot);
    for(i = 0; i<0; i++) 
    {
      theChar = readFromSock(buff_r);
      for(int j=0; j<4; j++)
        L = readFromSock(buff_r);
    
      for(int j = 0; j<L; j++)
      {
        theChar= readFromSock(buff_r);
        sname_other[j] = (byte)theChar;
      }

      theChar = readFromSock(buff_r);
      for(int j=0; j<4; j++)
        L = readFromSock(buff_r);
      for(int j = 0; j<L; j++)
      {
        theChar = readFromSock(buff_r);
	saddr_other[j] = (byte)theChar;
      }
      theChar= readFromSock(buff_r);
      for(int j=0; j<4; j++)
      {
        L= readFromSock(buff_r);
      }
      theChar = readFromSock(buff_r); /*sub_protocol*/
    }
    AQjmsOracleDebug.trace(5, "AQjmsHttpRcv.readMessage", "exit");
    // The table always holds exactly the two keys put above.
    return msg;
  }

  /**
   * Keeps the streams and wraps the input in a reader of its own (one service serves every
   * connection) that maps each byte to one char. Records are then read and dispatched one at a time
   * on the calling thread.
   */
  public void serve(InputStream is, OutputStream os) throws IOException, JMSException
  {
    m_is = is;
    m_os = os;
    AQjmsOracleDebug.trace(5, "AQjmsHttpRcv.serve", "In service");

    // ISO-8859-1 maps every byte to the char with the same code, so byte 0xC8 reads back as 200
    // and no byte is replaced or merged, as multi-byte charsets could do.
    BufferedReader buf_reader = new BufferedReader(new InputStreamReader(is, "ISO-8859-1"));
    Object map = null;
   
    // The flag is checked only between records; a stop during readMessage ends the loop through
    // the IOException from readFromSock, which propagates out of serve.
    while (stopFlag == false)
    {
      AQjmsOracleDebug.trace(5, "AQjmsHttpRcv.serve", "Got message");
      Hashtable message = readMessage(buf_reader);
       
      // The listener runs synchronously, so the next record is not read until it returns.
      theEventListener.notifyEventListener(message);
    } 
    AQjmsOracleDebug.trace(5, "AQjmsHttpRcv.serve", "exit");
  }

  /**
   * Only sets the flag and does not close or interrupt the streams; a read already blocked without
   * a timeout continues until data or end of stream arrives.
   */
  public void stopService()
  {
    AQjmsOracleDebug.trace(4, "AQjmsHttpRcv.stopService", "entry");
    stopFlag = true;
    AQjmsOracleDebug.trace(4, "AQjmsHttpRcv.stopService", "exit");
  } 
}
