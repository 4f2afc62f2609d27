/*
 * Looks up the app behind each ComponentName found in the received intent's extras, and publishes
 * that app's label and icon in the static AddMoneyNew.upiAppName and AddMoneyNew.appIcon fields.
 */
package com.fennotro.data;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

import com.fennotro.wallet.AddMoneyNew;

import java.util.Iterator;
import java.util.Objects;
import java.util.Set;

public class MyReceiver1 extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent.getExtras() != null) {
            Set<String> ks = Objects.requireNonNull(intent.getExtras()).keySet();
            Iterator<String> iterator = ks.iterator();
            while (iterator.hasNext()) {
                String key = iterator.next();
                try {
                    // An extra that is not a ComponentName throws a ClassCastException and is
                    // skipped by the catch. When several extras match, the last one read wins.
                    ComponentName componentInfo = (ComponentName) intent.getExtras().get(key);
                    PackageManager pkgManage = context.getPackageManager();
                    // A failed package lookup is caught. If the icon lookup fails after the label
                    // is set, the new label is left next to the old icon.
                    AddMoneyNew.upiAppName = (String) pkgManage.getApplicationLabel(pkgManage.getApplicationInfo(componentInfo.getPackageName(), PackageManager.GET_META_DATA));
                    AddMoneyNew.appIcon = pkgManage.getApplicationIcon(pkgManage.getApplicationInfo(componentInfo.getPackageName(), PackageManager.GET_META_DATA));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
