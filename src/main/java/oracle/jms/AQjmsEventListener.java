package oracle.jms;

import java.io.IOException;
import java.io.InputStream;
import java.io.InterruptedIOException;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketException;
import java.util.Enumeration;
import java.util.Hashtable;

import javax.jms.JMSException;

/**
 * The event listener.
 * it maintains a list of the registered consumers and has a poller
 * for each consumer that registers for event.  It accepts client sockets
 * and spawns a Connection for each of them, served by the service.
 */
public class AQjmsEventListener implements Runnable        
{
  private Thread       myThread = null;          // thread running the accept loop
  Service              theService;            // to access the serve () method
  ConnectionManager    theConManager;         // to add and remove connections among other things
  PollerManager        thePollerManager;      // to start and stop polling
  /**
   * Written under the instance lock but read in run without it, so it is volatile to make a stop
   * visible to the accept thread.
   */
  volatile boolean     stopped;
  ServerSocket         theListenSock;
  int                  thePort;
  AQjmsSession         theSession;
  Hashtable            theConsumerList;
  ClassLoader suitableLoader ;

  /**********************************************************************/
  /********* CONSTRUCTORS **********************************************/

  /**
    *   this constructor is useful for starting a server
    *   which services multiple clients with a service object
    *   created using reflection.
    *   The server socket gets a port assigned by the system; obtain it
    *   by calling getPort().
    */
  public AQjmsEventListener( String serviceName,  // Service classname
                        int maxCount)             // max connections and max pollers
               throws JMSException
  {
    AQjmsOracleDebug.trace(4, "AQjmsEventListener-constructor", "Starting event listener");  


    // Connection, poller and accept threads all get this loader as their context class loader, so
    // classes resolve the same way as in the creating thread.
    suitableLoader = AQjmsReflect.threadReflect.getThreadContextClassLoader();

    // When no context loader is set, the loader that defined this class is used instead.
    if (suitableLoader == null)
            suitableLoader = getClass().getClassLoader();


    // create the connection manager and poller manager
    theConManager = new ConnectionManager (maxCount);
    thePollerManager = new PollerManager (maxCount);
 
    // create the list for the consumers

    theConsumerList = new Hashtable();

    // we prepare the data to create a new instance of the service
    // taking this listener as argument
    Class [] param = new Class [1];
    // The service class must declare a public constructor whose single parameter type is exactly
    // AQjmsEventListener, since getConstructor matches parameter types exactly. The Class object
    // is looked up once and cached in listenerClass.
    param [0] = (listenerClass != null) ?  listenerClass : (listenerClass = classForName ("oracle.jms.AQjmsEventListener"));
 


    
    Object [] arg = new Object [1];
    arg [0] = this;
    Constructor ctl = null;
    try
      { ctl = ((Class.forName (serviceName)).getConstructor (param)); }
    catch (ClassNotFoundException ex)
      { AQjmsError.throwEx(122, "service class not found"); }

    catch (NoSuchMethodException ex)
      { AQjmsError.throwEx(122, "service class constructor not found"); }

    try
    { theService = (Service) ctl.newInstance (arg); }
    catch (InstantiationException ex)
      { AQjmsError.throwEx(122, "couldn't instantiate service classs"); }

    catch (IllegalAccessException ex)
      { AQjmsError.throwEx(122, "illegal access exception on instantiating service"); }

    catch (IllegalArgumentException ex)
      { AQjmsError.throwEx(122, "illegal argument to service constructor"); }


    catch (InvocationTargetException ex)
      { AQjmsError.throwEx(122, "exception when instantiating service class"); }

    // The listener is created stopped: no accept thread and no pollers run until
    // startAQjmsEventListener.
    stopped = true;      // listen is stopped when start
    // Port 0 lets the system pick a free port, which getPort reports.
    try { theListenSock = new ServerSocket (0); }
      catch (IOException ex)
      {  AQjmsError.throwEx(122, "Couldn't create listener's socket"); }

    // accept waits at most 120000 ms (2*60*1000), then throws an InterruptedIOException, so run
    // rechecks the stopped flag at least every two minutes.
    try { theListenSock.setSoTimeout (2*60*1000); }
      catch (SocketException ex)
      {  AQjmsError.throwEx(122, "Couldn't set timeout on the socket"); }


   
    // The port is fixed at construction and stays the same across stop and start, even though stop
    // closes the socket.
    thePort = theListenSock.getLocalPort ();
    }

  /**********************************************************************/
  /*************** METHODS FOR POLLING *********************************/

  public synchronized void addConsumer (AQjmsSession sess, AQjmsConsumer consumer)
  {
    AQjmsOracleDebug.trace(3, "AQjmsEventListener.addConsumer", "enter");  
    theSession = sess;

    // The consumer is both key and value, so adding the same consumer twice keeps a single entry.
    theConsumerList.put (consumer, consumer);

    // consumers can be added when stopped.  But, then there is no poller

    if (!isStopped())
    { Poller newPoller = new Poller (this, sess, consumer);

      thePollerManager.addPoller (newPoller, suitableLoader); }
    AQjmsOracleDebug.trace(3, "AQjmsEventListener.addConsumer", "exit");  
  }


  public synchronized void addSession (AQjmsSession sess, Hashtable consumerList)
  {
    AQjmsOracleDebug.trace(3, "AQjmsEventListener.addSession", "enter");
    theSession = sess;
    // The caller's table itself is kept, not a copy, so later changes the caller makes to it show
    // up here.
    theConsumerList = consumerList;
    // add a poller for each consumer
    // consumers can be added when stopped.  But, then there is no poller

    if (!isStopped())
    { Enumeration e = consumerList.elements ();

      // for each consumer add a poller

      while (e.hasMoreElements ())
      {  AQjmsConsumer consumer = (AQjmsConsumer) e.nextElement ();

        Poller newPoller = new Poller (this, sess, consumer);

        thePollerManager.addPoller (newPoller, suitableLoader); }

    }
    AQjmsOracleDebug.trace(3, "AQjmsEventListener.addSession", "exit");
  }



   static Class listenerClass;

   /**
   * Loads a class by name, turning a ClassNotFoundException
   * into a NoClassDefFoundError.
   */

  static Class classForName(String className) 
  {
    try
     { return Class.forName(className); }
    catch (ClassNotFoundException e)
      { throw new NoClassDefFoundError (e.getMessage ()); }
    
   }

  /**
    * return the port on which the server has been started;
    * it is assigned by the system.
    */
  public int getPort ()
   { return thePort; }

  /**
    * return a value telling whether the server is stopped or starts stopped
    */
  public boolean isStopped ()
    { return stopped; }

  void notifyEventListener (Hashtable eventList) 	  
          throws JMSException
  {
	AQjmsOracleDebug.trace(3, "AQjmsEventListener.notifyEventListener", "enter");
        // Reads theSession and theConsumerList without the lock. After removeSession both are
        // null, so this is only valid while a session is registered.
        theSession.notifySession (eventList, theConsumerList);
	AQjmsOracleDebug.trace(3, "AQjmsEventListener.notifyEventListener", "exit");
  }



 /**
  * Called from startAQjmsEventListener to start one poller per registered consumer.
  */
 synchronized void pollMessages () 
        throws JMSException
  {
    AQjmsOracleDebug.trace(3, "AQjmsEventListener.pollMessages", "enter");  
    
    Enumeration e = theConsumerList.elements ();

    // for each consumer add a poller

    while (e.hasMoreElements ())
    {  AQjmsConsumer consumer = (AQjmsConsumer) e.nextElement ();

      AQjmsOracleDebug.println ("Added poller for consumer ");
        
      Poller newPoller = new Poller (this, consumer.jms_sess, consumer);
        
      // The return value is ignored. Once maxCount pollers are running, further consumers get no
      // poller on this pass.
      thePollerManager.addPoller (newPoller, suitableLoader);
          }
    AQjmsOracleDebug.trace(3, "AQjmsEventListener.pollMessages", "exit");  

  }



  public synchronized void removeConsumer (AQjmsConsumer consumer) 
  {
    AQjmsOracleDebug.trace(3, "AQjmsEventListener.removeConsumer", "enter");  
    // Pollers already running for this consumer are not stopped here; each ends on its own when
    // its poll finds nothing.
    theConsumerList.remove (consumer);
    AQjmsOracleDebug.trace(3, "AQjmsEventListener.removeConsumer", "exit");  

  }



  public synchronized void removeSession (AQjmsSession sess) 
  {
    AQjmsOracleDebug.trace(3, "AQjmsEventListener.removeSession", "enter");  
    // Leaves theConsumerList null, so addConsumer, pollMessages and notifyEventListener must not
    // run until addSession supplies a new one.
    theSession = null;
    theConsumerList = null;
   	  
    AQjmsOracleDebug.trace(3, "AQjmsEventListener.removeConsumer", "exit");  

  }


  /**
    * accepts client connections until the listener is stopped
    */
  public void run ()
  {
    AQjmsOracleDebug.trace(3, "AQjmsEventListener.run", "enter");  
    
    try {
      // Each pass either accepts one client or times out. A timeout only logs and loops to recheck
      // stopped.
      while (!stopped)
      { try { AQjmsOracleDebug.trace(4, "AQjmsEventListener.run", "before Accept");  
	      // After stopAQjmsEventListener closes the socket, this throws a SocketException. The
	      // outer catch handles it, which ends the thread.
	      Socket s = theListenSock.accept ();

        // set timeout on this connection too

        s.setSoTimeout (2*60*1000);
            // May close the socket at once instead of serving it, when the connection limit is
            // reached.
            theConManager.addConnection (s, theService, suitableLoader); 
	      AQjmsOracleDebug.trace(4, "AQjmsEventListener.run", "After adding Connection");  
      }
        catch (InterruptedIOException intEx)
        { AQjmsOracleDebug.traceEx(3, "AQjmsEventListener-int-ioex", intEx);  }
      }
        
    } catch (Exception e) {
      AQjmsOracleDebug.traceEx(3, "AQjmsEventListener-ex", e);               }
    finally {
      AQjmsOracleDebug.trace(4, "AQjmsEventListener.run", "finally");  
    }
    

	  AQjmsOracleDebug.trace(4, "AQjmsEventListener.run", "exit");  
  }


  /**
    * starts the accept thread and a poller for each consumer
    */
  public synchronized void startAQjmsEventListener ()
         throws JMSException
  {
    AQjmsOracleDebug.trace(3, "startAQjmsEventListener", "enter");
    // A second start while running does nothing, so only one accept thread exists.
    if (!stopped)
    { AQjmsOracleDebug.trace(4, "AQjmsEventListener", "already started");
      return; }

    // A previous stop closed the socket, so a new one is opened on the same port.
    if (theListenSock.isClosed ())
    { try { theListenSock = new ServerSocket (thePort);
            theListenSock.setSoTimeout (2*60*1000); }
      catch (IOException ex)
      {  AQjmsError.throwEx(122, "Couldn't create listener's socket"); }
    }

    // Cleared before the pollers are created so that addConsumer calls made from now on start
    // pollers too.
    stopped = false;
    AQjmsOracleDebug.trace(4, "AQjmsEventListener.startAQjmsListener", "entry");
    myThread = new Thread (this, "AQjmsEventListener");
    // Must be set before start so the accept thread runs with this loader from its first
    // instruction.
    AQjmsReflect.threadReflect.setThreadContextClassLoader (myThread, suitableLoader);
    myThread.start ();
    // Runs after the accept thread is started, inside the same lock, so no consumer is added
    // between the flag change and this pass.
    pollMessages ();
    AQjmsOracleDebug.trace(3, "startAQjmsEventListener", "exit");
  }


  /**
    * closes the listening socket and stops all connections and pollers
    */
  public synchronized void stopAQjmsEventListener ()
  {
    AQjmsOracleDebug.trace(4, "AQjmsEventListener", "enter");
    if (stopped)
    { AQjmsOracleDebug.trace(4, "stopAQjmsEventListener", "already stopped");
      return; }

    // Set before the socket is closed, so the accept thread sees stopped when accept fails and
    // does not keep looping.
    stopped = true;
    AQjmsOracleDebug.trace(4, "AQjmsEventListener", "set state to stop");
    try
    { AQjmsOracleDebug.trace(4, "stopAQjmsEventListener", "before close socket");
      theListenSock.close ();
      AQjmsOracleDebug.trace(4, "stopAQjmsEventListener", "after close socket");
    }
    catch (Throwable ex)
    { AQjmsOracleDebug.trace(4, "stopAQjmsEventListener", "ServerSocket.close ()"); }

    // Connections are stopped first, then pollers are only flagged. A poller already inside
    // pollMessage finishes that call before it exits.
    theConManager.closeConnectionManager ();
    thePollerManager.closePollerManager ();
    AQjmsOracleDebug.trace(4, "stopAQjmsEventListener", "exit");
  }



  // ***************************************************************
  // *****************CLASS USED to POLL *************************

  /**
    * Poller is a thread that keeps polling the session for messages
    * of its consumer until none is found or it is stopped.
    */
  public static class Poller extends Thread
  {
    private final AQjmsEventListener eventListener;
    AQjmsSession  theSession;
    AQjmsConsumer theConsumer;
    /**
     * Set by stopPoller from another thread and read by run, hence volatile.
     */
    volatile boolean stopped;

    public Poller (AQjmsEventListener listener, AQjmsSession session,
                   AQjmsConsumer consumer)
    {
      eventListener = listener;      
      theSession = session;
      theConsumer = consumer;
      stopped = false;
    }
    

    public void run ()
    {
        AQjmsOracleDebug.trace(3, "PollerManager.run", "enter");  
    try {
        // Keeps draining while each poll returns a message. The first empty poll ends the thread,
        // so a consumer is polled again only when a new poller is added.
        while (!stopped)
        { 
            
            if (theSession.pollMessage(theConsumer))
            {         
                AQjmsOracleDebug.trace(3, "PollerManager.run", "found a message");       
            }
            else
                break;   // while true loop

        }
    }
    catch (AQjmsException ex)
    {
        AQjmsOracleDebug.trace(3, "Polling:run", "exception");	
        

    }                          
    catch (Exception ex)
    {
        AQjmsOracleDebug.trace(3, "Polling:run", "exception2");	
        

    } 
    finally
    { eventListener.thePollerManager.removePoller (this); 
        AQjmsOracleDebug.trace(3, "Polling:run", "exit");
    }

    }

    /**
      * sets the state to stopped.
      */
    public void stopPoller ()
                { stopped = true; }

  }

  // ***************************************************************
  // **************** CONNECTION THREADS *****************************


  /**
    * Connection class is the thread which is started
    * when a client connects to the listener
    * it gets the service from the listener and the input and output
    * streams of the socket and lets the service serve them.
    *
    * we create one instance of this handler for each connection
    */
  public static class Connection extends Thread
  {
    private final AQjmsEventListener eventListener;
    Socket theClient;         // so that we can close
    Service theService;    // the service we are running for this client, brought from listener

    public Connection (AQjmsEventListener listener, Socket s, Service service)
    {
        super ("Server.Connection:" + s.getInetAddress ().getHostAddress () + ":" + s.getPort ());
      eventListener = listener;
      theClient = s;
      theService = service;
    }


    /**
     * Can run twice, once from stopConnection and once from run's finally. The second
     * removeConnection finds nothing, and close is repeated. All errors are swallowed. Not
     * synchronized: stop holds the manager's lock when it calls this, and removeConnection takes it.
     */
    void cleanup ()
    {
        AQjmsOracleDebug.trace(3, "AQjmsEventListener.Connection.cleanup", "entry");
       
      // remove 'this' from the connection list and close the socket
      try
      { eventListener.theConManager.removeConnection (this);
        AQjmsOracleDebug.trace(4, "AQjmsEventListener.Connection.cleanup", "before close socket");
        theClient.close ();
        AQjmsOracleDebug.trace(4, "AQjmsEventListener.Connection.cleanup", "after close socket");
      }
      catch (Throwable ex) { }
    }


    /**
      * this will start the service and provide the streams
      * for the service to runs its reactions
      */
    public void run ()
    {
      try {
        	  AQjmsOracleDebug.trace(4, "AQjmsEventListener.Connection.run", "enter");
	      InputStream in = theClient.getInputStream ();
        
	      OutputStream  out= theClient.getOutputStream ();

	      // Blocks for the life of the client conversation. Whatever ends it, including any
	      // exception, leads to cleanup in finally.
	      theService.serve (in, out);     
      } catch (IOException ioe) {
        	  AQjmsOracleDebug.traceEx(3, "AQjmsEventListener.Connection.run-ioex", ioe); 
    	} catch (JMSException jme) {
	    	  AQjmsOracleDebug.traceEx(3, "AQjmsEventListener.Connection.run-jmsex", jme); 
      } catch (Exception e) {
          	  AQjmsOracleDebug.traceEx(3, "AQjmsEventListener.Connection.run-throwable", e); 
      } finally
	  { AQjmsOracleDebug.trace(4, "AQjmsEventListener.Connection.run", "before cleanup"); 
        
	  cleanup (); 
        AQjmsOracleDebug.trace(4, "AQjmsEventListener.Connection.run", "after cleanup"); 
      }

          AQjmsOracleDebug.trace(4, "AQjmsEventListener.Connection.run", "exit");  
    }

    public void stopConnection ()
    {
      AQjmsOracleDebug.trace(4, "AQjmsEventListener.stopConenction", "stop");
        
      // Asks the service to end serve, then closes the socket, which also unblocks any pending
      // stream read.
      theService.stopService (); 
        AQjmsOracleDebug.trace(4, "AQjmsEventListener.Connection.stopConnection", "after stopService");
        
      cleanup ();    
        
      AQjmsOracleDebug.trace(4, "AQjmsEventListener.Connection.stopConnection", "after cleanup");  
    }

  }

   

  // ***************************************************************
  // ************* CONNECTION MANAGER **********************************


  /**
    * the ConnectionManager is the class which handles
    * all of the running connections for the listener
    */
  public class ConnectionManager
  { Hashtable m_connectionList;
    int maxCon;


    /**
      * build the ConnectionManager with the maximum number
      * of connections it accepts
      */
    public ConnectionManager (int maxConnections)
    { maxCon = maxConnections;
      m_connectionList = new Hashtable ();
          AQjmsOracleDebug.trace(4, "ConnectionManager-constructor", "Created connection manager.  Max connnections: "  + maxConnections);  
    }

    /**
      * start a connection thread for the socket, or refuse and
      * close it when the maximum number of connections is reached
      */
    synchronized void addConnection (Socket s, Service service,  ClassLoader suitableLoader)
    {
      // With a maximum of 0, every client is refused. The socket is closed without a reply.
      if (m_connectionList.size () >= maxCon ) 
      { try { AQjmsOracleDebug.trace(3, "ConectionManager.addConnection", "Connection refused; server has reached maximum number of clients.");
              s.close ();
              AQjmsOracleDebug.trace(3, "ConectionManager.addConnection", "Connection refused to " + s.getInetAddress().getHostAddress() + ":" + s.getPort() + ": max conVec reached.");
	    }
        catch (IOException ioe)
          { AQjmsOracleDebug.traceEx(3, "ConectionManager.addConnection-ioex", ioe);  }

      }
      else
      { Connection c = new Connection (AQjmsEventListener.this, s, service);

         AQjmsReflect.threadReflect.setThreadContextClassLoader (c, suitableLoader);


 
        // Registered before start, so the connection's own removeConnection at termination always
        // finds its entry.
        m_connectionList.put (c, c);

        AQjmsOracleDebug.trace(3, "ConectionManager.addConnection", "Connected to " + s.getInetAddress().getHostAddress() + ":" + s.getPort() + " on port " + s.getLocalPort() + " for service " + service.getClass ().getName ());
        c.start ();

      }
    }

    /**
      * stop all of the connections of the ConnectionManager
      */
    public synchronized void closeConnectionManager ()
    {
      AQjmsOracleDebug.trace(3, "ConectionManager.closeConnectionManager", "stopping ConnManager");
      
      // run stop on all of the connection threads
      Enumeration e = m_connectionList.elements ();
      while (e.hasMoreElements ())
      { Connection con = (Connection) e.nextElement ();
        AQjmsOracleDebug.trace(4, "closeConnectionManager", "before stopConnection");
        
        // stopConnection calls cleanup, which re-enters removeConnection on this manager. That is
        // allowed because the Hashtable lock is held by this same thread.
        con.stopConnection (); 
          AQjmsOracleDebug.trace(4, "closeConnectionManager", "after stopConnection");
      }
    }


    // print a line for each active connection
    synchronized void printConnections (PrintWriter pw)
    {
      Enumeration con = m_connectionList.elements ();
      while (con.hasMoreElements ())
      { Connection con2 = (Connection) con.nextElement ();
        pw.println ("CONNECTED TO " + con2.theClient.getInetAddress ().getHostAddress () +
                    ":" + con2.theClient.getPort () + " ON PORT " +
                    con2.theClient.getLocalPort () + " FOR SERVICE " +
                    con2.theService.getClass ().getName ());
      }
      
    }

    /**
      * once a connection has stopped and or no longer needs to
      * run it can be removed.
      *
      * this method is called by the connection thread at its termination
      * @param con the connection which is terminating
      */
    public synchronized void removeConnection (Connection con)
    {  
      // Removing an absent connection is a no-op, which makes repeated cleanup harmless.
      if ( m_connectionList.remove (con) != null)
      { AQjmsOracleDebug.trace(3, "ConectionManager.removeConnection", "remove connection");
      }
    }



    /**
      * to modify the initial value of th max connections
      */
    public synchronized void setMaxConnections (int max) { maxCon = max; }

    
  }


  // *********************************************************************
  // ************ POLLER MANAGER **************************************

  /**
    * The PollerManager is the class which handles
    * all of the running pollers for the listener
    */
  public class PollerManager
  { Hashtable m_pollerList;
    int maxThreads;

    /**
      * build the poller manager with the maximum number
      * of poller threads it runs
      */
    public PollerManager (int maxPollers)
    {
      maxThreads = maxPollers;
      m_pollerList = new Hashtable ();
      AQjmsOracleDebug.trace(4, "PollerManager-constructor", "Created poller manager.  Max threads: "  + maxThreads); 
        
        
    }

 

    /**
      * start the poller unless the maximum number of pollers
      * is reached; returns whether it was started
      */
    public synchronized boolean addPoller (Poller poller, ClassLoader suitableLoader)
    {
      AQjmsOracleDebug.trace(3, "PollerManager.addPoller", "enter");

      // The loader is set even when the poller is refused and never started.
      AQjmsReflect.threadReflect.setThreadContextClassLoader(poller, suitableLoader);
      

      // Counts only pollers that have not yet removed themselves. A finished poller frees its slot
      // in its finally block.
      if (m_pollerList.size () >= maxThreads ) 
      { return false; }

      else
      {  m_pollerList.put (poller, poller);
         poller.start ();
         AQjmsOracleDebug.trace(3, "PollerManager.addPoller", "exit");
         return true;
      }
    }

    /**
      * stop the PollerManager, this will ask all of the
      * pollers to stop.
      */
    public synchronized void closePollerManager ()
    {
        AQjmsOracleDebug.trace(3, "PollerManager.closePollerManager", "entry");
        
      // run stop on all of the poller threads
      Enumeration e = m_pollerList.elements ();
      while (e.hasMoreElements ())
      { Poller poller = (Poller) e.nextElement ();
        AQjmsOracleDebug.trace(4, "PollerManager.closePollerManager", "bef stopPoller");
        // Only sets the flag. The thread is not interrupted or joined, so closePollerManager
        // returns before pollers have ended.
        poller.stopPoller (); 
        AQjmsOracleDebug.trace(4, "PollerManager.closePollerManager", "after stopPoller");
      }
      AQjmsOracleDebug.trace(3, "PollerManager.closePollerManager", "exit");
    }





    /**
      * once a poller has stopped and or no longer needs to
      * run it can be removed,
      *
      * this method is called by the polling thread at its termination
      * @param poller the poller which is terminating
      */
    synchronized boolean removePoller (Poller poller)
    {  if ( m_pollerList.remove (poller) != null)
       { return true; }
       // False when the poller was already removed or never registered.
       return false;
    }

    
  }



}
