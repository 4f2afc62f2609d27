/*
 * Simulates a fingerprint scanner's RD service app for the app's fingerprint flow. install
 * registers the package and one activity whose filters take the INFO and CAPTURE actions, so the
 * app's intents resolve. answer then consumes the screen's pending for-result requests and replies
 * to each with fixed XML. INFO replies report a ready device and its details. CAPTURE replies
 * carry a PID block whose session key and data change on every call.
 */
package com.fennotro.launch;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.os.Looper;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

/**
 * A fingerprint scanner on the phone, reached as Android apps reach one: through its maker's RD
 * service app (Mantra's, com.mantra.rdservice), which answers the intents
 * in.gov.uidai.rdservice.fp.INFO (the device's state and details, RD_SERVICE_INFO and
 * DEVICE_INFO XML) and .CAPTURE (the captured fingerprint as a PID block, PID_DATA XML). The
 * launcher's steps "rd device" (the app installed, the scanner attached) and "fingerprint" (a
 * finger on the scanner: the requests of the screen in front are answered).
 */
public final class RdService {

    /**
     * The package under which the activity and its filters are registered.
     */
    public static final String PACKAGE = "com.mantra.rdservice";

    private RdService() {
    }

    public static void install() {
        // Makes the package known to the package manager, so lookups by this name succeed apart
        // from intent resolution.
        PackageInfo rd = new PackageInfo();
        rd.packageName = PACKAGE;
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(rd);
        ComponentName activity = new ComponentName(PACKAGE, PACKAGE + ".RDActivity");
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addActivityIfNotPresent(activity);
        for (String action : new String[]{"in.gov.uidai.rdservice.fp.INFO", "in.gov.uidai.rdservice.fp.CAPTURE"}) {
            shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addIntentFilterForActivity(activity, new IntentFilter(action));
        }
    }

    /** Answers the screen's pending INFO and CAPTURE requests (a capture follows the info). */
    public static void answer(Activity screen) {
        // Answers at most two requests per call, normally an INFO then a CAPTURE. It returns early
        // at the first request that is missing or has no RD action.
        for (int i = 0; i < 2; i++) {
            ShadowActivity.IntentForResult request = shadowOf(screen).getNextStartedActivityForResult();
            if (request == null || request.intent.getAction() == null || !request.intent.getAction().startsWith("in.gov.uidai.rdservice.fp.")) {
                return;
            }
            // Any RD action not ending in .INFO is treated as a capture.
            boolean info = request.intent.getAction().endsWith(".INFO");
            System.out.println("== rd service: " + (info ? "device ready" : "fingerprint captured"));
            // The INFO reply reports status READY with device details. The CAPTURE reply reports
            // errCode 0 for one finger and embeds Base64 of "session-" and "pid-" followed by
            // System.nanoTime(), so no two captures match.
            Intent reply = info ? new Intent().putExtra("RD_SERVICE_INFO", "<RDService status=\"READY\" info=\"Mantra Authentication Vendor Device Manager\"/>")
                    .putExtra("DEVICE_INFO", "<DeviceInfo dpId=\"MANTRA.MSIPL\" rdsId=\"MANTRA.AND.001\" rdsVer=\"1.0.8\" dc=\"8c0a5a2b-dc\" mi=\"MFS100\" mc=\"MIIEGDCCAwCgAwIBAgIEAlQ\">"
                            + "<additional_info><Param name=\"srno\" value=\"2187123\"/></additional_info></DeviceInfo>")
                    : new Intent().putExtra("PID_DATA", "<PidData><Resp errCode=\"0\" errInfo=\"Capture Success\" fCount=\"1\" fType=\"0\" nmPoints=\"38\" qScore=\"72\"/>"
                            + "<DeviceInfo dpId=\"MANTRA.MSIPL\" mi=\"MFS100\"><additional_info><Param name=\"srno\" value=\"2187123\"/></additional_info></DeviceInfo>"
                            + "<Skey ci=\"20291023\">" + java.util.Base64.getEncoder().encodeToString(("session-" + System.nanoTime()).getBytes()) + "</Skey>"
                            + "<Hmac>aG1hYy1vZi10aGUtcGlk</Hmac><Data type=\"X\">" + java.util.Base64.getEncoder().encodeToString(("pid-" + System.nanoTime()).getBytes()) + "</Data></PidData>");
            // Each reply is delivered and the main looper idled before the next request is taken.
            // A CAPTURE that the screen starts in response to INFO is therefore already queued for
            // the second pass.
            shadowOf(screen).receiveResult(request.intent, Activity.RESULT_OK, reply);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }
}
