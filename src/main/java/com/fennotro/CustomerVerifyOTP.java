/*
 * Verifies both an e-mail OTP and a phone OTP before submitting a customer registration built from
 * a map passed in the intent. onCreate asks the server for an e-mail OTP through ApiRequest and
 * starts Firebase phone verification. The code the server returns is kept in expectedEmailOtp and
 * compared when the e-mail OtpView fills; the phone code is checked by Firebase sign-in through
 * CustomerOtpVerifyListener. requestStep records which request is outstanding so the shared
 * onResponse knows how to read a reply. The proceed button posts the encrypted details only when
 * both validity flags are true.
 */
package com.fennotro;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

import com.google.firebase.FirebaseException;
import com.google.firebase.FirebaseTooManyRequestsException;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseAuthInvalidCredentialsException;
import com.mukesh.OtpView;
import com.fennotro.edigital_pe.R;

import java.util.HashMap;
import java.util.concurrent.TimeUnit;

import com.google.firebase.auth.PhoneAuthCredential;
import com.google.firebase.auth.PhoneAuthProvider;
import app.network.ApiRequest;
import app.network.ApiUrls;
import app.network.AppUtils;
import app.network.MessageType;
import app.network.RequestTypes;
import app.network.ResponseListener2;
import app.network.ViewUtils;
import com.mukesh.OnOtpCompletionListener;

/**
 * Implements ResponseListener2 so ApiRequest replies for both the e-mail OTP and the registration
 * arrive in onResponse.
 */
public class CustomerVerifyOTP extends AppCompatActivity implements ResponseListener2 {
     public Button proceedButton;
     public TextView mobileOtpLabel, emailOtpLabel;
     public OtpView emailOtpView, mobileOtpView;
     public LinearLayout resendEmailLayout, resendMobileLayout;
     public TextView resendEmailText, emailCount, resendMobileText, mobileCount;
     public Long timerDuration = 60000L;
     public String verificationId;
     public FirebaseAuth auth;
     public PhoneAuthProvider.OnVerificationStateChangedCallbacks callbacks;
     public PhoneAuthProvider.ForceResendingToken resendToken;
     public HashMap<String, String> customerDetails;
     /**
      * expectedEmailOtp holds the server's e-mail OTP reply; it is empty until then and survives
      * recreation.
      */
     public String email = "", mobile = "", expectedEmailOtp = "";
     /**
      * Both flags start false and must both be true before onVerifyOTPClick sends the
      * registration.
      */
     public Boolean emailOtpValid = false, mobileOtpValid = false;
     /**
      * Starts at 0 and is set to EMAIL_STEP or REGISTER_STEP just before each ApiRequest; a reply
      * arriving while it is 0 matches neither branch and is ignored.
      */
     public Integer requestStep = 0;
     public final Integer EMAIL_STEP = 1, REGISTER_STEP = 2;
     public boolean verifyInProgress = false;

     @SuppressLint("SetTextI18n")
     @Override
     public void onCreate(Bundle savedInstanceState) {
          super.onCreate(savedInstanceState);
          setContentView(R.layout.activity_customer_verify_otp);

          // Restores verificationId and expectedEmailOtp before the intent is read, so a recreated
          // screen can keep checking codes without requesting a new e-mail OTP.
          if(savedInstanceState != null){
               onRestoreInstanceState(savedInstanceState);
          }

          getSupportActionBar().setTitle(R.string.registration);
          getSupportActionBar().setHomeButtonEnabled(true);
          getSupportActionBar().setDisplayHomeAsUpEnabled(true);

          proceedButton = (Button) findViewById(R.id.btnProceed);
          mobileOtpLabel = (TextView) findViewById(R.id.tvMobileOTP);
          mobileOtpView = (OtpView) findViewById(R.id.mobile_otp_view);
          emailOtpLabel = (TextView) findViewById(R.id.tvEmailOTP);
          emailOtpView = (OtpView) findViewById(R.id.email_otp_view);
          resendEmailLayout = (LinearLayout) findViewById(R.id.resend_email_layout);
          resendEmailText = (TextView) findViewById(R.id.tvResendEmailOTP);
          emailCount = (TextView) findViewById(R.id.email_count);
          resendMobileLayout = (LinearLayout) findViewById(R.id.resend_mobile_layout);
          resendMobileText = (TextView) findViewById(R.id.tvResendMobileOTP);
          mobileCount = (TextView) findViewById(R.id.mobile_count);

          emailOtpView.setOtpCompletionListener(new OnOtpCompletionListener() {
               @Override
               public void onOtpCompleted(String otp) {
                    // Compares the trimmed entry with the stored server code; while
                    // expectedEmailOtp is still empty, a filled entry can never match.
                    emailOtpValid = emailOtpView.getText().toString().trim().equals(expectedEmailOtp);
               }
          });

          auth = FirebaseAuth.getInstance();

          callbacks = new PhoneAuthProvider.OnVerificationStateChangedCallbacks() {
               @Override
               public void onCodeSent(@NonNull String verificationId, @NonNull PhoneAuthProvider.ForceResendingToken token) {
                    // The parameter shadows the field, so the activity's field is assigned through
                    // the qualified this.
                    CustomerVerifyOTP.this.verificationId = verificationId;
                    resendToken = token;

                    // Resets the phone countdown to 60, matching timerDuration of 60000 ms ticking
                    // every 1000 ms.
                    mobileCount.setText("60");

                    resendMobileText.setVisibility(View.GONE);
                    resendMobileLayout.setVisibility(View.VISIBLE);
                    // The phone countdown uses CustomerOtpResendTimer, while the e-mail countdown
                    // in onResponse uses CustomerOtpCountDownTimer.
                    new CustomerOtpResendTimer(CustomerVerifyOTP.this, timerDuration, 1000L).start().start();
               }

               @Override
               public void onVerificationCompleted(@NonNull PhoneAuthCredential credential) {
                    // Automatic verification supplies the credential, so sign-in runs without the
                    // user typing the phone code.
                    verifyInProgress = false;
                    try{
                         auth.signInWithCredential(credential).addOnCompleteListener(CustomerVerifyOTP.this, new CustomerOtpVerifyListener(CustomerVerifyOTP.this));
                    }catch(Exception e){
                         e.printStackTrace();
                    }
               }

               @Override
               public void onVerificationFailed(@NonNull FirebaseException e) {
                    verifyInProgress = false;
                    // Only the generic failure branch shows the phone resend text; the other two
                    // cases leave it hidden.
                    if(e instanceof FirebaseAuthInvalidCredentialsException){
                         AppUtils.showToast(CustomerVerifyOTP.this, MessageType.ERROR, getResources().getString(R.string.invalid_mobile_number));
                    }
                    else if (e instanceof FirebaseTooManyRequestsException){
                         AppUtils.showToast(CustomerVerifyOTP.this, MessageType.WARNING, getResources().getString(R.string.cannot_send_otp));
                    }
                    else {
                         AppUtils.showToast(CustomerVerifyOTP.this, MessageType.ERROR, getResources().getString(R.string.cannot_send_otp));
                         resendMobileText.setVisibility(View.VISIBLE);
                    }
               }
          };

          // An empty map is the default so later iteration works; the cast assumes the extra was
          // sent as a HashMap of strings.
          customerDetails = new HashMap<>();
          Intent intent = getIntent();
          if(intent.hasExtra("CustomerDetails")){
               customerDetails = (HashMap<String, String>)intent.getSerializableExtra("CustomerDetails");

               // The "mobile" and "email" entries drive both the labels and where each OTP is
               // sent.
               mobile = customerDetails.get("mobile");
               mobileOtpLabel.setText(getResources().getString(R.string.enter_otp_sent_to, mobile));

               email = customerDetails.get("email");
               emailOtpLabel.setText(getResources().getString(R.string.enter_otp_sent_to, email));

               // The e-mail OTP is requested only on a fresh start, while phone verification below
               // restarts on every onCreate.
               if(savedInstanceState == null){
                    sendEmailOtp();
               }

               try{
                    PhoneAuthProvider.getInstance()
                            .verifyPhoneNumber("+91" + mobile, 60, TimeUnit.SECONDS, CustomerVerifyOTP.this, callbacks);
                    // The flag is set only if verifyPhoneNumber returned without throwing.
                    verifyInProgress = true;
               }catch(Exception e){
                    e.printStackTrace();
               }
          }

          mobileOtpView.setOtpCompletionListener(new OnOtpCompletionListener() {
               @Override
               public void onOtpCompleted(String s) {
                    try {
                         // Uses the verificationId from onCodeSent or from the restored bundle;
                         // any exception is only printed.
                         PhoneAuthCredential credential = PhoneAuthProvider.getCredential(verificationId, mobileOtpView.getText().toString().trim());
                         try{
                              auth.signInWithCredential(credential).addOnCompleteListener(CustomerVerifyOTP.this, new CustomerOtpVerifyListener(CustomerVerifyOTP.this));
                         }catch(Exception e){
                              e.printStackTrace();
                         }
                    } catch (Exception e) {
                         e.printStackTrace();
                    }
               }
          });

          ViewUtils.applyStyle(proceedButton);
     }

     /**
      * Clears the flag and the entry so an earlier code no longer counts, then resends with the
      * saved token; onCodeSent replaces verificationId.
      */
     public void onResendMobileCodeClick(View view){
          mobileOtpValid = false;
          mobileOtpView.setText("");
          try{
               PhoneAuthProvider.getInstance()
                       .verifyPhoneNumber("+91" + mobile, 60, TimeUnit.SECONDS, CustomerVerifyOTP.this, callbacks, resendToken);
          }catch(Exception e){
               e.printStackTrace();
          }
     }

     /**
      * Clears the e-mail flag and entry, sends the address encrypted with AppUtils.encryptAes, and
      * sets requestStep before execute so the reply is read as an e-mail OTP result.
      */
     public final void sendEmailOtp(){
          emailOtpValid = false;
          emailOtpView.setText("");
          HashMap<String, String> postData = new HashMap<String, String>();
          postData.put("email", AppUtils.encryptAes(email));

          requestStep = EMAIL_STEP;
          ApiRequest apiRequest = new ApiRequest(CustomerVerifyOTP.this, CustomerVerifyOTP.this, ApiUrls.SEND_EMAIL_OTP, postData, CustomerVerifyOTP.this, true);
          apiRequest.execute();
     }

     public void onResendEmailCodeClick(View view){
          sendEmailOtp();
     }

     @Override
     public void onRestoreInstanceState(@NonNull Bundle savedInstanceState) {
          super.onRestoreInstanceState(savedInstanceState);
          verifyInProgress = savedInstanceState.getBoolean("key_verify_in_progress");
          verificationId = savedInstanceState.getString("key_verification_id");
          // Defaults to empty when the key is absent, which keeps the e-mail comparison from ever
          // matching.
          expectedEmailOtp = savedInstanceState.getString("key_expected_email_otp", "");
     }

     @Override
     public void onSaveInstanceState(@NonNull Bundle outState) {
          super.onSaveInstanceState(outState);
          outState.putBoolean("key_verify_in_progress", verifyInProgress);
          outState.putString("key_verification_id", verificationId);
          outState.putString("key_expected_email_otp", expectedEmailOtp);
     }

     /**
      * Shows the phone error first, then the e-mail error; only one toast appears even when both
      * are invalid.
      */
     public void onVerifyOTPClick(View view){
          if(!mobileOtpValid){
               AppUtils.showToast(CustomerVerifyOTP.this, MessageType.ERROR, getResources().getString(R.string.please_enter_valid_mobile_otp));
          }
          else if(!emailOtpValid){
               AppUtils.showToast(CustomerVerifyOTP.this, MessageType.ERROR, getResources().getString(R.string.please_enter_valid_email_otp));
          }

          if(emailOtpValid && mobileOtpValid){
               HashMap<String, String> postData = new HashMap<String, String>();
               // Every value is encrypted while the keys are posted as they are.
               for(String key : customerDetails.keySet()){
                    postData.put(key, AppUtils.encryptAes(customerDetails.get(key)));
               }

               requestStep = REGISTER_STEP;
               ApiRequest apiRequest = new ApiRequest(CustomerVerifyOTP.this, CustomerVerifyOTP.this, ApiUrls.CUSTOMER_REGISTRATION, postData, CustomerVerifyOTP.this, true);
               apiRequest.execute();
          }
     }

     @Override
     public boolean onSupportNavigateUp() {
          // Makes the up arrow behave like the back button.
          onBackPressed();
          return super.onSupportNavigateUp();
     }

     @Override
     public void onResponse(String result, boolean isError) {
          // Error replies are ignored here, and no toast is shown for them.
          if (!isError) {
               if(requestStep.compareTo(EMAIL_STEP) == 0){
                    // The replies "0" to "3" are status codes with their own messages; any other
                    // string is taken as the OTP that was e-mailed.
                    if(result.equals("0")){
                         AppUtils.showToast(CustomerVerifyOTP.this, MessageType.WARNING, getResources().getString(R.string.regenerate_otp));
                    }
                    else if(result.equals("1")){
                         AppUtils.showToast(CustomerVerifyOTP.this, MessageType.ERROR, getResources().getString(R.string.please_enter_valid_email_id));
                    }
                    else if(result.equals("2")){
                         AppUtils.showToast(CustomerVerifyOTP.this, MessageType.ERROR, getResources().getString(R.string.please_enter_email_id));
                    }
                    else if (result.equals("3")){
                         AppUtils.showToast(CustomerVerifyOTP.this, MessageType.WARNING, getResources().getString(R.string.company_email_id_not_found));
                    }
                    else{
                         // Any other response is the OTP that was sent by e-mail
                         expectedEmailOtp = result;
                         emailCount.setText("60");

                         resendEmailText.setVisibility(View.GONE);
                         resendEmailLayout.setVisibility(View.VISIBLE);
                         new CustomerOtpCountDownTimer(CustomerVerifyOTP.this, timerDuration, 1000L).start().start();
                    }
               }
               else if(requestStep.compareTo(REGISTER_STEP) == 0){
                    // On success the result is RESULT_OK and the screen closes; a reply that is
                    // neither SUCCESS nor FAILURE shows nothing.
                    if(result.equals(RequestTypes.SUCCESS.toString())){
                         AppUtils.showToast(CustomerVerifyOTP.this, MessageType.SUCCESS, getResources().getString(R.string.registration_successful));
                         setResult(RESULT_OK, new Intent(CustomerVerifyOTP.this, CustomerRegistration.class));
                         finish();
                    }
                    else if(result.equals(RequestTypes.FAILURE.toString())){
                         AppUtils.showToast(CustomerVerifyOTP.this, MessageType.ERROR, getResources().getString(R.string.registration_failed));
                    }
               }
          }
     }
}
