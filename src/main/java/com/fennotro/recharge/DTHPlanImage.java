/*
 * Shows a DTH plan image full screen, either fetched for an operator or passed in directly. With
 * an OperatorID extra, it posts the encrypted ID to the plan image endpoint, and onResponse turns
 * the returned file name into a URL under AppConfig.IMAGE_BASE_URL for Picasso to load. With only
 * a PlanImage extra, it builds that URL straight away.
 */
package com.fennotro.recharge;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;

import androidx.appcompat.app.AppCompatActivity;

import com.github.chrisbanes.photoview.PhotoView;
import com.fennotro.AppConfig;
import com.fennotro.edigital_pe.R;
import com.squareup.picasso.Picasso;

import java.util.HashMap;

import app.util.OperatorUtils;

import app.network.ApiRequest;
import app.network.ApiUrls;
import app.network.AppUtils;
import app.network.ResponseListener2;

public class DTHPlanImage extends AppCompatActivity implements ResponseListener2 {
    public RelativeLayout emptyLayout;
    public PhotoView imageView;

    @Override
    public void onResponse(String result, boolean isError) {
        if (!isError) {
            // An empty result means there is no image, so the empty view is shown; an error
            // response changes nothing on screen.
            if (!result.equals("")) {
                String imageURL = OperatorUtils.buildUrl(new StringBuilder(), AppConfig.IMAGE_BASE_URL, result);
                Picasso.get().load(imageURL).into(imageView, null);
            } else {
                emptyLayout.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_d_t_h_plan_image);

        imageView = findViewById(R.id.imageView);
        emptyLayout = findViewById(R.id.emptyView);

        Intent intent = getIntent();
        // OperatorID wins when both extras are present; with neither extra, nothing is loaded.
        if (intent.hasExtra("OperatorID")) {
            String operatorID = intent.getStringExtra("OperatorID");
            HashMap<String, String> postData = new HashMap<>();
            postData.put("operator_id", AppUtils.encryptAes(operatorID));
            new ApiRequest(DTHPlanImage.this, DTHPlanImage.this, ApiUrls.DTH_PLAN_IMAGE, postData, DTHPlanImage.this, true).execute();
        } else if (intent.hasExtra("PlanImage")) {
            String planImage = intent.getStringExtra("PlanImage");
            String imageURL = OperatorUtils.buildUrl(new StringBuilder(), AppConfig.IMAGE_BASE_URL, planImage);
            Picasso.get().load(imageURL).into(imageView, null);
        }
    }
}
