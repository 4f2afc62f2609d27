/*
 * Numeric keypad that types into whatever InputConnection it is handed, in place of the system
 * keyboard. The constructor inflates the key layout into this view, routes every key to the one
 * onClick and maps each digit key's id to its digit. onClick then commits a digit, deletes, or
 * reports enter to the BooleanCallback. Keys have no effect until both setInputConnection and
 * setSubmitListener have been called.
 */
package com.fennotro.views;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputConnection;
import android.widget.LinearLayout;

import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatImageButton;

import com.fennotro.edigital_pe.R;

import app.network.BooleanCallback;

public class InAppKeyboard extends LinearLayout implements View.OnClickListener {

    public BooleanCallback submitListener;
    public InputConnection inputConnection;
    // Digit committed by each number button
    public SparseArray<String> buttonValues = new SparseArray<>();

    public InAppKeyboard(Context c, AttributeSet attrs) {
        super(c, attrs, 0);
        // attachToRoot is true, so the inflated keys become children of this LinearLayout and the
        // findViewById calls below can find them.
        LayoutInflater.from(c).inflate(R.layout.keyboard_layout, this, true);
        ((AppCompatButton) findViewById(R.id.button_1)).setOnClickListener(this);
        ((AppCompatButton) findViewById(R.id.button_2)).setOnClickListener(this);
        ((AppCompatButton) findViewById(R.id.button_3)).setOnClickListener(this);
        ((AppCompatButton) findViewById(R.id.button_4)).setOnClickListener(this);
        ((AppCompatButton) findViewById(R.id.button_5)).setOnClickListener(this);
        ((AppCompatButton) findViewById(R.id.button_6)).setOnClickListener(this);
        ((AppCompatButton) findViewById(R.id.button_7)).setOnClickListener(this);
        ((AppCompatButton) findViewById(R.id.button_8)).setOnClickListener(this);
        ((AppCompatButton) findViewById(R.id.button_9)).setOnClickListener(this);
        ((AppCompatButton) findViewById(R.id.button_0)).setOnClickListener(this);
        ((AppCompatImageButton) findViewById(R.id.button_delete)).setOnClickListener(this);
        ((AppCompatImageButton) findViewById(R.id.button_enter)).setOnClickListener(this);
        buttonValues.put(R.id.button_1, "1");
        buttonValues.put(R.id.button_2, "2");
        buttonValues.put(R.id.button_3, "3");
        buttonValues.put(R.id.button_4, "4");
        buttonValues.put(R.id.button_5, "5");
        buttonValues.put(R.id.button_6, "6");
        buttonValues.put(R.id.button_7, "7");
        buttonValues.put(R.id.button_8, "8");
        buttonValues.put(R.id.button_9, "9");
        buttonValues.put(R.id.button_0, "0");

    }

    @Override
    public void onClick(View v) {
        // A key pressed while either field is still null is ignored, and that includes enter.
        if (inputConnection != null && submitListener != null) {
            if (v.getId() == R.id.button_delete) {
                // getSelectedText may return null or an empty string; isEmpty treats both as "no
                // selection", and the key then removes the one character before the cursor.
                if (TextUtils.isEmpty(inputConnection.getSelectedText(0))) {
                    inputConnection.deleteSurroundingText(1, 0);
                } else {
                    // Committing an empty string replaces the selected text, so one press of
                    // delete clears the whole selected range.
                    inputConnection.commitText("", 1);
                }
            } else if (v.getId() == R.id.button_enter) {
                submitListener.onResult(true);
            } else {
                // Looks up the digit for the pressed key, so button_7 gives "7". A
                // newCursorPosition of 1 leaves the cursor just after the inserted digit.
                String value = buttonValues.get(v.getId());
                inputConnection.commitText(value, 1);
            }
        }
    }

    /**
     * Replaces the target connection, so the keys write into whichever connection was set last.
     */
    public void setInputConnection(InputConnection inputConnection) {
        this.inputConnection = inputConnection;
    }

    public void setSubmitListener(BooleanCallback listener) {
        submitListener = listener;
    }

}
