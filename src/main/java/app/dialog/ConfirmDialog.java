/*
 * Wraps the library builder so a screen gets a finished dialog from one constructor call and then
 * only calls show and dismiss. The built dialog also stays in a public field for callers that need
 * the library object itself.
 */
package app.dialog;

import android.app.Activity;

import dev.shreyaspatil.MaterialDialog.MaterialDialog;
import dev.shreyaspatil.MaterialDialog.model.DialogButton;

/**
 * The library's MaterialDialog, built from the eight arguments the screens pass: title, message,
 * cancelable, the two buttons, and an animation (a raw resource id, -111 for none, or an asset
 * file name). A null button is left out of the dialog.
 */
public class ConfirmDialog {

    public final MaterialDialog dialog;

    public ConfirmDialog(Activity activity, String title, String message, boolean cancelable,
                         DialogButton positiveButton, DialogButton negativeButton, int animationResId, String animationFile) {
        MaterialDialog.Builder builder = new MaterialDialog.Builder(activity);
        builder.setTitle(title).setMessage(message).setCancelable(cancelable);
        if (positiveButton != null) {
            builder.setPositiveButton(positiveButton.getTitle(), positiveButton.getIcon(), positiveButton.getOnClickListener());
        }
        if (negativeButton != null) {
            builder.setNegativeButton(negativeButton.getTitle(), negativeButton.getIcon(), negativeButton.getOnClickListener());
        }
        // The resource id is checked first, so a file name passed together with a real id is
        // ignored. With the id equal to NO_ANIMATION and a null file, no animation is set.
        if (animationResId != MaterialDialog.NO_ANIMATION) {
            builder.setAnimation(animationResId);
        } else if (animationFile != null) {
            builder.setAnimation(animationFile);
        }
        // Built once in the constructor; show and dismiss only forward to this instance.
        dialog = builder.build();
    }

    public void show() {
        dialog.show();
    }

    public void dismiss() {
        dialog.dismiss();
    }
}
