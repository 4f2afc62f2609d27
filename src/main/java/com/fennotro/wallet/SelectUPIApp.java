/*
 * Lists UPI payment apps fetched from the server and sends the user on depending on the app tapped
 * and how this screen was opened. onCreate starts the request and reads the launch flags, and
 * onResponse parses the reply into UPIApp objects for UpiAppAdapter. Each row's click returns the
 * app to the caller in options mode, or opens AddMoney with the DMT flag, or opens the app's store
 * page when the package isn't installed.
 */
package com.fennotro.wallet;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import app.network.ApiRequest;
import app.network.ApiUrls;
import app.network.AppUtils;
import app.network.ResponseListener2;
import app.network.ViewUtils;

import com.fennotro.data.UPIApp;
import com.fennotro.edigital_pe.R;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class SelectUPIApp extends AppCompatActivity implements ResponseListener2 {
    /**
     * Only one flag is read from the intent: if both extras are present, isDMT is taken and
     * isOptionsView stays false. Both are read at click time, not when rows are built.
     */
    public Boolean isDMT = false, isOptionsView = false;
    public ListView upiAppList;

    @Override
    public void onResponse(String response, boolean isError) {
        if (!isError) {

            ArrayList<UPIApp> upiApps = new ArrayList<>();
            try {
                // A missing key makes getString throw, which ends the loop. The apps parsed before
                // the bad entry are kept and still shown.
                JSONArray jsonArray = new JSONArray(response);
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject jsonObject = jsonArray.getJSONObject(i);

                    String id = jsonObject.getString("id");
                    String appName = jsonObject.getString("app_name");
                    String appLogo = jsonObject.getString("app_logo");
                    String appPackageName = jsonObject.getString("app_package_name");
                    String upiID = jsonObject.getString("upi_id");
                    String customerBankId = jsonObject.getString("customer_bank_id");
                    String accountHolderName = jsonObject.getString("ac_holder_name");
                    String name = jsonObject.getString("name");

                    // The arguments follow the UPIApp constructor's order, with name ahead of the
                    // account holder name.
                    UPIApp app = new UPIApp(id, appName, appLogo, appPackageName, upiID, customerBankId, name, accountHolderName);
                    upiApps.add(app);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // An error response skips this, so the list keeps whatever adapter it had, which on
            // first load is none.
            UpiAppAdapter adapter = new UpiAppAdapter(SelectUPIApp.this, R.layout.upi_app_view, upiApps);
            upiAppList.setAdapter(adapter);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_u_p_i_app);

        getSupportActionBar().setTitle(R.string.select);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);

        upiAppList = findViewById(R.id.lvUPIApps);

        new ApiRequest(this, this, ApiUrls.UPI_APPS, new HashMap<>(), this, true).execute();

        Intent intent = getIntent();
        if (intent.hasExtra("isDMT")) {
            isDMT = intent.getBooleanExtra("isDMT", false);
        } else if (intent.hasExtra("isOptionsView")) {
            isOptionsView = intent.getBooleanExtra("isOptionsView", false);
        }
    }

    public class UpiAppAdapter extends ArrayAdapter<UPIApp> {
        public Context context;
        public int layoutResId;
        public ArrayList<UPIApp> apps;

        public UpiAppAdapter(Context context, int resource, ArrayList<UPIApp> objects) {
            super(context, resource, objects);
            this.context = context;
            layoutResId = resource;
            apps = objects;
        }

        @NonNull
        @Override
        public View getView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
            LayoutInflater inflater = LayoutInflater.from(context);
            // A fresh row is inflated for every position, so the listener below always binds to
            // the app at this position.
            convertView = inflater.inflate(layoutResId, null);

            ImageView appLogo = convertView.findViewById(R.id.ivAppLogo);
            TextView appName = convertView.findViewById(R.id.tvAppName);

            final UPIApp app = apps.get(position);
            appName.setText(app.getAppName());
            AppUtils.loadImageUrl(context,appLogo, app.getAppLogo());

            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent;
                    // Checks whether the app's package is on the device, which decides between
                    // using the app and sending the user to install it.
                    if (AppUtils.isPackageInstalled(context, app.getAppPackageName())) {
                        if (isOptionsView) {
                            intent = new Intent(context, AddMoneyOptions.class);
                            // The selected app is returned to the caller through setResult, and
                            // finish ends this screen without starting anything new.
                            intent.putExtra("UPIApp", app);
                            setResult(Activity.RESULT_OK, intent);
                            finish();
                            return;
                        } else {
                            intent = new Intent(context, AddMoney.class);
                            intent.putExtra("UPIApp", app);
                            // AddMoney receives the chosen app together with the DMT flag read at
                            // launch.
                            intent.putExtra("isDMT", isDMT);
                        }
                    } else {
                        intent = new Intent(Intent.ACTION_VIEW);
                        // Builds the store page link from the package name, for example
                        // "…details?id=" followed by the app's package.
                        intent.setData(Uri.parse("https://play.google.com/store/apps/details?id=" + app.getAppPackageName()));
                    }
                    startActivity(intent);
                }
            });

            ViewUtils.setupViews(convertView);

            return convertView;
        }
    }

    @Override
    public boolean onSupportNavigateUp() {
        // The up arrow behaves like the back button and closes this screen.
        onBackPressed();
        return super.onSupportNavigateUp();
    }
}
