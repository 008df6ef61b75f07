/*
 * Rebuilds a queue table object from a directory entry when JNDI resolves a reference.
 * getObjectInstance checks that the reference names oracle.AQ.AQOracleQueueTable and reads that
 * entry with an object-scope search. It takes the owner and table name from two attributes, then
 * parses the multi-valued orclDBAQGeneric attribute of key-prefixed strings into an
 * AQQueueTableProperty. Owner, name and property go to a new AQOracleQueueTable, and directory
 * failures are reported under code 205.
 */
package oracle.AQ;

import java.util.Hashtable;

import javax.naming.Context;
import javax.naming.Name;
import javax.naming.NamingEnumeration;
import javax.naming.NamingException;
import javax.naming.Reference;
import javax.naming.directory.Attribute;
import javax.naming.directory.Attributes;
import javax.naming.directory.DirContext;
import javax.naming.directory.SearchControls;
import javax.naming.directory.SearchResult;
import javax.naming.spi.ObjectFactory;

public class AQOracleQueueTableFactory implements ObjectFactory
{
  private String owner;
  private String qtname;

  AQQueueTableProperty property =null;
  //attrbiute names

  static final String PLTYP_ATTR = "payloadtype";
  static final String MUCSM_ATTR = "multiconsumers";
  static final String MSGRP_ATTR = "messagegrouping";
  static final String COMMT_ATTR = "comment";
  static final String COMPT_ATTR = "compatible";
  static final String PRMIS_ATTR = "primaryinstance";
  static final String SCNIS_ATTR = "secondinstance";

  /**
   * These start at the defaults shown; a key absent from the entry leaves its field unchanged.
   */
  private String payload_type = null;
  private boolean multi_consumer = false;
  private int mess_grouping = 0;
  private String comment = null;
  private String compatible = null;
  private int primary_inst = 0;
  private int secondary_inst = 0;


  //EMPTY CONSTRUCTOR
	public AQOracleQueueTableFactory()
	{
		super();
	}

  public Object getObjectInstance(Object refObject,Name name,Context nameContext,Hashtable env) throws AQException
  {
    Reference ref = (Reference)refObject; 
    
    AQOracleDebug.trace(4, "AQOracleQueueTableFactory.getObjectInstance", "entry");

    if (ref == null)
    {
      AQOracleDebug.trace(3, "AQOracleQueueTableFactory.getObjectInstance","Reference object is null");
      return null;
    }

    // Returning null follows the ObjectFactory contract for a reference this factory cannot build,
    // so the naming layer can try other factories.
    if((!ref.getClassName().equals("oracle.AQ.AQOracleQueueTable")))
    {
      AQOracleDebug.trace(3, "AQOracleQueueTableFactory.getObjectInstance",
                "unable to manufacture object of class: "+ref.getClassName());
      return null;
    }
      try
      {
        SearchControls sc = new SearchControls();
           sc.setSearchScope(SearchControls.OBJECT_SCOPE);
           // OBJECT_SCOPE with a match-all filter returns only the named entry itself; nameContext
           // must be a DirContext or the cast throws ClassCastException.
           NamingEnumeration enum1 = ((DirContext)nameContext).search(name,"(objectclass=*)",sc);
           if(enum1 == null)
           {
           	AQOracleDebug.trace(3, "AQOracleQueueTableFactory.getObjectInstance",
           	                    "failed to search attributes of queue table"+name.get(0));
           	return null;
           }
           // Only the first result is used, since this scope yields at most the one entry.
           SearchResult sr = (SearchResult)enum1.next();
           Attributes attrs = sr.getAttributes();
           owner = (String)attrs.get("orclDBAQObjOwner").get();
           qtname = (String)attrs.get("orclDBAQObjName").get();

           Attribute attr = attrs.get("orclDBAQGeneric");

           for(int i=0; i<attr.size();i++)
           {
           	String temp = (String)attr.get(i);

           	// Keys match case-insensitively, and the value starts one character past the key to
           	// skip a separator: payloadtype=RAW gives substring(12), which is RAW with its case
           	// kept.
           	if(temp.toLowerCase().startsWith(PLTYP_ATTR))
           	{
           		payload_type = temp.substring(PLTYP_ATTR.length()+1);
           	}
           	else if(temp.toLowerCase().startsWith(MUCSM_ATTR))
           	{
           		// Only a value equal to true, in any case, sets the flag; anything else leaves the
           		// field unchanged.
           		if((temp.substring(MUCSM_ATTR.length()+1)).toLowerCase().equals("true"))
           		  multi_consumer = true;
           	}
           	else if(temp.toLowerCase().startsWith(MSGRP_ATTR))
           	{
           	  // transactional maps to 1, the TRANSACTIONAL constant of AQQueueTableProperty; any
           	  // other value leaves the field unchanged.
           	  if((temp.substring(MSGRP_ATTR.length()+1)).toLowerCase().equals("transactional"))
           	  	mess_grouping = 1;
           	}
           	else if(temp.toLowerCase().startsWith(COMMT_ATTR))
           	{
           		comment = temp.substring(COMMT_ATTR.length()+1);
           	}
           	else if(temp.toLowerCase().startsWith(COMPT_ATTR))
           	{
           		compatible = temp.substring(COMPT_ATTR.length()+1);
           	}
           	else if(temp.toLowerCase().startsWith(PRMIS_ATTR))
           	{
           		// A non-numeric value throws NumberFormatException, which the NamingException
           		// handler below does not catch.
           		primary_inst = (Integer.valueOf((temp.substring(PRMIS_ATTR.length()+1)))).intValue();
           	}
           	else if(temp.toLowerCase().startsWith(SCNIS_ATTR))
           	{
           		secondary_inst = (Integer.valueOf(temp.substring(SCNIS_ATTR.length()+1))).intValue();
           	}
           }

           // The constructor throws AQException when payload_type is null or empty.
           property = new AQQueueTableProperty(payload_type);
           property.setMultiConsumer(multi_consumer);
           property.setMessageGrouping(mess_grouping);
           property.setComment(comment);
           property.setCompatible(compatible);
           property.setPrimaryInstance(primary_inst);
           property.setSecondaryInstance(secondary_inst);

           AQQueueTable qtable = null;
     
           qtable = new oracle.AQ.AQOracleQueueTable(null,owner,qtname,property);


       AQOracleDebug.trace(4, "AQOracleQueueTableFactory.getObjectInstance","exit");
       return qtable;
      }
      catch(NamingException e)
      {
      	AQOracleDebug.traceEx(3, "AQOracleQueueTableFactory.getObjectInstance",e);
      	// Reports the naming error under code 205; the null return below runs only if throwAQEx
      	// returns normally.
      	AQUtil.throwAQEx(205,e);
      }
      return null;
  }

}
