/*
 * Loads and shows one downline member's profile. onCreate binds every view, and only when the
 * intent carries customer_id does it fetch MEMBER_DETAILS with this activity as listener. The id
 * is sent as downline_customer after passing through AppUtils.encryptAes. onResponse reads one
 * JSON object and maps coded values (KYC tier, gender, marital status, nominee relation) to
 * display text. It also formats the birth date and wallet balance. A non-empty photo_file starts
 * PhotoLoadTask, which downloads the image off the main thread and sets it on the photo view once
 * it finishes.
 */
package com.fennotro.reports;

import androidx.core.content.ContextCompat;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.fennotro.AppConfig;
import com.fennotro.edigital_pe.R;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;

import org.json.JSONObject;

import app.network.ApiRequest;
import app.network.ApiUrls;
import app.network.AppUtils;
import app.network.Relation;
import app.network.ResponseListener2;
import app.network.TierLevel;

public class MemberDetails extends AppCompatActivity implements ResponseListener2 {

    public ImageView photo;
    public TextView displayId, memberName, businessName, mobile, email, kycStatus;
    public LinearLayout kycLayout;
    public TextView birthDate, gender, maritalStatus, occupation, nomineeName, nomineeRelation;
    public TextView address, landmark, village, taluka, district, state, pincode, aadhaarNumber, panNumber;
    public TextView parent, walletBalance;

    @Override
    public void onResponse(String response, boolean isError) {
        // An error response leaves every view at its layout default.
        if (!isError) {
            try {
                // Every key is read with getString before any view is filled. So a single missing
                // key throws here, and the catch at the end leaves the whole screen unchanged.
                JSONObject jsonObject = new JSONObject(response);

                String photoFile = jsonObject.getString("photo_file");
                String firstName = jsonObject.getString("first_name");
                String middleName = jsonObject.getString("middle_name");
                String lastName = jsonObject.getString("last_name");
                String businessNameValue = jsonObject.getString("business_name");
                String displayIdValue = jsonObject.getString("customer_display_id");
                String mobileNumber = jsonObject.getString("mobile");
                String emailAddress = jsonObject.getString("email");
                String kycStatusValue = jsonObject.getString("kyc_status");
                String birthDateValue = jsonObject.getString("date_of_birth");
                String genderValue = jsonObject.getString("gender");
                String maritalStatusValue = jsonObject.getString("marital_status");
                String occupationValue = jsonObject.getString("occupation");
                String nomineeNameValue = jsonObject.getString("nominee_name");
                String nomineeRelationValue = jsonObject.getString("nominee_relation");
                String addressValue = jsonObject.getString("address");
                String landmarkValue = jsonObject.getString("landmark");
                String villageValue = jsonObject.getString("village");
                String talukaValue = jsonObject.getString("taluka");
                String districtValue = jsonObject.getString("district");
                String stateValue = jsonObject.getString("state");
                String pincodeValue = jsonObject.getString("pincode");
                String aadhaarNumberValue = jsonObject.getString("aadhaar_number");
                String panNumberValue = jsonObject.getString("pan_number");
                String parentValue = jsonObject.getString("upline");
                String walletBalanceValue = jsonObject.getString("wallet_balance");

                // An empty photo_file skips the download, and the layout's image stays.
                if (!photoFile.equals("")) {
                    String url = AppConfig.PHOTO_URL + photoFile;
                    // Started before the text fields are filled. It runs concurrently and sets the
                    // image whenever the download ends.
                    new PhotoLoadTask().execute(url);
                }

                // The three parts are joined with single spaces, so an empty middle_name leaves
                // two spaces between the first and last name.
                memberName.setText(firstName + " " + middleName + " " + lastName);
                businessName.setText(businessNameValue);
                displayId.setText(displayIdValue);
                mobile.setText(mobileNumber);
                email.setText(emailAddress);
                // kyc_status is compared with the string form of the TierLevel constants. A value
                // that matches none of them leaves the KYC banner as laid out.
                if (kycStatusValue.equals(TierLevel.TIER_ONE.toString())) {
                    int color = ContextCompat.getColor(MemberDetails.this, R.color.yellow);
                    kycLayout.setBackgroundColor(color);
                    kycStatus.setTextColor(color);
                    kycStatus.setText("KYC Pending");
                    kycStatus.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_baseline_access_time_yellow_24, 0, 0, 0);
                } else if (kycStatusValue.equals(TierLevel.TIER_TWO.toString())) {
                    int color = ContextCompat.getColor(MemberDetails.this, R.color.green);
                    kycLayout.setBackgroundColor(color);
                    kycStatus.setTextColor(color);
                    kycStatus.setText("KYC Verified");
                    kycStatus.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_baseline_check_circle_green_24, 0, 0, 0);
                } else if (kycStatusValue.equals(TierLevel.TIER_THREE.toString())) {
                    int color = ContextCompat.getColor(MemberDetails.this, android.R.color.holo_red_dark);
                    kycLayout.setBackgroundColor(color);
                    kycStatus.setTextColor(color);
                    kycStatus.setText("KYC Rejected");
                    kycStatus.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_baseline_cancel_red_24, 0, 0, 0);
                }
                // The birth date is set only if it parses as yyyy-MM-dd, and is then shown day
                // first. Otherwise the field keeps its layout text.
                try {
                    SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
                    Date dob = sdf.parse(birthDateValue);
                    sdf = new SimpleDateFormat("dd/MM/yyyy");
                    birthDateValue = sdf.format(dob);
                    birthDate.setText(birthDateValue);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Codes 1, 2 and 3 map to MALE, FEMALE and OTHER, and any other code leaves the
                // text unchanged. Marital status below works the same way with codes 1 and 2.
                if (genderValue.equals("1")) {
                    this.gender.setText("MALE");
                } else if (genderValue.equals("2")) {
                    this.gender.setText("FEMALE");
                } else if (genderValue.equals("3")) {
                    this.gender.setText("OTHER");
                }
                if (maritalStatusValue.equals("1")) {
                    this.maritalStatus.setText("MARRIED");
                } else if (maritalStatusValue.equals("2")) {
                    this.maritalStatus.setText("UNMARRIED");
                }
                this.occupation.setText(occupationValue);
                this.nomineeName.setText(nomineeNameValue);
                // nominee_relation holds an id, which Relation.getNameById turns into a display
                // name.
                this.nomineeRelation.setText(new Relation().getNameById(nomineeRelationValue));
                this.address.setText(addressValue);
                this.landmark.setText(landmarkValue);
                this.village.setText(villageValue);
                this.taluka.setText(talukaValue);
                this.district.setText(districtValue);
                this.state.setText(stateValue);
                this.pincode.setText(pincodeValue);
                this.aadhaarNumber.setText(aadhaarNumberValue);
                this.panNumber.setText(panNumberValue);
                this.parent.setText(parentValue);

                // A non-numeric balance shows as 0.00 instead of aborting the screen.
                BigDecimal bdWalletBalance;
                try {
                    bdWalletBalance = new BigDecimal(walletBalanceValue);
                } catch (Exception e) {
                    bdWalletBalance = BigDecimal.ZERO;
                }
                // Always two decimals, rounding half up: "12.345" shows as 12.35 and "5" as 5.00.
                this.walletBalance.setText(getResources().getString(R.string.rupee) + " " + bdWalletBalance.setScale(2, RoundingMode.HALF_UP).toPlainString());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_member_details);

        getSupportActionBar().setTitle(R.string.member_details);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);

        photo = findViewById(R.id.ivPhoto);
        memberName = findViewById(R.id.tvMemberName);
        businessName = findViewById(R.id.tvBusinessName);
        displayId = findViewById(R.id.tvDisplayID);
        mobile = findViewById(R.id.tvMobileNumber);
        email = findViewById(R.id.tvEmail);
        kycStatus = findViewById(R.id.tvKYCStatus);
        kycLayout = findViewById(R.id.kyc_layout);
        birthDate = findViewById(R.id.tvBirthDate);
        gender = findViewById(R.id.tvGender);
        maritalStatus = findViewById(R.id.tvMaritalStatus);
        occupation = findViewById(R.id.tvOccupation);
        nomineeName = findViewById(R.id.tvNomineeName);
        nomineeRelation = findViewById(R.id.tvNomineeRelation);
        address = findViewById(R.id.tvAddress);
        landmark = findViewById(R.id.tvLandmark);
        village = findViewById(R.id.tvVillage);
        taluka = findViewById(R.id.tvTaluka);
        district = findViewById(R.id.tvDistrict);
        state = findViewById(R.id.tvState);
        pincode = findViewById(R.id.tvPincode);
        aadhaarNumber = findViewById(R.id.tvAadhaarNumber);
        panNumber = findViewById(R.id.tvPANNumber);
        parent = findViewById(R.id.tvParent);
        walletBalance = findViewById(R.id.tvWalletBalance);

        Intent intent = getIntent();
        // No request is made without customer_id, so the screen stays at its layout defaults.
        if (intent.hasExtra("customer_id")) {
            String id = intent.getStringExtra("customer_id");
            HashMap<String, String> params = new HashMap<>();
            // The raw id is not put in the request; it goes through AppUtils.encryptAes first.
            params.put("downline_customer", AppUtils.encryptAes(id));

            ApiRequest apiRequest = new ApiRequest(this, this, ApiUrls.MEMBER_DETAILS, params, this, true);
            apiRequest.execute();
        }
    }

    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return super.onSupportNavigateUp();
    }

    /**
     * A raw AsyncTask. doInBackground takes the URL as its first argument and returns a Bitmap, or
     * null on failure. onPostExecute then hands that result to the photo view.
     */
    public class PhotoLoadTask extends AsyncTask {

        @Override
        public Object doInBackground(Object[] objects) {
            String url = (String) objects[0];
            Bitmap bmp;
            try {
                // Any failure, whether a network or a decoding error, yields null.
                bmp = BitmapFactory.decodeStream((new URL(url)).openStream());
            } catch (Exception e) {
                e.printStackTrace();
                bmp = null;
            }
            return bmp;
        }

        @Override
        public void onPostExecute(Object o) {
            super.onPostExecute((Bitmap) o);
            // Runs on the main thread, which is where the ImageView can be updated.
            photo.setImageBitmap((Bitmap) o);
        }
    }
}
