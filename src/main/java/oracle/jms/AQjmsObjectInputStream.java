/*
 * Deserializes objects while resolving their classes through a class loader chosen by the caller.
 * AQjmsObjectMessage wraps payload bytes in it with the thread context loader, or else its own
 * class's loader, and calls readObject; resolveClass tries that loader first, then Class.forName.
 */
package oracle.jms;

import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectStreamClass;

public class AQjmsObjectInputStream extends ObjectInputStream
{
    private ClassLoader classLoader;

    public AQjmsObjectInputStream(InputStream in, ClassLoader classLoader) throws IOException {
        super(in);
        this.classLoader = classLoader;
    }

    public ClassLoader getClassLoader() {
    	return classLoader;
    }
    
    /**
     * Load the local class equivalent of the specified stream class description, using the
     * new class loader
     * @param osc stream class description
     */

    public Class resolveClass(ObjectStreamClass osc) throws IOException, ClassNotFoundException {
        Class c = null;
        AQjmsOracleDebug.trace(4, "AQjmsObjectInputStream.resolveClass", "trying to resolve class " + osc.getName());

        try {
            AQjmsOracleDebug.trace(4, "AQjmsObjectInputStream.resolveClass", "resolve using Class.forName(String, boolean,ClassLoader) method");
            c = AQjmsReflect.classReflect.forName(osc.getName(), true , getClassLoader());
        }
        catch (ClassNotFoundException ce) {
            AQjmsOracleDebug.trace(4, "AQjmsObjectInputStream.resolveClass", "Class.forName(String, boolean,ClassLoader) fail to find class");
 	}

      if (c == null) {
        AQjmsOracleDebug.trace(4, "AQjmsObjectInputStream.resolveClass", "resolve using Class.forName(String) method");
        // The fallback resolves against the loader that defined this class; a
        // ClassNotFoundException here leaves readObject uncaught, and AQjmsObjectMessage reports
        // it as error 109.
        c = Class.forName(osc.getName());
    }

        return c;
    }

    public void setClassLoader(ClassLoader cl) {
      classLoader = cl;
    }

}
