/*
 * Makes Robolectric's package manager list an app that takes upi: view intents, then plays that
 * app's part in a payment a screen starts. install must run before the screen under test starts
 * its chooser, so that the package, its icon, the Pay activity with its upi filter and a chooser
 * resolve are all in place. answer takes the chooser the screen started for a result and reports
 * the chosen component through the chooser's sender when one is attached. It books the payment on
 * the shared server state if asked, and hands the UPI response string back to the screen.
 */
package com.fennotro.launch;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.IntentSender;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Looper;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.math.BigDecimal;

import standin.StandInServer;
import standin.WalletRoutes;

/**
 * A UPI app on the phone (another program, not rebuilt: a plain stand-in named PhonePe, the
 * package of the server's UPI-app list): it takes upi://pay, and Android's chooser offers it. The
 * launcher's steps "upi app" (installed), "upi pay" and "upi cancel" (the user pays or backs out of
 * the payment the screen in front opened): Android tells the chooser's callback which app was
 * chosen (EXTRA_CHOSEN_COMPONENT), a paid amount reaches the payee as the UPI network does
 * (WalletRoutes.upiPayment), and the app returns the UPI result ("response": txnId, Status,
 * txnRef, ApprovalRefNo, the UTR).
 */
public final class UpiApp {

    /**
     * The package the Pay activity and its upi filter are registered under; answer names the same
     * component as the user's choice.
     */
    public static final String PACKAGE = "com.phonepe.app";

    private UpiApp() {
    }

    public static void install() {
        PackageInfo app = new PackageInfo();
        app.packageName = PACKAGE;
        app.applicationInfo = new ApplicationInfo();
        app.applicationInfo.packageName = PACKAGE;
        app.applicationInfo.nonLocalizedLabel = "PhonePe";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(app);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setApplicationIcon(PACKAGE, new ColorDrawable(0xFF5F259F));
        ComponentName pay = new ComponentName(PACKAGE, PACKAGE + ".Pay");
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addActivityIfNotPresent(pay);
        // Only the scheme is matched, so any ACTION_VIEW upi: URI resolves to the Pay activity,
        // whatever its host or query.
        IntentFilter upi = new IntentFilter(Intent.ACTION_VIEW);
        upi.addDataScheme("upi");
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addIntentFilterForActivity(pay, upi);
        // Robolectric's phone has no system chooser: it comes with the app, so a phone without one still has no taker.
        ResolveInfo chooser = new ResolveInfo();
        chooser.activityInfo = new ActivityInfo();
        chooser.activityInfo.packageName = "android";
        chooser.activityInfo.name = "com.android.internal.app.ChooserActivity";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_CHOOSER), chooser);
    }

    /** The user picks the app in the chooser the screen opened, then pays (or backs out); returns the UTR of a payment. */
    public static String answer(Activity screen, boolean pay) {
        // One-slot array so the lambda can hand the found request out, since a lambda cannot
        // assign a local.
        ShadowActivity.IntentForResult[] open = new ShadowActivity.IntentForResult[1];
        Device.waitFor(() -> { // the screen opens the chooser once its replies are in
            // Drains the screen's started-for-result queue until a chooser appears; any other
            // request met on the way is taken off the queue and dropped, and the slot stays null
            // for it so the loop keeps reading.
            for (ShadowActivity.IntentForResult r; open[0] == null && (r = shadowOf(screen).getNextStartedActivityForResult()) != null; ) {
                open[0] = Intent.ACTION_CHOOSER.equals(r.intent.getAction()) ? r : null;
            }
            return open[0] != null;
        });
        ShadowActivity.IntentForResult request = open[0];
        // waitFor's own result is not checked; an empty slot here means no chooser was ever
        // started.
        if (request == null) {
            throw new IllegalStateException("no UPI payment open on " + screen.getClass().getSimpleName());
        }
        try {
            IntentSender chosen = request.intent.getParcelableExtra(Intent.EXTRA_CHOOSER_RESULT_INTENT_SENDER); // where Android 15 puts createChooser's sender
            if (chosen != null) {
                // Sends EXTRA_CHOSEN_COMPONENT through the chooser's sender, as Android does after
                // the user picks an app; idling the looper runs the screen's callback before the
                // result below arrives.
                chosen.sendIntent(screen, 0, new Intent().putExtra(Intent.EXTRA_CHOSEN_COMPONENT, new ComponentName(PACKAGE, PACKAGE + ".Pay")), null, null);
                shadowOf(Looper.getMainLooper()).idle();
            }
            // The UPI URI sits in the chooser's EXTRA_INTENT; tr, pa and am come from its query,
            // and a missing am makes the BigDecimal step throw, rethrown as IllegalStateException.
            Uri upi = ((Intent) request.intent.getParcelableExtra(Intent.EXTRA_INTENT)).getData();
            String reference = upi.getQueryParameter("tr"), utr = "";
            // The default reply, kept when the user backs out: a failure with an empty txnId that
            // still echoes txnRef.
            String response = "txnId=&responseCode=ZD&Status=FAILURE&txnRef=" + reference;
            if (pay) {
                utr = WalletRoutes.upiPayment(StandInServer.shared().state, upi.getQueryParameter("pa"), new BigDecimal(upi.getQueryParameter("am")), reference);
                // txnId is PP plus the UTR without its first four characters, and ApprovalRefNo
                // carries the whole UTR.
                response = "txnId=PP" + utr.substring(4) + "&responseCode=00&Status=SUCCESS&txnRef=" + reference + "&ApprovalRefNo=" + utr;
            }
            System.out.println("== upi app: " + (pay ? "paid ₹ " + upi.getQueryParameter("am") + " to " + upi.getQueryParameter("pa") + ", UTR " + utr : "payment cancelled"));
            // The result code is RESULT_OK whether paid or not; only Status and responseCode
            // inside the response extra tell the two apart.
            shadowOf(screen).receiveResult(request.intent, Activity.RESULT_OK, new Intent().putExtra("response", response));
            shadowOf(Looper.getMainLooper()).idle();
            return utr;
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
