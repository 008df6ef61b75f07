package oracle.jms;

/**
 * The class-loader calls used by the event listener and the object messages, in one place.
 */
class AQjmsReflect
{
  /**
   * Both instances are shared by every caller; neither class holds state.
   */
  static final ThreadReflect threadReflect = new ThreadReflect();
  static final ClassReflect classReflect = new ClassReflect();

  static class ThreadReflect
  {
    /** The context class loader of the current thread, or null. */
    ClassLoader getThreadContextClassLoader()
    {
      try
      {
        return Thread.currentThread().getContextClassLoader();
      }
      catch (SecurityException e)
      {
        AQjmsOracleDebug.traceEx(4, "AQjmsReflect.getThreadContextClassLoader", e);
        return null;
      }
    }

    /**
     * A SecurityException is only traced, so the loader of t may stay unchanged and the caller is
     * not told.
     */
    void setThreadContextClassLoader(Thread t, ClassLoader cl)
    {
      try
      {
        t.setContextClassLoader(cl);
      }
      catch (SecurityException e)
      {
        AQjmsOracleDebug.traceEx(4, "AQjmsReflect.setThreadContextClassLoader", e);
      }
    }
  }

  static class ClassReflect
  {
    /**
     * The init flag decides whether static initializers run; a missing class reaches the caller as
     * ClassNotFoundException.
     */
    Class forName(String name, boolean init, ClassLoader cl) throws ClassNotFoundException
    {
      return Class.forName(name, init, cl);
    }
  }
}
