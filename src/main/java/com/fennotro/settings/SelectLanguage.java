/*
 * Lets the user choose English, Hindi or Marathi and switches the app to that language. onCreate
 * checks the radio button matching the code stored under language_code in the private
 * language_pref preferences. The save button turns the checked button back into a code and stores
 * it. It then applies the code with AppUtils.setAppLocale, shows a toast, closes this screen and
 * restarts the app.
 */
package com.fennotro.settings;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.RadioButton;

import com.fennotro.edigital_pe.R;

import androidx.appcompat.app.AppCompatActivity;

import app.network.AppUtils;
import app.network.MessageType;

public class SelectLanguage extends AppCompatActivity {

    public RadioButton englishButton, hindiButton, marathiButton;
    public Button saveButton;

    /**
     * Holds the code read from preferences in onCreate and stays empty when nothing was saved; the
     * save handler works out its own code instead of reading this one.
     */
    public String languageCode = "";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_language);

        // Action Bar
        getSupportActionBar().setTitle(R.string.change_language);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        englishButton = findViewById(R.id.rbEnglish);
        hindiButton = findViewById(R.id.rbHindi);
        marathiButton = findViewById(R.id.rbMarathi);
        saveButton = findViewById(R.id.btnSave);

        SharedPreferences sharedPreferences = getSharedPreferences("language_pref", Context.MODE_PRIVATE);
        // With no saved code, the layout's English (the language the app then runs in) stays
        // checked, as it does for a saved code other than en, hi or mr.
        if (sharedPreferences.contains("language_code")) {
            languageCode = sharedPreferences.getString("language_code", "en");
            if (languageCode.equals("en")) {
                englishButton.setChecked(true);
            } else if (languageCode.equals("hi")) {
                hindiButton.setChecked(true);
            } else if (languageCode.equals("mr")) {
                marathiButton.setChecked(true);
            }
        }

        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // If no button is checked, the empty string is what gets stored and passed to
                // setAppLocale.
                String langCode = "";
                if (englishButton.isChecked()) {
                    langCode = "en";
                } else if (hindiButton.isChecked()) {
                    langCode = "hi";
                } else if (marathiButton.isChecked()) {
                    langCode = "mr";
                }

                SharedPreferences.Editor editor = sharedPreferences.edit();
                editor.putString("language_code", langCode);
                // commit writes synchronously, so the new code is stored before the app is
                // restarted below.
                editor.commit();

                AppUtils.setAppLocale(SelectLanguage.this, langCode);
                AppUtils.showToast(SelectLanguage.this, MessageType.SUCCESS, getResources().getString(R.string.saved_successfully));
                // finish comes before restartApp, so this screen is already closing when the
                // restart is asked for.
                finish();
                AppUtils.restartApp(SelectLanguage.this);
            }
        });
    }

    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return super.onSupportNavigateUp();
    }
}
