/*
 * Maps the database object type SYS.AQ$_SIG_PROP to Java by keeping its six attributes in a
 * MutableStruct, which typed getters and setters read and write by index. The shared instance from
 * getFactory serves as the ORADataFactory. Its create method wraps a STRUCT fetched from the
 * database in a new AQSignature, and toDatum turns the held values back into a database value on a
 * given connection.
 */
package oracle.AQ;

import java.sql.Connection;
import java.sql.SQLException;

import oracle.jpub.runtime.MutableStruct;

public class AQSignature implements oracle.sql.ORAData, oracle.sql.ORADataFactory
{
        public static final String _SQL_NAME = "SYS.AQ$_SIG_PROP";
        public static final int _SQL_TYPECODE = java.sql.Types.STRUCT;

        MutableStruct _struct;

        /**
         * One SQL type code per attribute, in the same order as the accessor indexes; positions 0
         * and 5 are read as byte arrays and 1 to 4 as strings.
         */
        static int[] _sqlType = {  -2, 12, 12, 12, 12, -2  };
        /**
         * Six entries, all left null, passed to every MutableStruct this class creates.
         */
        static oracle.sql.ORADataFactory[] _factory = new oracle.sql.ORADataFactory[6];
        static final AQSignature _AQSignatureFactory = new AQSignature();

        public static oracle.sql.ORADataFactory getFactory()
        { return _AQSignatureFactory; }
        /* constructor */
        public AQSignature()
        {
                // A new instance starts with six null attribute values until the setters fill
                // them.
                _struct = new MutableStruct(new Object[6], _sqlType, _factory);
        }

       /* oracle.sql.ORAData interface */
       public oracle.sql.Datum toDatum(Connection c) throws SQLException
       {
               return _struct.toDatum(c, _SQL_NAME);
       }

        /* oracle.sql.ORADataFactory interface */
        public oracle.sql.ORAData create(oracle.sql.Datum d, int sqlType) throws SQLException
        {
                // A SQL NULL value yields a null object rather than an empty signature.
                if (d == null) return null;
                AQSignature o = new AQSignature();
                // The datum must be a STRUCT, otherwise the cast throws ClassCastException.
                o._struct = new MutableStruct((oracle.sql.STRUCT) d, _sqlType, _factory);
                return o;
        }

        public byte[] getSignature() throws SQLException
        {
                return (byte[]) _struct.getAttribute(0);
        }

        public void setSignature(byte[] signature) throws SQLException
        {
               _struct.setAttribute(0, signature);
        }

        public String getCanalgo() throws SQLException
        {
                return (String) _struct.getAttribute(1);
        }

        public void setCanalgo(String canalgo) throws SQLException
        {
               _struct.setAttribute(1, canalgo);
        }

        public String getDigalgo() throws SQLException
        {
                return (String) _struct.getAttribute(2);
        }

        public void setDigalgo(String digalgo) throws SQLException
        {
               _struct.setAttribute(2, digalgo);
        }

        public String getSigalgo() throws SQLException
        {
                return (String) _struct.getAttribute(3);
        }

        public void setSigalgo(String sigalgo) throws SQLException
        {
               _struct.setAttribute(3, sigalgo);
        }

        public String getCertificate() throws SQLException
        {
                return (String) _struct.getAttribute(4);
        }

        public void setCertificate(String certificate) throws SQLException
        {
               _struct.setAttribute(4, certificate);
        }

        public byte[] getDigval() throws SQLException
        {
                return (byte[]) _struct.getAttribute(5);
        }

        public void setDigval(byte[] digval) throws SQLException
        {
               _struct.setAttribute(5, digval);
        }

}
