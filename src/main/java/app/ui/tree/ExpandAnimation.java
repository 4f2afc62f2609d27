/*
 * Grows a view's layout height linearly from zero towards a target height, and leaves it at
 * WRAP_CONTENT when the animation ends.
 */
package app.ui.tree;

import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Transformation;

public final class ExpandAnimation extends Animation {
    public final View view;
    public final int targetHeight;

    public ExpandAnimation(View view, int targetHeight) {
        this.view = view;
        this.targetHeight = targetHeight;
    }

    @Override
    public void applyTransformation(float interpolatedTime, Transformation t) {
        // Example: targetHeight 300 at interpolatedTime 0.5 gives 150.
        int newHeight = (int) (targetHeight * interpolatedTime);
        // At the end WRAP_CONTENT replaces the fixed value, so the view can resize with later
        // content changes.
        if (interpolatedTime == 1) newHeight = ViewGroup.LayoutParams.WRAP_CONTENT;
        view.getLayoutParams().height = newHeight;
        view.requestLayout();
    }

    @Override
    public boolean willChangeBounds() {
        return true;
    }
}
