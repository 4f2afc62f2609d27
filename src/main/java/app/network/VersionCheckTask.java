/*
 * Checks in the background whether the installed app version differs from the version shown on its
 * store page. doInBackground fetches and parses the page with jsoup and records in isSuccess
 * whether a version was read; onPostExecute, which AsyncTask runs on the main thread afterwards,
 * compares that text with the installed versionName and reports only when the fetch succeeded.
 */
package app.network;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;

import com.fennotro.HomeActivity;

import org.jsoup.Connection;
import org.jsoup.Jsoup;



public class VersionCheckTask extends AsyncTask {
    public Marker listener;
    public String latestVersion = "";
    public String currentVersion = "";
    public boolean updateAvailable;
    public boolean isSuccess;
    public Context context;
    public VersionCheckTask(Context context, Marker listener) {
        this.listener = listener;
        this.context = context;
    }

    @Override
    public void onPreExecute() {
        super.onPreExecute();
    }

    @Override
    public Object doInBackground(Object[] arrayOfObject) {
        try {
            // isSuccess starts true and is cleared on every path that does not return a parsed
            // version, letting onPostExecute tell a real result from a fallback.
            isSuccess = true;
            final String urlOfAppOnStore = "https://play.google.com/store/apps/details?id=com.fennotro.edigital_pe";
            if(NetworkUtils.isConnected(context)) {
                Connection conn = Jsoup.connect(urlOfAppOnStore);
                // request timeout in milliseconds
                conn.timeout(60000);
                String queryString = "div.hAyfc:nth-child(4) > span:nth-child(2) > div:nth-child(1) > span:nth-child(1)"; // this is the query string which will fetch the version number of application
                // If the selector matches nothing, first() returns null and ownText throws, which
                // the catch below turns into a failed check.
                String version = conn.get().select(queryString).first().ownText();
                currentVersion = version;                             // returned again if a later check fails

                return version;
            }
            // without a connection the check counts as failed and no callback is made
            isSuccess = false;
            return currentVersion;
        } catch (Exception e) {
            e.printStackTrace();
        } catch (Throwable t) {
            // errors are ignored
        }
        isSuccess = false;
        return currentVersion;
    }

    @Override
    public void onPostExecute(Object object) {
        String str = (String)object;
        // Nothing is reported on failure; on success the listener must be a HomeActivity, because
        // the result is delivered through a cast to that type.
        if (isSuccess) {
            latestVersion = str;
            PackageInfo packageInfo = null;
            PackageManager packageManager = context.getPackageManager();
            try {
                packageInfo = packageManager.getPackageInfo(context.getPackageName(), 0);
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }

            // Any difference, ignoring case, counts as an update: installed "1.2.0" against store
            // "1.2.1" gives true, and so would an installed version newer than the listed one.
            if(packageInfo.versionName.equalsIgnoreCase(latestVersion)){
                updateAvailable = false;
            } else {
                updateAvailable = true;
            }
            ((HomeActivity) listener).onVersionChecked(updateAvailable);
        }
    }
}
