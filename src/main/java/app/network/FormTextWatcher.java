/*
 * Removes a field's error mark once the user types something into it; the other two TextWatcher
 * callbacks do nothing.
 */
package app.network;

import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.widget.EditText;

/**
 * Clears the error shown on a form field as soon as the user types into it, so a validation
 * message does not linger over corrected input.
 */
public class FormTextWatcher implements TextWatcher {
    public final EditText field;

    public FormTextWatcher(EditText field) {
        this.field = field;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        // Clearing only when text is present keeps an error that is set while the field is empty,
        // for example after the user deletes all the input.
        if (field.getError() != null && !TextUtils.isEmpty(s)) {
            field.setError(null);
        }
    }
}
