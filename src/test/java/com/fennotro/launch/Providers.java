/*
 * Starts every content provider declared in the app's manifest, as the platform does at process
 * start. It first clears FileProvider's static cache, so each test's new folders are used. install
 * needs the Application to exist already, since it reads the package's manifest through it.
 */
package com.fennotro.launch;

import android.app.Application;
import android.content.ContentProvider;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/**
 * Android creates the content providers of the manifest when the app's process starts (Firebase
 * and WorkManager initialise themselves there); Robolectric creates only the Application, so this
 * creates the providers as the platform would.
 */
public final class Providers {

    private Providers() {
    }

    public static void install() {
        Application app = RuntimeEnvironment.getApplication();
        try {
            ProviderInfo[] providers = app.getPackageManager()
                    .getPackageInfo(app.getPackageName(), PackageManager.GET_PROVIDERS).providers;
            // The providers field is null, not empty, when the manifest declares none.
            if (providers == null) {
                return;
            }
            // FileProvider keeps the folders of its first start in a static cache; each test's
            // phone has new folders.
            java.lang.reflect.Field cache = androidx.core.content.FileProvider.class.getDeclaredField("sCache");
            cache.setAccessible(true);
            ((java.util.Map<?, ?>) cache.get(null)).clear();
            for (ProviderInfo provider : providers) {
                Class<? extends ContentProvider> type = Class.forName(provider.name).asSubclass(ContentProvider.class);
                // Creating from the ProviderInfo gives each provider its manifest details, and
                // providers start in manifest order.
                Robolectric.buildContentProvider(type).create(provider);
            }
        } catch (PackageManager.NameNotFoundException | ReflectiveOperationException e) {
            // A missing package or provider class, or a FileProvider without the cache field, ends
            // setup with an IllegalStateException.
            throw new IllegalStateException(e);
        }
    }
}
