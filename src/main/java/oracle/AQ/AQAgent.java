package oracle.AQ;

/**
 * An AQ agent (subscriber, recipient or sender): name, address and protocol.
 */
public class AQAgent
{
  private String name;
  private String address;
  private int protocol;

  /**
   * Values are stored as given, with no checks, so name and address may be null.
   */
  public AQAgent(String name, String address, int protocol)
  {
    this.name = name;
    this.address = address;
    this.protocol = protocol;
  }

  public String getName()    { return name; }

  public String getAddress() { return address; }

  public int getProtocol()   { return protocol; }
}
