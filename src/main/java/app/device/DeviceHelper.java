/*
 * Turns the intent extras returned by a biometric capture into typed results and reports any
 * problem as an error toast. readDeviceInfo checks the disconnected and unregistered flags and the
 * RD_SERVICE_INFO status, and it parses DEVICE_INFO into a z0_2 only when that status is "Ready".
 * parseDeviceResponse reads the PID_DATA XML into a DeviceResponse and then overwrites several of
 * its fields with the z0_2 values. The two methods share no state, so a caller typically passes
 * the z0_2 from the first into the second.
 */
package app.device;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;

import com.google.android.play.core.assetpacks.z0_2;

import java.io.StringReader;

import javax.xml.parsers.DocumentBuilderFactory;

import okio.v;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.xml.sax.InputSource;

import aeps.DeviceResponse;
import app.tasks.ServiceTypeTask;
import app.network.MessageType;
import app.network.AppUtils;

public class DeviceHelper {

    /**
     * The argument is ignored and no fields exist, so an instance carries nothing between calls.
     */
    public DeviceHelper(Object o) {
    }

    /**
     * Returns the filled response without any toast only when PID_DATA parses and yields skey,
     * hmac and data. Every other path shows one error toast before returning.
     */
    public DeviceResponse parseDeviceResponse(Context context, Intent intent, z0_2 deviceInfo) {
        // Every branch that reaches the toast uses ERROR, so this value never changes.
        Integer messageType = MessageType.ERROR;
        DeviceResponse deviceResponse = null;
        String pidData = intent.getStringExtra("PID_DATA");
        Resources resources = null;
        String message = null;
        if (pidData != null) {
            try {
                try {
                    DeviceResponse parsed = new DeviceResponse();
                    // Prepends an XML declaration when the payload lacks one. An empty string is
                    // left as is, the parser then throws, and the exception is caught below.
                    if (!pidData.isEmpty() && !pidData.startsWith("<?xml")) {
                        pidData = "<?xml version=\"1.0\" encoding=\"UTF-8\" standalone=\"no\"?>".concat(pidData);
                    }
                    // Any parse failure, or a missing Resp element whose item(0) is null, throws
                    // here or just below. That leaves deviceResponse null, which leads to the
                    // reinitialize message.
                    Document build = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new InputSource(new StringReader(pidData)));
                    build.getDocumentElement().normalize();
                    Element resp = (Element) build.getElementsByTagName("Resp").item(0);
                    parsed.errCode = resp.getAttribute("errCode");
                    parsed.errInfo = resp.getAttribute("errInfo");
                    parsed.fCount = resp.getAttribute("fCount");
                    parsed.fType = resp.getAttribute("fType");
                    parsed.iCount = resp.getAttribute("iCount");
                    parsed.pCount = resp.getAttribute("pCount");
                    parsed.pType = resp.getAttribute("pType");
                    parsed.mc = resp.getAttribute("mc");
                    parsed.mi = resp.getAttribute("mi");
                    parsed.dc = resp.getAttribute("dc");
                    parsed.iType = resp.getAttribute("iType");

                    // Unless errCode is "0", the skey, hmac, data and quality fields are not set
                    // by this method, so the check at the completeness test decides the outcome.
                    if (parsed.errCode.equalsIgnoreCase("0")) {
                        parsed.nmPoints = resp.getAttribute("nmPoints");
                        parsed.qScore = resp.getAttribute("qScore");
                        // These lookups assume Skey, Hmac and Data exist when errCode is "0". A
                        // missing element causes a null dereference that is caught, so the whole
                        // response is discarded.
                        Element skey = (Element) build.getElementsByTagName("Skey").item(0);
                        parsed.ci = skey.getAttribute("ci");
                        parsed.skey = skey.getTextContent();
                        parsed.hmac = ((Element) build.getElementsByTagName("Hmac").item(0)).getTextContent();
                        Element data = (Element) build.getElementsByTagName("Data").item(0);
                        parsed.dataType = data.getAttribute("type");
                        parsed.data = data.getTextContent();
                        Element additionalInfo = (Element) build.getElementsByTagName("additional_info").item(0);
                        if (additionalInfo != null) {
                            Element param = (Element) additionalInfo.getElementsByTagName("Param").item(0);
                            // When additional_info exists but holds no Param, paramValue becomes
                            // the literal "false". When there is no additional_info at all,
                            // paramValue is not touched.
                            parsed.paramValue = (param != null) ? param.getAttributes().getNamedItem("value").getNodeValue() : "false";
                        }
                    }
                    // only a fully parsed response is handed on
                    deviceResponse = parsed;
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } finally {
            }
            if (deviceResponse != null) {
                String skey = deviceResponse.skey;
                String hmac = deviceResponse.hmac;
                String data = deviceResponse.data;
                // For example, a Resp with errCode "720" parses cleanly, but skey is not set here.
                // The method then takes the else branch and toasts errInfo instead of returning
                // the response early.
                if (skey != null && hmac != null && data != null) {
                    // Each non-null z0_2 value overrides the value parsed from the XML. A null
                    // value keeps the XML value, and a null deviceInfo skips all overrides.
                    if (deviceInfo != null) {
                        String dpId = (String) deviceInfo.b;
                        if (dpId != null) {
                            deviceResponse.dpId = dpId;
                        }
                        String rdsId = (String) deviceInfo.c;
                        if (rdsId != null) {
                            deviceResponse.rdsId = rdsId;
                        }
                        String rdsVer = (String) deviceInfo.d;
                        if (rdsVer != null) {
                            deviceResponse.rdsVer = rdsVer;
                        }
                        String dc = (String) deviceInfo.e;
                        if (dc != null) {
                            deviceResponse.dc = dc;
                        }
                        String mi = (String) deviceInfo.f;
                        if (mi != null) {
                            deviceResponse.mi = mi;
                        }
                        String mc = (String) deviceInfo.g;
                        if (mc != null) {
                            deviceResponse.mc = mc;
                        }
                        // The h value replaces paramValue, including any value taken from the
                        // additional_info Param.
                        String serialNumber = (String) deviceInfo.h;
                        if (serialNumber != null) {
                            deviceResponse.paramValue = serialNumber;
                        }
                    }
                    return deviceResponse;
                } else {
                    messageType = MessageType.ERROR;
                    // The toast text is the device's own errInfo, and the parsed but incomplete
                    // response is still returned at the end.
                    message = deviceResponse.errInfo;
                }
            } else {
                messageType = MessageType.ERROR;
                // Reached only when parsing threw.
                resources = context.getResources();
                int reinitialize_to_continue = com.fennotro.edigital_pe.R.string.reinitialize_to_continue;
                message = resources.getString(reinitialize_to_continue);
            }
        } else {
            messageType = MessageType.ERROR;
            resources = context.getResources();
            int captured_fingerprint_data_is_null = com.fennotro.edigital_pe.R.string.captured_fingerprint_data_is_null;
            message = resources.getString(captured_fingerprint_data_is_null);
        }
        // Because the final return passes deviceResponse through, the result after a toast is null
        // or an incomplete response. Callers cannot rely on null alone to detect failure.
        AppUtils.showToast(context, messageType, message);

        return deviceResponse;
    }

    /**
     * Returns null in every case except a "Ready" status together with non-null DEVICE_INFO. Any
     * exception is printed and also yields null.
     */
    public z0_2 readDeviceInfo(Context context, Intent intent) {
        try {
            String DNC = intent.getStringExtra("DNC");
            String DNR = intent.getStringExtra("DNR");
            String DEVICE_INFO = intent.getStringExtra("DEVICE_INFO");
            String RD_SERVICE_INFO = intent.getStringExtra("RD_SERVICE_INFO");

            // DNC and DNR only trigger a toast. Execution continues to the RD_SERVICE_INFO check,
            // so a second toast can follow.
            if (DNC != null) {
                Integer messageType = MessageType.ERROR;
                Resources resources = context.getResources();
                int device_is_not_connected = com.fennotro.edigital_pe.R.string.device_is_not_connected;
                String message = resources.getString(device_is_not_connected);
                AppUtils.showToast(context, messageType, message);
            } else if (DNR != null) {
                Integer messageType = MessageType.ERROR;
                Resources resources = context.getResources();
                int device_is_not_registered = com.fennotro.edigital_pe.R.string.device_is_not_registered;
                String message = resources.getString(device_is_not_registered);
                AppUtils.showToast(context, messageType, message);
            }
            // An empty string is treated the same as a missing extra.
            if (RD_SERVICE_INFO == null || RD_SERVICE_INFO.isEmpty()) {
                int rd_device_info_is_empty = com.fennotro.edigital_pe.R.string.rd_device_info_is_empty;
                Integer messageType = MessageType.ERROR;
                String message = context.getResources().getString(rd_device_info_is_empty);
                AppUtils.showToast(context, messageType, message);

            } else {
                ServiceTypeTask serviceTypeTask = new v().E(RD_SERVICE_INFO);
                // A null result from E returns at once, without any toast.
                if (serviceTypeTask == null) {
                    return null;
                } else if (((String) serviceTypeTask.status).equalsIgnoreCase("Ready")) {
                    if (DEVICE_INFO != null) {
                        // This is the only non-null return of the method.
                        return new v().D(DEVICE_INFO);
                    } else {
                        int device_info_is_null = com.fennotro.edigital_pe.R.string.device_info_is_null;
                        Integer messageType = MessageType.ERROR;
                        String message = context.getResources().getString(device_info_is_null);
                        AppUtils.showToast(context, messageType, message);
                    }
                } else {
                    int biometric_device_is_not_ready_please_reinitialize_to_continue = com.fennotro.edigital_pe.R.string.biometric_device_is_not_ready_please_reinitialize_to_continue;
                    Integer messageType = MessageType.ERROR;
                    String message = context.getResources().getString(biometric_device_is_not_ready_please_reinitialize_to_continue);
                    AppUtils.showToast(context, messageType, message);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }
}
