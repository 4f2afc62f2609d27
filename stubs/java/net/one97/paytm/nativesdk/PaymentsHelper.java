/*
 * Stand-in for the payments helper of the Paytm native SDK (see PaytmSDK). The installed UPI apps
 * are read from the device; the net-banking list comes from Paytm's servers, which are not
 * reachable, so it is answered with an error.
 */
package net.one97.paytm.nativesdk;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;

import net.one97.paytm.nativesdk.instruments.upicollect.models.UpiOptionsModel;
import net.one97.paytm.nativesdk.paymethods.datasource.PaymentMethodDataSource;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

public class PaymentsHelper {

    /** The apps on this device that can pay a upi://pay link. */
    public ArrayList<UpiOptionsModel> getUpiAppsInstalled(Context context) {
        ArrayList<UpiOptionsModel> apps = new ArrayList<>();
        PackageManager pm = context.getPackageManager();
        Intent upiIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("upi://pay"));
        List<ResolveInfo> infos = pm.queryIntentActivities(upiIntent, 0);
        for (ResolveInfo info : infos) {
            apps.add(new UpiOptionsModel(String.valueOf(info.loadLabel(pm)), info.loadIcon(pm), info));
        }
        return apps;
    }

    /** The net-banking list is Paytm's; without its servers the callback gets an error. */
    public void getNBList(PaymentMethodDataSource.Callback<JSONObject> callback) {
        callback.onErrorResponse(null, null);
    }
}
