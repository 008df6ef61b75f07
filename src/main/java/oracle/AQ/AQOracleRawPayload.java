package oracle.AQ;

// ----------------------------------------------------------------------
/**
 *
 * This class implements oracle specific functionality of AQRawPayload interface.
 *
*/
// ----------------------------------------------------------------------
public class AQOracleRawPayload implements AQRawPayload
{
	/**
	 * Backing buffer, which may be longer than the logical length. Only the first length bytes are
	 * meaningful.
	 */
	private byte [] data;
	private int 	length;

  public AQOracleRawPayload()
  {
  	// The default payload is a 100-byte zeroed buffer with length 100.
  	data = new byte [100];
  	length = 100;
  }
  
	public AQOracleRawPayload(byte [] data, int length)
	{
		// The caller's array is kept by reference, not copied.
		this.data 	 = data;
		this.length  = length;
	}

	//Retrieves the payload as an array of bytes.
	public byte[] getBytes() throws AQException
	{
		int i = 0;
		Object b = null;
		// Returns a fresh copy of exactly length bytes, so callers cannot alter the internal
		// buffer.
		byte [] data = new byte[length];

		for(i=0;i<length;i++)
		{
			data[i] = this.data[i];
		}

		return data;
	}

	//Retrieves the length of the payload in bytes
	public int getLength()
	{
		return length;
	}

	/**
	 * Copies at most this.length bytes into data and returns the count actually copied. Error 189
	 * is raised when data is shorter than the requested length.
	 */
	public int getStream(byte[] data, int length) throws AQException
	{
		int i = 0;
		int copy_length = length;

		if(data.length < length)
			AQUtil.throwAQEx(189);

		if(copy_length > this.length)
			copy_length = this.length;

		for(i=0;i<copy_length;i++)
		{
			data[i] = this.data[i];
		}

		return copy_length;
	}

	/**
	 * Grows the buffer only when needed, and never shrinks it. The new length replaces the old
	 * even when smaller.
	 */
	public void setStream(byte [] data, int length) throws AQException
	{
		int i = 0;

		//if the current instance data size is less than the data passed in,
		//new array is allocated
		if(length > this.data.length)
			this.data = new byte[length];

		//copy the data to instance object.
		for(i=0;i<length;i++)
			this.data[i] = data[i];

		this.length = length;
	}

	public String toString()
	{
		StringBuffer sb = new StringBuffer();
		int i     		= 0;
		int val 		= 0;
		int loop_cnt 	= 0;

		if(data == null || length == 0)
		{
			sb.append("Data  :  <Empty byte array!>");
			return sb.toString();
		}
	
		loop_cnt = length;
		sb.append("Length:  " + this.length);
		sb.append("Data  :  ");
		for(i=0;i<loop_cnt;i++)
		{
			// Masking gives an unsigned byte value 0..255. Values below 0x10 get a leading zero,
			// so every byte prints as two hex digits, e.g. 10 -> "0a".
			val = (data[i] & 0xFF);
			if(val < 0x10)
				sb.append("0"+Integer.toHexString(val));
			else
				sb.append(Integer.toHexString(val));
		}
		return sb.toString();
	}
}
