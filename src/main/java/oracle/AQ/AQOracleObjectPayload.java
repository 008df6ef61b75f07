/*
 * Holds one object payload in one of four forms: CustomDatum, ORAData, SQLData or STRUCT. The
 * constructors and setPayloadData keep at most one of the four fields non-null. The
 * package-private getters let other code in the package read the form it needs directly.
 * getPayloadData returns whichever form is set, or null for an empty payload.
 */
package oracle.AQ;

/**
 * AQOracleObjectPayload
 *
 * Implements the AQObjectPayload interface.
**/

public class AQOracleObjectPayload implements AQObjectPayload {

  /**
   * At most one of these four fields is non-null at a time; which one is set records the form the
   * payload was given in.
   */
  private java.sql.SQLData obj_sql_data;
  private oracle.sql.CustomDatum obj_cust_data;
  private oracle.sql.ORAData obj_ora_data;
  private oracle.sql.STRUCT obj_str_data;

  // Constructors
  public AQOracleObjectPayload() {
    // An empty payload, with all four forms null, so getPayloadData returns null until
    // setPayloadData is called.
    obj_str_data = (oracle.sql.STRUCT) null;
    obj_sql_data = (java.sql.SQLData) null;
    obj_cust_data = (oracle.sql.CustomDatum) null;
    obj_ora_data = (oracle.sql.ORAData) null;
  }

  // Constructors
  public AQOracleObjectPayload(java.sql.SQLData obj_sql_data) {
    obj_str_data = (oracle.sql.STRUCT) null;
    this.obj_sql_data = obj_sql_data;
    obj_cust_data = (oracle.sql.CustomDatum) null;
    obj_ora_data = (oracle.sql.ORAData) null;
  }

  // Constructors
  public AQOracleObjectPayload(oracle.sql.CustomDatum obj_cust_data) {
    obj_str_data = (oracle.sql.STRUCT) null;
    obj_sql_data = (java.sql.SQLData) null;
    this.obj_cust_data = obj_cust_data;
    obj_ora_data = (oracle.sql.ORAData) null;
  }

  // Constructors
  public AQOracleObjectPayload(oracle.sql.ORAData obj_ora_data) {
    obj_str_data = (oracle.sql.STRUCT) null;
    obj_sql_data = (java.sql.SQLData) null;
    obj_cust_data = (oracle.sql.CustomDatum) null;
    this.obj_ora_data = obj_ora_data;
  }

  // Constructors
  public AQOracleObjectPayload(oracle.sql.STRUCT obj_str_data) {
    this.obj_str_data = obj_str_data;
    obj_sql_data = (java.sql.SQLData) null;
    obj_cust_data = (oracle.sql.CustomDatum) null;
    obj_ora_data = (oracle.sql.ORAData) null;
  }


  /**
   * Null unless the payload was supplied as a CustomDatum.
   */
  oracle.sql.CustomDatum getCustomDatum() {
    return obj_cust_data;
  }

  oracle.sql.ORAData getORAData() {
    return obj_ora_data;
  }

  /** 
   * Get payload data
   * 
   * Returns object. 
   * 
  **/

  public Object getPayloadData() throws AQException { 

    // Since at most one field is non-null, the order of the checks does not change the result.
    if (obj_cust_data != null) {
      return obj_cust_data;
    }
    else if (obj_ora_data != null) {
      return obj_ora_data;
    }
    else if (obj_sql_data != null) {
      return obj_sql_data;
    }
    else if (obj_str_data != null) {
      return obj_str_data;
    }
    else {
      return (Object) null;
    }
  }

  java.sql.SQLData getSqlData() {
    return obj_sql_data;
  }

  oracle.sql.STRUCT getStruct() {
    return obj_str_data;
  }

  /** 
   * Set payload data
   * 
   * param payload  - the object as SQLData/CustomDatum/ORAData/STRUCT
   * 
  **/

  public void setPayloadData(Object payload) throws AQException { 
    Class class1 = null;

    // Null is rejected here, although the constructors store a null argument as given.
    if (payload == null) 
      AQUtil.throwAQEx(104);

    try {
      // The type is looked up by name at run time; if the lookup fails, error 109 is raised before
      // any field is changed.
      class1 = Class.forName("oracle.sql.CustomDatum");
    } catch (Exception e) {
      AQUtil.throwAQEx(109);  	
    }

    // CustomDatum is tested before ORAData, so an object implementing both is stored as
    // CustomDatum. Each matching branch clears the other three fields and returns at once.
    if (class1.isInstance(payload)) {
      AQOracleDebug.trace(5,
	                  "AQOracleObjectPayload.setPayloadData",
		          "CustomDatum");
      obj_cust_data = (oracle.sql.CustomDatum) payload;

      // Set others to null, since this one has been chosen
      obj_ora_data = (oracle.sql.ORAData) null;
      obj_str_data = (oracle.sql.STRUCT) null;
      obj_sql_data = (java.sql.SQLData) null;

      return;
    }


    try {
      class1 = Class.forName("oracle.sql.ORAData");
    } catch (Exception e) {
      AQUtil.throwAQEx(109);  	
    }

    if (class1.isInstance(payload)) {
      AQOracleDebug.trace(5,
	                  "AQOracleObjectPayload.setPayloadData",
		          "ORAData");
      obj_ora_data = (oracle.sql.ORAData) payload;

      // Set others to null, since this one has been chosen
      obj_cust_data = (oracle.sql.CustomDatum) null;
      obj_str_data = (oracle.sql.STRUCT) null;
      obj_sql_data = (java.sql.SQLData) null;

      return;
    }

    try {
      // SQLData is tested only after both Oracle interfaces, so their implementations never land
      // here.
      class1 = Class.forName("java.sql.SQLData");
    } catch (Exception e) {
      AQUtil.throwAQEx(109);  	
    }

    if (class1.isInstance(payload)) {
      AQOracleDebug.trace(5,
	                  "AQOracleObjectPayload.setPayloadData",
		          "SQLData");
      obj_sql_data = (java.sql.SQLData) payload;

      // Set others to null, since this one has been chosen
      obj_str_data = (oracle.sql.STRUCT) null;
      obj_cust_data = (oracle.sql.CustomDatum) null;
      obj_ora_data = (oracle.sql.ORAData) null;

      return;
    }

    try {
      class1 = Class.forName("oracle.sql.STRUCT");
    } catch (Exception e) {
      AQUtil.throwAQEx(109);  	
    }

    // STRUCT is the last form tried; an object matching none of the four falls through to error
    // 195 and leaves the fields unchanged.
    if (class1.isInstance(payload)) {
      AQOracleDebug.trace(5,
	                  "AQOracleObjectPayload.setPayloadData",
		          "STRUCT  " + payload);
      obj_str_data = (oracle.sql.STRUCT) payload;

      // Set others to null, since this one has been chosen
      obj_sql_data = (java.sql.SQLData) null;
      obj_cust_data = (oracle.sql.CustomDatum) null;
      obj_ora_data = (oracle.sql.ORAData) null;

      return;
    }

    // if payload type is none of the above so throw exception
    AQUtil.throwAQEx(195);
  }
}
