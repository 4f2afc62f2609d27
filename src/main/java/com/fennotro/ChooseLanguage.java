/*
 * Lets the user pick one of three languages, saves the chosen code, applies it as the app locale
 * and returns RESULT_OK to the caller. All the work happens in the save button's click handler.
 */
package com.fennotro;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.RadioButton;

import androidx.appcompat.app.AppCompatActivity;

import com.fennotro.edigital_pe.R;

import app.network.AppUtils;

public class ChooseLanguage extends AppCompatActivity {
    public RadioButton englishButton, hindiButton, marathiButton;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_choose_language);

        getSupportActionBar().setTitle(R.string.select_language);

        englishButton = (RadioButton) findViewById(R.id.rbEnglish);
        hindiButton = (RadioButton) findViewById(R.id.rbHindi);
        marathiButton = (RadioButton) findViewById(R.id.rbMarathi);

        Button saveButton = (Button) findViewById(R.id.btnSave);
        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Maps the checked radio button to a code, testing English, then Hindi, then
                // Marathi; if none is checked, this empty default is what gets saved and applied.
                String language = "";
                if(englishButton.isChecked()) {
                    language = "en";
                } else if(hindiButton.isChecked()) {
                    language = "hi";
                } else if(marathiButton.isChecked()) {
                    language = "mr";
                }

                SharedPreferences.Editor editor = getSharedPreferences("language_pref", MODE_PRIVATE).edit();
                editor.putString("language_code", language);
                // commit writes synchronously, so the code is stored before the locale is applied
                // and the screen closes.
                editor.commit();

                AppUtils.setAppLocale(ChooseLanguage.this, language);

                Intent intent = new Intent(ChooseLanguage.this, MainActivity.class);
                setResult(RESULT_OK, intent);
                finish();
            }
        });
    }
}
