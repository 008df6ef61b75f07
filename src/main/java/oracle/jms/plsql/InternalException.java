/*
 * Checked exception with no code of its own, raised for unsupported data type codes and reported
 * as ERROR_JAVA_EXCEPTION.
 */
package oracle.jms.plsql;

public class InternalException extends java.lang.Exception {
}
