/*
 * Lets the user pick a DTH box package from a list supplied by the caller and sends the chosen
 * package's details back as the activity result. onCreate reads the "PackageList" extra into
 * packages and shows it, with no network request. The search listener builds a new adapter over
 * either a name-filtered copy or the full list. A row click returns Name, Amount, Key and
 * Description, then finishes.
 */
package com.fennotro.services;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SearchView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import app.network.ViewUtils;

import com.fennotro.data.DTHBoxPackage;
import com.fennotro.edigital_pe.R;

import java.util.ArrayList;

public class SelectDTHBoxPackage extends AppCompatActivity {

    public SearchView searchView;
    public ListView listView;
    public RelativeLayout emptyView;
    /**
     * Starts empty. If the caller sends no "PackageList", the list gets no adapter until a search,
     * and every search yields no rows.
     */
    public ArrayList<DTHBoxPackage> packages = new ArrayList<>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_dthbox_package);

        getSupportActionBar().setTitle(R.string.select_package);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        searchView = findViewById(R.id.txtSearch);
        listView = findViewById(R.id.lvPackage);
        emptyView = findViewById(R.id.empty_view);

        searchView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                searchView.onActionViewExpanded();
            }
        });

        Intent intent = getIntent();
        if (intent.hasExtra("PackageList")) {
            // Unchecked cast: the extra must be a serialized ArrayList of DTHBoxPackage, otherwise
            // a ClassCastException is thrown.
            packages = (ArrayList<DTHBoxPackage>) intent.getSerializableExtra("PackageList");

            PackageAdapter packageAdapter = new PackageAdapter(SelectDTHBoxPackage.this, R.layout.dth_box_package_view, packages);
            listView.setAdapter(packageAdapter);
            listView.setEmptyView(emptyView);
        }

        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String s) {
                return false;
            }

            @Override
            public boolean onQueryTextChange(String s) {
                PackageAdapter packageAdapter;

                if (s.length() > 0) {
                    ArrayList<DTHBoxPackage> searchPackage = new ArrayList<DTHBoxPackage>();
                    for (int i = 0; i < packages.size(); i++) {
                        DTHBoxPackage dthbp = packages.get(i);
                        // Only the name is matched, case-insensitively. Description and amount are
                        // ignored, so "gold" keeps "Gold Pack" but not a package that mentions
                        // gold only in its description.
                        if (dthbp.getName().toLowerCase().contains(s.toLowerCase())) {
                            searchPackage.add(dthbp);
                        }
                    }
                    packageAdapter = new PackageAdapter(SelectDTHBoxPackage.this, R.layout.dth_box_package_view, searchPackage);
                } else {
                    // An empty query shows the full list again.
                    packageAdapter = new PackageAdapter(SelectDTHBoxPackage.this, R.layout.dth_box_package_view, packages);
                }
                listView.setAdapter(packageAdapter);
                listView.setEmptyView(emptyView);
                return false;
            }
        });
    }

    /**
     * Inner class, so the click handler's setResult and finish act on this activity.
     */
    public class PackageAdapter extends ArrayAdapter<DTHBoxPackage> {

        public Context context;
        public int layoutResource;
        /**
         * This field shadows the activity's packages field. Inside the adapter it names the list
         * passed in, which during a search is the filtered copy, and position indexes that copy.
         */
        public ArrayList<DTHBoxPackage> packages;

        public PackageAdapter(Context context, int resource, ArrayList<DTHBoxPackage> objects) {
            super(context, resource, objects);

            this.context = context;
            layoutResource = resource;
            packages = objects;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view = LayoutInflater.from(context).inflate(layoutResource, null);

            TextView tvName = view.findViewById(R.id.tvName);
            TextView tvDescription = view.findViewById(R.id.tvDescription);
            TextView tvAmount = view.findViewById(R.id.tvAmount);

            final DTHBoxPackage dthbp = packages.get(position);

            tvName.setText(dthbp.getName());
            tvDescription.setText(dthbp.getDescription());
            tvAmount.setText(dthbp.getAmount());

            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // This intent is returned through setResult and never started. The caller
                    // receives the four extras set below.
                    Intent intent = new Intent(context, Service.class);
                    intent.putExtra("Name", dthbp.getName());
                    intent.putExtra("Amount", dthbp.getAmount());
                    intent.putExtra("Key", dthbp.getKey());
                    intent.putExtra("Description", dthbp.getDescription());
                    setResult(Activity.RESULT_OK, intent);
                    finish();
                }
            });

            ViewUtils.styleView(view);
            return view;
        }
    }

    /**
     * Up finishes through onBackPressed with no result set, so the caller receives
     * RESULT_CANCELED.
     */
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return super.onSupportNavigateUp();
    }
}
