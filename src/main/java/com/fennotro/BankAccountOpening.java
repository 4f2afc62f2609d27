/*
 * Shows a list of banks fetched from the server and opens a bank's link when its row is tapped.
 * onCreate sets up the list with an empty view and sends one request. The reply arrives in
 * onResponse, which parses it into BankItem objects and installs a BankAccountAdapter. The adapter
 * builds each row and attaches a click that hands the link to whatever app can view it.
 */
package com.fennotro;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.fennotro.edigital_pe.R;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

import app.network.ApiRequest;
import app.network.ApiUrls;
import app.network.ResponseListener2;
import app.network.ViewUtils;

public class BankAccountOpening extends AppCompatActivity implements ResponseListener2 {
    public ListView listView;

    /**
     * Holds one row's display name and the link string opened on tap, both taken straight from the
     * response JSON.
     */
    public class BankItem{
        public String name, link;

        public BankItem(String name, String link){
            this.name = name;
            this.link = link;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bank_account_opening);

        getSupportActionBar().setTitle(R.string.select_bank);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);

        listView = (ListView) findViewById(R.id.listView);

        // The list shows this view while it has no adapter or no items, so a failed or empty
        // response leaves this view on screen.
        RelativeLayout empty_view = (RelativeLayout) findViewById(R.id.empty_view);
        listView.setEmptyView(empty_view);

        // Sends an empty parameter map; the reply comes back through onResponse because this
        // activity is passed as the listener.
        new ApiRequest(BankAccountOpening.this, this, ApiUrls.BANK_LIST, new HashMap<String, String>(), this, Boolean.TRUE).execute();
    }

    @Override
    public void onResponse(String response, boolean isError) {
        // Error replies are ignored, so the list keeps showing the empty view.
        if (!isError) {
            try {
                ArrayList<BankItem> items = new ArrayList<>();

                // Expects a top-level JSON array of objects that each have string keys name and
                // link; an array of two such objects gives two rows in server order. A missing key
                // or a non-array body throws, the catch only logs it, and no adapter is set, even
                // for entries that parsed before the bad one.
                JSONArray array = new JSONArray(response);
                for(int i = 0; i < array.length(); i++) {
                    JSONObject object = array.getJSONObject(i);

                    String name = object.getString("name");
                    String link = object.getString("link");

                    items.add(new BankItem(name, link));
                }

                BankAccountAdapter adapter = new BankAccountAdapter(BankAccountOpening.this, R.layout.bank_account_opening_view, items);
                listView.setAdapter(adapter);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public boolean onSupportNavigateUp(){
        onBackPressed();
        return super.onSupportNavigateUp();
    }

    public class BankAccountAdapter extends ArrayAdapter<BankItem>{
        public Context context; public int layoutId; public ArrayList<BankItem> items;

        public BankAccountAdapter(Context context, int layoutId, ArrayList<BankItem> items){
            super(context, layoutId, items);
            this.context = context; this.layoutId = layoutId; this.items = items;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            View view = LayoutInflater.from(context).inflate(layoutId, null);
            TextView tvBankName = (TextView) view.findViewById(R.id.tvBankName);

            final BankItem item = items.get(position);
            tvBankName.setText(item.name);

            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        // If no installed app can handle this URI, startActivity throws and the
                        // catch only logs it, so the tap has no visible effect.
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(item.link));
                        startActivity(intent);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });

            ViewUtils.applyStyle(view);
            return view;
        }
    }
}
