/*
 * Copies the trimmed text of the given TextView through HomeActivity.copyText whenever the view
 * this listener is set on is clicked.
 */
package com.fennotro;

import android.view.View;
import android.widget.TextView;

public class CopyTextClickListener implements View.OnClickListener {
    public final HomeActivity activity;
    public final TextView textView;

    public CopyTextClickListener(HomeActivity activity, TextView textView) {
        this.activity = activity;
        this.textView = textView;
    }

    @Override
    public void onClick(View v) {
        // The text is read at click time, so edits made after construction are what gets copied.
        activity.copyText(FormInputHelper.getTrimmedText(textView));
    }
}
