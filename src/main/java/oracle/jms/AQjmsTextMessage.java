package oracle.jms;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;

import javax.jms.JMSException;
import javax.jms.TextMessage;

import oracle.jdbc.OracleCallableStatement;
import oracle.jdbc.OracleConnection;
import oracle.jdbc.OracleResultSet;
import oracle.sql.CLOB;
import oracle.sql.ORAData;
import oracle.sql.ORADataFactory;

/**
 * A TextMessage carries a String body. For the database, text of up to
 * AQjmsConstants.MAX_VARCHAR_SIZE characters travels in text_vc and longer text in the text_lob
 * CLOB; text_len is set in both cases.
 */
public class AQjmsTextMessage extends AQjmsMessage implements TextMessage
{
  /**
   * Container of a text payload. gen_msg_cont serves the generic payload with message_type 0.
   */
  AQjmsTextMessage_C text_msg_cont;

  AQjmsGenMessage_C  gen_msg_cont;

  /**
   * null stands for an empty body: getText returns null and the populate methods record length 0.
   */
  String             text_data;

  /**
   * The temporary CLOB made for an enqueue, or the CLOB a received body was read from;
   * closeContainer frees it.
   */
  CLOB               text_lob = null;

  // Constructor - a new message of a session
  AQjmsTextMessage(AQjmsSession session) throws JMSException
  {
    super(session, true);
    text_data = null;
    initContainers();
  }

  // Constructor - a header-only message turned into a text message
  AQjmsTextMessage(AQjmsMessage msg) throws JMSException
  {
    super(msg);
    text_data = null;
    initContainers();
  }

  // Constructor - from a generic message container (message_type 0)
  AQjmsTextMessage(AQjmsSession session, AQjmsGenMessage_C gen_msg_cont) throws JMSException
  {
    // Here and in the next constructor the field gen_msg_cont stays null; only initContainers
    // assigns it.
    super(session, true);
    try
    {
      // readTextMessageContainer reads only text_msg_cont, so the text fields are copied first
      this.text_msg_cont = new AQjmsTextMessage_C();
      this.text_msg_cont.setHeader(gen_msg_cont.getHeader());
      this.text_msg_cont.setTextLen(gen_msg_cont.getTextLen());
      this.text_msg_cont.setTextVc(gen_msg_cont.getTextVc());
      this.text_msg_cont.setTextLob(gen_msg_cont.getTextLob());

      super.header_ext = gen_msg_cont.getHeader();
      readTextMessageContainer();
    }
    catch (SQLException ex)
    {
      AQjmsOracleDebug.traceEx(3, "Constructor w/container", ex);
      throw new AQjmsException(ex);
    }
  }

  // Constructor - from a text message container
  AQjmsTextMessage(AQjmsSession session, AQjmsTextMessage_C text_msg_cont) throws JMSException
  {
    super(session, true);
    try
    {
      // The caller's container is kept as the same reference, so later populate calls write into
      // it.
      this.text_msg_cont = text_msg_cont;
      super.header_ext = text_msg_cont.getHeader();
      readTextMessageContainer();
    }
    catch (SQLException ex)
    {
      AQjmsOracleDebug.traceEx(3, "Constructor w/container", ex);
      throw new AQjmsException(ex);
    }
  }

  /**
   * Both containers get the message's header here; the populate methods set it again before each
   * write.
   */
  private void initContainers() throws JMSException
  {
    try
    {
      text_msg_cont = new AQjmsTextMessage_C();
      text_msg_cont.setHeader(super.header_ext);

      gen_msg_cont = new AQjmsGenMessage_C();
      gen_msg_cont.setHeader(super.header_ext);
    }
    catch (SQLException ex)
    {
      AQjmsOracleDebug.traceEx(3, "Constructor", ex);
      throw new AQjmsException(ex);
    }
  }

  /**
   * Clears the body; the body and the properties become writeable again.
   */
  public void clearBody() throws JMSException
  {
    text_data = null;
    setAccessMode(2);
    setPropReadOnly(false);
    // Frees a CLOB left from an earlier populate or receive and drops the reference.
    closeContainer();
  }

  protected void closeContainer()
  {
    if (text_lob != null)
    {
      try
      {
        text_lob.freeTemporary();
      }
      catch (SQLException ex)
      {
        // A failed free is only traced; the reference is cleared anyway, so a second call does not
        // retry.
        AQjmsOracleDebug.traceEx(1, "AQjmsTextMessage.closeContainer (LOB Leak!!)", ex);
      }
    }
    text_lob = null;
  }

  AQjmsGenMessage_C getGenMessageCont()
  {
    return gen_msg_cont;
  }

  protected ORAData getMessageCont()
  {
    return text_msg_cont;
  }

  /**
   * Get the string containing this message's data; null if the body is empty.
   */
  public String getText() throws JMSException
  {
    // Reading is refused only while the body is write-only.
    if (isBodyWriteOnly())
      AQjmsError.throwMsgNotReadableEx(162);
    return text_data;
  }

  /**
   * Set the string containing this message's data.
   *
   * @exception MessageNotWriteableException if the body is read-only
   */
  public void setText(String string) throws JMSException
  {
    // The text is only stored here; the populate methods copy it into a container.
    if (isBodyReadOnly())
      AQjmsError.throwMsgNotWriteableEx(163);
    else
      text_data = string;
  }

  /*
   *  Populate the AQjmsGenMessage container (message_type 0); long text always goes to a
   *  temporary CLOB.
   */
  void populateGenMessageContainer(OracleConnection conn) throws JMSException
  {
    AQjmsOracleDebug.trace(4, "AQjmsTextMessage.populateGenMessageContainer", "entry");
    try
    {
      gen_msg_cont.setHeader(super.header_ext);
      gen_msg_cont.setMessageType(new Integer(0));

      // The length counts Java chars. Exactly MAX_VARCHAR_SIZE chars still go in text_vc; one more
      // moves the text to a CLOB.
      int length = (text_data == null) ? 0 : text_data.length();
      gen_msg_cont.setTextLen(new Integer(length));

      if (length > AQjmsConstants.MAX_VARCHAR_SIZE)
      {
        // text_vc is cleared so a reused container never carries both forms.
        gen_msg_cont.setTextVc((String)null);
        // An uncached, session-duration temporary CLOB, kept in text_lob so closeContainer can
        // free it.
        text_lob = CLOB.createTemporary(conn, false, CLOB.DURATION_SESSION);
        text_lob.putString(1, text_data);
        gen_msg_cont.setTextLob(text_lob);
      }
      else
      {
        gen_msg_cont.setTextVc(text_data);
        gen_msg_cont.setTextLob((CLOB)null);
      }
    }
    catch (SQLException ex)
    {
      throw new AQjmsException(ex);
    }
    AQjmsOracleDebug.trace(4, "AQjmsTextMessage.populateGenMessageContainer", "exit");
  }

  /*
   *  Populate the text message container. Long text goes to a temporary CLOB only when
   *  create_lob is set; otherwise write_lob fills the stored CLOB after the enqueue.
   */
  protected void populateMessageContainer(OracleConnection conn, boolean create_lob)
    throws JMSException, SQLException
  {
    AQjmsOracleDebug.trace(4, "AQjmsTextMessage.populateMessageContainer", "entry");

    text_msg_cont.setHeader(super.header_ext);

    int length = (text_data == null) ? 0 : text_data.length();
    text_msg_cont.setTextLen(new Integer(length));
    AQjmsOracleDebug.trace(5, "AQjmsTextMessage.populateMessageContainer",
                           "- text_len: " + length);

    if (length > AQjmsConstants.MAX_VARCHAR_SIZE)
    {
      text_msg_cont.setTextVc((String)null);
      // When create_lob is false the container's CLOB slot is not touched, so a value from an
      // earlier call stays.
      if (create_lob)
      {
        text_lob = CLOB.createTemporary(conn, false, CLOB.DURATION_SESSION);
        text_lob.putString(1, text_data);
        text_msg_cont.setTextLob(text_lob);
      }
    }
    else
    {
      text_msg_cont.setTextVc(text_data);
      text_msg_cont.setTextLob((CLOB)null);
    }

    AQjmsOracleDebug.trace(4, "AQjmsTextMessage.populateMessageContainer", "exit");
  }

  /*
   *  Read the text from the container: text_vc, or the CLOB for long text.
   */
  void readTextMessageContainer() throws JMSException
  {
    AQjmsOracleDebug.trace(4, "AQjmsTextMessage.readTextMessageContainer", "entry");
    try
    {
      // A container without text_len throws NullPointerException here, which the SQLException
      // handler does not catch.
      int length = text_msg_cont.getTextLen().intValue();
      AQjmsOracleDebug.trace(5, "AQjmsTextMessage.readTextMessageContainer",
                             "- text_len: " + length);

      if (length > AQjmsConstants.MAX_VARCHAR_SIZE)
      {
        // The received CLOB is kept in text_lob, so closeContainer later calls freeTemporary on it
        // as well.
        text_lob = text_msg_cont.getTextLob();
        // Reads text_len characters from position 1. A missing CLOB leaves the body null.
        text_data = (text_lob == null) ? null : text_lob.getSubString(1, length);
      }
      else
        text_data = text_msg_cont.getTextVc();
    }
    catch (SQLException ex)
    {
      throw new AQjmsException(ex);
    }
    AQjmsOracleDebug.trace(4, "AQjmsTextMessage.readTextMessageContainer", "exit");
  }

  /*
   *  Write long text into the CLOB of the stored message with this msgid.
   *
   *  @param  conn            connection to be used to fetch the lob
   *  @param  qtable          name of the queue table
   *  @param  msgid           the msgid
   *  @param  is_gen_message  whether the payload is stored in an AQjmsGenMessage_C container
   *  @param  is_anydata_dest whether the destination has Sys.AnyData payload
   */
  protected void write_lob(Connection conn, String qtable, byte[] msgid,
                           boolean is_gen_message, boolean is_anydata_dest)
    throws JMSException
  {
    OracleCallableStatement oraStmt = null;

    AQjmsOracleDebug.trace(4, "AQjmsTextMessage.write_lob", "entry");
    try
    {
      int length = (text_data == null) ? 0 : text_data.length();

      // qtable is checked before anything else, even for short text that needs no write.
      if (qtable == null)
      {
        AQjmsOracleDebug.trace(1, "AQjmsTextMessage.write_lob", "Internal error - qtable is null");
        AQjmsError.throwEx(122, "qtable is null");
      }
      AQjmsOracleDebug.trace(5, "AQjmsTextMessage.write_lob",
                             "- text_len: " + length + "   qtable: " + qtable);

      // Short text already travelled inline in text_vc, so there is nothing to write for it.
      if (length > AQjmsConstants.MAX_VARCHAR_SIZE)
      {
        CLOB clob = null;
        ORADataFactory df = is_gen_message ? AQjmsGenMessage_C.getFactory()
                                           : AQjmsTextMessage_C.getFactory();

        AQjmsOracleDebug.trace(5, "AQjmsTextMessage.write_lob",
                               "is_anydata_dest: " + is_anydata_dest);
        // For Sys.AnyData payloads a database function extracts the CLOB. Otherwise the whole
        // payload is fetched and decoded with the factory chosen above.
        if (is_anydata_dest)
          oraStmt = (OracleCallableStatement)conn.prepareCall(
            "SELECT dbms_aqin.aq$_getclob_from_jmsanydata(user_data) FROM " + qtable +
            " where msgid = ?");
        else
          oraStmt = (OracleCallableStatement)conn.prepareCall(
            "SELECT user_data FROM " + qtable + " where msgid = ?");

        oraStmt.setBytes(1, msgid);
        ResultSet rs = oraStmt.executeQuery();

        // When no row is found, clob stays null and is reported as error 122, the same as a row
        // with a null CLOB.
        if (rs.next())
        {
          if (is_anydata_dest)
            clob = (CLOB) rs.getObject(1);
          else if (is_gen_message)
            clob = ((AQjmsGenMessage_C)((OracleResultSet)rs).getORAData(1, df)).getTextLob();
          else
            clob = ((AQjmsTextMessage_C)((OracleResultSet)rs).getORAData(1, df)).getTextLob();
        }

        if (clob == null)
        {
          AQjmsOracleDebug.trace(1, "AQjmsTextMessage.write_lob", "Internal error - text_lob is null");
          AQjmsError.throwEx(122, "text_lob is null");
        }

        // Writes the whole text from position 1 through the CLOB locator of the stored row, not a
        // temporary one.
        clob.putString(1, text_data);
        // Errors on close are ignored after a successful write.
        try { oraStmt.close(); } catch (Exception e) {}
      }
    }
    catch (SQLException ex)
    {
      try { if (oraStmt != null) oraStmt.close(); } catch (Exception e) {}
      throw new AQjmsException(ex);
    }
    AQjmsOracleDebug.trace(4, "AQjmsTextMessage.write_lob", "exit");
  }
}
