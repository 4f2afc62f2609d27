/*
 * Shows four on/off settings, each stored as a boolean in its own private SharedPreferences file,
 * and keeps the switches and those files in step. onCreate first loads each switch from its stored
 * value and treats a missing key as on. Only then does it attach that switch's listener, so the
 * startup setChecked calls neither write nor show a toast. After that, each toggle by the user
 * commits the new value at once and shows an info toast naming the new state. The language,
 * PIN-validation and login-PIN cards start hidden, and the up arrow leaves through the back
 * action.
 */
package com.fennotro.settings;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.Switch;

import androidx.appcompat.app.AppCompatActivity;
import androidx.cardview.widget.CardView;

import com.fennotro.edigital_pe.R;

import app.network.AppUtils;
import app.network.MessageType;

public class AppSettings extends AppCompatActivity {

    /**
     * Each view field below is null until onCreate looks it up in activity_app_settings.
     */
    public Switch imageSwitch;
    public CardView languageCard;
    public Switch fingerprintSwitch;
    public Switch pinSwitch;
    public CardView validatePinCard;
    public Switch loginPinSwitch;
    public CardView loginPinCard;

    /**
     * Opens the SelectLanguage screen on top of this one; the View argument is not read.
     */
    public void onChangeLanguageClick(View view) {
        Intent intent = new Intent(AppSettings.this, SelectLanguage.class);
        startActivity(intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before the findViewById calls below, which only find views in the
        // inflated layout.
        setContentView(R.layout.activity_app_settings);
        getSupportActionBar().setTitle(R.string.app_settings);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);

        imageSwitch = (Switch) findViewById(R.id.switchImage);
        languageCard = (CardView) findViewById(R.id.cvChangeLanguage);
        fingerprintSwitch = (Switch) findViewById(R.id.switchFingerprint);
        pinSwitch = (Switch) findViewById(R.id.switchPIN);
        validatePinCard = (CardView) findViewById(R.id.cvValidatePIN);
        loginPinSwitch = (Switch) findViewById(R.id.switchLoginPIN);
        loginPinCard = (CardView) findViewById(R.id.cvLoginPIN);

        // These three cards are hidden on every start, and nothing in this class makes them
        // visible again.
        languageCard.setVisibility(View.GONE);
        validatePinCard.setVisibility(View.GONE);
        loginPinCard.setVisibility(View.GONE);

        // Mode 0 is MODE_PRIVATE. The contains check tells a value that was never saved from one
        // saved as false. A missing key shows the switch as on, so the false default given to
        // getBoolean is never used. The on state is only displayed and is not written back until
        // the user toggles the switch.
        final SharedPreferences imagePrefs = getSharedPreferences("image_pref", 0);
        if(imagePrefs.contains("show_image")){
            Boolean b = imagePrefs.getBoolean("show_image", false);
            imageSwitch.setChecked(b);
        } else {
            imageSwitch.setChecked(true);
        }

        final SharedPreferences fingerprintPrefs = getSharedPreferences("fingerprint_pref", 0);
        if(fingerprintPrefs.contains("login_using_fingerprint")){
            Boolean b = fingerprintPrefs.getBoolean("login_using_fingerprint", false);
            fingerprintSwitch.setChecked(b);
        } else {
            fingerprintSwitch.setChecked(true);
        }

        final SharedPreferences loginPinPrefs = getSharedPreferences("login_pin_pref", 0);
        if(loginPinPrefs.contains("login_pin")){
            Boolean b = loginPinPrefs.getBoolean("login_pin", false);
            loginPinSwitch.setChecked(b);
        } else {
            loginPinSwitch.setChecked(true);
        }

        // Each listener is attached only after its own switch has been set above; attaching it
        // first would make every start write the value to storage and pop a toast.
        imageSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                SharedPreferences.Editor editor = imagePrefs.edit();
                editor.putBoolean("show_image", b);
                // commit writes the file before returning, so the value is already stored when the
                // toast appears.
                editor.commit();

                if (b) {
                    AppUtils.showToast(AppSettings.this, MessageType.INFO, getResources().getString(R.string.popup_image_is_now_on));
                } else {
                    AppUtils.showToast(AppSettings.this, MessageType.INFO, getResources().getString(R.string.popup_image_is_now_off));
                }
            }
        });

        fingerprintSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                // Same pattern as the image switch, using the fingerprint file and the
                // login_using_fingerprint key.
                SharedPreferences.Editor editor = fingerprintPrefs.edit();
                editor.putBoolean("login_using_fingerprint", b);
                editor.commit();

                if (b) {
                    AppUtils.showToast(AppSettings.this, MessageType.INFO, getResources().getString(R.string.login_using_fingerprint_is_now_on));
                } else {
                    AppUtils.showToast(AppSettings.this, MessageType.INFO, getResources().getString(R.string.login_using_fingerprint_is_now_off));
                }
            }
        });

        loginPinSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                SharedPreferences.Editor editor = loginPinPrefs.edit();
                editor.putBoolean("login_pin", b);
                editor.commit();

                if (b) {
                    AppUtils.showToast(AppSettings.this, MessageType.INFO, getResources().getString(R.string.login_pin_is_now_on));
                } else {
                    AppUtils.showToast(AppSettings.this, MessageType.INFO, getResources().getString(R.string.login_pin_is_now_off));
                }
            }
        });

        // Like the other three, validate_pin defaults to on when it was never saved, as the payment screens ask for the PIN then.
        final SharedPreferences validatePinPrefs = getSharedPreferences("pin_pref", 0);
        if(validatePinPrefs.contains("validate_pin")){
            Boolean b = validatePinPrefs.getBoolean("validate_pin", false);
            pinSwitch.setChecked(b);
        } else {
            pinSwitch.setChecked(true);
        }

        // Wired the same way as the three switches above: the listener attaches after the stored
        // or default value is shown, and each toggle commits validate_pin to pin_pref.
        pinSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                SharedPreferences.Editor editor = validatePinPrefs.edit();
                editor.putBoolean("validate_pin", b);
                editor.commit();

                if (b) {
                    AppUtils.showToast(AppSettings.this, MessageType.INFO, getResources().getString(R.string.validate_pin_is_now_on));
                } else {
                    AppUtils.showToast(AppSettings.this, MessageType.INFO, getResources().getString(R.string.validate_pin_is_now_off));
                }
            }
        });
    }

    @Override
    public boolean onSupportNavigateUp() {
        // onBackPressed closes this activity as the back key would; the result of the super call
        // is still returned to the framework.
        onBackPressed();
        return super.onSupportNavigateUp();
    }
}
