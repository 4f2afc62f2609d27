/*
 * A plain holder for one capture reply: every field is a public String, null until something
 * assigns it, and the class itself never checks or converts a value.
 */
package aeps;

/**
 * The fingerprint capture an Aadhaar RD service returns (its PID_DATA XML), as
 * DeviceHelper.parseDeviceResponse reads it: the Resp attributes (errCode, errInfo, fCount, fType,
 * iCount, iType, pCount, pType, nmPoints, qScore), the device codes (dc, mi, mc, and dpId, rdsId,
 * rdsVer from the device info), the session key (skey with its certificate id ci), the hmac, the
 * encrypted PID block (data with its dataType) and the first additional_info Param value (the
 * device serial number). AEPSActivity sends these fields with the transaction.
 */
public class DeviceResponse {

    /**
     * Counts, scores and codes alike are kept as text, so a caller needing a number must parse it;
     * for example, fCount "1" becomes the int 1.
     */
    public String errCode;
    public String errInfo;
    public String fCount;
    public String fType;
    public String iCount;
    public String iType;
    public String pCount;
    public String pType;
    public String nmPoints;
    public String qScore;
    public String dpId;
    public String rdsId;
    public String rdsVer;
    public String dc;
    public String mi;
    public String mc;
    public String ci;
    public String skey;
    public String hmac;
    public String dataType;
    public String data;
    public String paramValue;
}
