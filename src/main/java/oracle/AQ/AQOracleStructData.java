/*
 * Implements AQStructData with methods that hold no data. Every getter returns null or zero for
 * any name, and every setter returns without storing its value, so a set followed by a get of the
 * same name still yields null or zero.
 */
package oracle.AQ;

import java.math.BigDecimal;
import java.util.Date;
import java.util.Hashtable;

class  AQOracleStructData implements AQStructData
{
	static final int DATE            	= 1;
	static final int BIGDECIMAL         = 2;
	static final int DOUBLE          	= 3;
	static final int FLOAT           	= 4;
	static final int INTEGER      		= 5;
	static final int STRING				= 6;
	static final int BYTE_ARRAY			= 7;
	static final int STRUCTDATA			= 8;

	Hashtable nv_pairs;

	public AQOracleStructData()
	{
	}

	public BigDecimal getBigDecimal(String name) throws AQException 
	{
		return null;
	}

	public byte[] getBytes(String name) throws AQException 
	{
		return null;
	}

	/**
	 * Numeric getters return zero, so a caller cannot tell a missing name from a stored zero.
	 */
	public double getDouble(String name) throws AQException
	{
		return (double)0;
	}

	public float getFloat(String name) throws AQException 
	{
		return (float)0;
	}

	public int getInt(String name) throws AQException 
	{
		return 0;
	}

	public String getString(String name) throws AQException 
	{
		return null;
	}

	/**
	 * The structdata_clz argument is not consulted; the result is null for any class.
	 */
	public AQStructData getStruct(String name, java.lang.Class structdata_clz) throws AQException
	{
		return null;
	}

	public java.util.Date getTimestamp(String name) throws AQException 
	{
		return null;
	}

	public void setBigDecimal(String name, BigDecimal b) throws AQException 
	{
	}

	public void setBytes(String name, byte[] data) throws AQException 
	{
	}

	public void setDouble(String name, double d) throws AQException
	{
	}

	public void setFloat(String name, float f) throws AQException
	{	
	}

	public void setInt(String name, int i) throws AQException 
	{
	}

	public void setString(String name, String value) throws AQException 
	{
	}

	public void setStruct(String name, AQStructData rdata) throws AQException 
	{
	}

	public void setTimestamp(String name, java.util.Date dt) throws AQException
	{
	}
}
