/*
 * Shows the packages fetched from the PACKAGES endpoint and opens screens to create, edit or
 * rename them. onCreate wires the views, reads the two permission flags from the launching intent
 * and starts the first load with the shimmer shown. The ApiRequest calls back into onResponse,
 * which hides the shimmer, applies the package limit to the add button and binds a fresh
 * PackageAdapter. Each child screen is started for a result with its own request code, and a
 * RESULT_OK return from any of them calls loadPackages again so the list shows the change. The
 * adapter reads isEditPackage from the enclosing activity each time it builds a row.
 */
package com.fennotro.other_services.create_package;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import com.facebook.shimmer.ShimmerFrameLayout;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.fennotro.data.Package;
import com.fennotro.edigital_pe.R;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

import app.network.ApiRequest;
import app.network.ApiUrls;
import app.network.ResponseListener2;
import app.network.ViewUtils;

public class Packages extends AppCompatActivity implements ResponseListener2 {

    public FloatingActionButton addPackageButton;
    public ListView packageList;
    public RelativeLayout emptyView;
    public ShimmerFrameLayout shimmerLayout;

    /**
     * Both flags stay false unless the launching intent carries both extras. isCreatePackage
     * controls the add button, and isEditPackage controls the edit and rename buttons on each row.
     */
    public Boolean isCreatePackage = false, isEditPackage = false;

    /**
     * Inner row adapter bound to the list from one response. Being an inner class lets its click
     * handlers start activities for result on the Packages activity and read isEditPackage.
     */
    public class PackageAdapter extends ArrayAdapter<Package> {

        public Context context;
        public int resource;
        public ArrayList<Package> packages;

        @Override
        public View getView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
            // convertView is not reused, so each call inflates a fresh row and the listeners below
            // are always attached to a new view.
            View itemView = LayoutInflater.from(context).inflate(resource, null);

            TextView packageName = itemView.findViewById(R.id.tvPackageName);
            Button edit = itemView.findViewById(R.id.btnEdit);
            Button rename = itemView.findViewById(R.id.btnRename);

            // Buttons are only ever hidden here, never shown. Because every row starts from a
            // freshly inflated layout, no reset to visible is needed.
            if(!isEditPackage) {
                edit.setVisibility(View.GONE);
                rename.setVisibility(View.GONE);
            }

            // This local shadows the adapter field of the same name. It is the single Package for
            // this row, and the click handlers pass it on.
            Package packages = this.packages.get(position);
            packageName.setText(packages.getPackage_name());

            edit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(Packages.this, EditPackage.class);
                    // Package goes in as an intent extra, so it must be Serializable or Parcelable
                    // for putExtra to accept it.
                    intent.putExtra("Package", packages);
                    // Request code 1111 marks the edit screen, and onActivityResult reloads the
                    // list when it returns RESULT_OK.
                    startActivityForResult(intent, 1111);
                }
            });

            rename.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(Packages.this, CreatePackage.class);
                    intent.putExtra("Package", packages);
                    // CreatePackage also handles renaming: it gets the existing package and isEdit
                    // set to true.
                    intent.putExtra("isEdit", true);
                    startActivityForResult(intent, 2222);
                }
            });

            ViewUtils.setupButtons(edit, rename);

            return itemView;
        }

        public PackageAdapter(@NonNull Context context, int resource, @NonNull ArrayList<Package> packages) {
            super(context, resource, packages);
            this.context = context;
            this.resource = resource;
            this.packages = packages;
        }
    }

    /**
     * Sends a request with no parameters, and the reply arrives in onResponse because this
     * activity is the listener. showProgress is false on the first load, while the shimmer is
     * showing, and true on reloads.
     */
    public final void loadPackages(Boolean showProgress) {
        HashMap<String, String> data = new HashMap<String, String>();
        new ApiRequest(Packages.this, Packages.this, ApiUrls.PACKAGES, data, Packages.this, showProgress).execute();
    }

    @Override
    public void onResponse(String response, boolean isError) {
        // The shimmer is swapped for the list on every response, errors included, so the
        // placeholder never stays up. On an error the current adapter is left in place.
        packageList.setVisibility(View.VISIBLE);
        shimmerLayout.setVisibility(View.GONE);
        if(!isError) {

            ArrayList<Package> packages = new ArrayList<Package>();

            try{
                JSONObject mainObj = new JSONObject(response);
                JSONObject limit = mainObj.getJSONObject("limit");
                String packageLimit = limit.getString("package_limit");
                String packageCount = limit.getString("package_count");

                // A limit or count that won't parse falls back to 0. Example: limit "5" and count
                // "5" hide the add button, while limit "abc" becomes 0, so any count of 0 or more
                // hides it.
                Integer packageLimitInteger;
                try{
                    packageLimitInteger = Integer.parseInt(packageLimit);
                }catch(Exception e){
                    packageLimitInteger = 0;
                }

                Integer packageCountInteger;
                try{
                    packageCountInteger = Integer.parseInt(packageCount);
                }catch(Exception e){
                    packageCountInteger = 0;
                }

                // This can only hide the button, never show it again. Below the limit, the
                // visibility set in onCreate from isCreatePackage still holds.
                if(packageCountInteger >= packageLimitInteger){
                    addPackageButton.setVisibility(View.GONE);
                }

                JSONArray packagesArray = mainObj.getJSONArray("packages");
                for(int i = 0; i < packagesArray.length(); i++){
                    JSONObject packageObj = packagesArray.getJSONObject(i);

                    String package_id = packageObj.getString("package_id");
                    String package_name = packageObj.getString("package_name");
                    String customer_type = packageObj.getString("customer_type");

                    packages.add(new Package(package_id, package_name, customer_type));
                }
            }catch (Exception e){
                e.printStackTrace();
            }

            PackageAdapter adapter = new PackageAdapter(this, R.layout.package_view, packages);

            packageList.setAdapter(adapter);
            // When the parsed list is empty, emptyView is shown in place of the list.
            packageList.setEmptyView(emptyView);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Each request code matches one child screen: 1111 is edit, 2222 is rename and 3333 is
        // create. All three just reload with a progress indicator.
        if (requestCode == 1111 && resultCode == RESULT_OK) {
            loadPackages(true);
        }

        if (requestCode == 2222 && resultCode == RESULT_OK) {
            loadPackages(true);
        }

        if (requestCode == 3333 && resultCode == RESULT_OK) {
            loadPackages(true);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_packages);

        getSupportActionBar().setTitle(R.string.packages);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);

        addPackageButton = findViewById(R.id.fabAddPackage);
        packageList = findViewById(R.id.lvPackages);
        emptyView = findViewById(R.id.empty_view);
        shimmerLayout = findViewById(R.id.shimmer_layout);

        Intent intent = getIntent();
        // Both extras must be present. If only one is sent, neither is read and both flags stay
        // false.
        if(intent.hasExtra("is_create_package") && intent.hasExtra("is_edit_package")) {
            isCreatePackage = intent.getBooleanExtra("is_create_package", false);
            isEditPackage = intent.getBooleanExtra("is_edit_package", false);
        }

        addPackageButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Packages.this, CreatePackage.class);
                startActivityForResult(intent, 3333);
            }
        });

        // The shimmer stands in for the list until the first response.
        packageList.setVisibility(View.GONE);
        shimmerLayout.setVisibility(View.VISIBLE);
        // The load starts before the add button is hidden here. onResponse can hide the button as
        // well, but can never reveal it.
        loadPackages(false);

        if(!isCreatePackage)
            addPackageButton.setVisibility(View.GONE);

        ViewUtils.setupButtons(addPackageButton);
    }

    @Override
    public boolean onSupportNavigateUp() {
        // Up navigation acts like the back button and finishes this screen.
        onBackPressed();
        return super.onSupportNavigateUp();
    }
}
