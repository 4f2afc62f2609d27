/*
 * Shrinks a view's layout height linearly from a given height to zero, then hides the view with
 * GONE on the last frame.
 */
package app.ui.tree;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Transformation;

public final class CollapseAnimation extends Animation {
    public final View view;
    public final int targetHeight;

    public CollapseAnimation(View view, int targetHeight) {
        this.view = view;
        this.targetHeight = targetHeight;
    }

    @Override
    public void applyTransformation(float interpolatedTime, Transformation t) {
        // On the final frame the height is not changed again; the view is only hidden.
        if (interpolatedTime == 1) {
            view.setVisibility(View.GONE);
        } else {
            // Example: targetHeight 200 at interpolatedTime 0.25 sets 200 - 50 = 150.
            // requestLayout makes the new height apply on the next layout pass.
            view.getLayoutParams().height = targetHeight - (int) (targetHeight * interpolatedTime);
            view.requestLayout();
        }
    }

    @Override
    public boolean willChangeBounds() {
        return true;
    }
}
