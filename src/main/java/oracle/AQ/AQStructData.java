package oracle.AQ;

/**
 * Attribute access to a structured payload; implemented by AQOracleStructData.
 */
public interface AQStructData
{
}
