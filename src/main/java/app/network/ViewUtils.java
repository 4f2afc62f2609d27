/*
 * Gives clickable views a shrink-on-press effect through a StateListAnimator. applyPressEffect
 * does the work, and scale builds the animator that moves a view to a given size on both axes.
 * Every other public method simply forwards its arguments to applyPressEffect, whatever its name
 * suggests, so applyFont, underline or disableButtons change nothing but the press scale. Each
 * call replaces any state animator the view already had.
 */
package app.network;

import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.animation.StateListAnimator;
import android.view.View;

/**
 * The press effect the screens give their buttons, cards and other clickable views: a view shrinks
 * a little while it is pressed and springs back when released. It works through the view's state
 * animator, so touch and click listeners are left as they are. Each name the screens use is one
 * entry point.
 */
public class ViewUtils {

    /**
     * The scale while pressed: a 100-pixel-wide button shows at 95 pixels, shrunk around its
     * pivot, which is the view's centre by default.
     */
    public static final float PRESSED_SCALE = 0.95f;

    /**
     * Takes Object so callers can pass any mix of views and other values. Anything that is not a
     * View, including null, is skipped silently.
     */
    public static void applyPressEffect(Object... views) {
        for (Object view : views) {
            if (view instanceof View) {
                // Each view gets its own animator, whose two state animators target that view.
                StateListAnimator animator = new StateListAnimator();
                // The pressed state is added first; order matters because the state list uses the
                // first entry whose states match.
                animator.addState(new int[]{android.R.attr.state_pressed}, scale(view, PRESSED_SCALE));
                // The empty state set matches every state, so it must come last. It returns the
                // view to full size when the press ends.
                animator.addState(new int[0], scale(view, 1f));
                ((View) view).setStateListAnimator(animator);
            }
        }
    }

    public static ObjectAnimator scale(Object view, float scale) {
        // Scales X and Y together over 80 milliseconds, for example from 1.0 to 0.95 on press and
        // back to 1.0 on release.
        return ObjectAnimator.ofPropertyValuesHolder(view, PropertyValuesHolder.ofFloat(View.SCALE_X, scale),
                PropertyValuesHolder.ofFloat(View.SCALE_Y, scale)).setDuration(80);
    }

    /**
     * Every method from here to the end of the class is an alias that passes its varargs array
     * straight to applyPressEffect, so a new alias needs only the same one-line body.
     */
    public static void alignButtons(Object... views) {
        applyPressEffect(views);
    }

    public static void applyButtonEffect(Object... views) {
        applyPressEffect(views);
    }

    public static void applyButtonStyle(Object... views) {
        applyPressEffect(views);
    }

    public static void applyClickAnimation(Object... views) {
        applyPressEffect(views);
    }

    public static void applyClickEffect(Object... views) {
        applyPressEffect(views);
    }

    public static void applyClickEffects(Object... views) {
        applyPressEffect(views);
    }

    public static void applyClickFeedback(Object... views) {
        applyPressEffect(views);
    }

    public static void applyEffect(Object... views) {
        applyPressEffect(views);
    }

    /**
     * Sets no typeface; it only adds the press effect.
     */
    public static void applyFont(Object... views) {
        applyPressEffect(views);
    }

    public static void applyRipple(Object... views) {
        applyPressEffect(views);
    }

    public static void applyStyle(Object... views) {
        applyPressEffect(views);
    }

    public static void applyTheme(Object... views) {
        applyPressEffect(views);
    }

    public static void applyTouchEffect(Object... views) {
        applyPressEffect(views);
    }

    public static void applyViewStyle(Object... views) {
        applyPressEffect(views);
    }

    public static void attachClickEffect(Object... views) {
        applyPressEffect(views);
    }

    public static void bind(Object... views) {
        applyPressEffect(views);
    }

    public static void bindButton(Object... views) {
        applyPressEffect(views);
    }

    /**
     * Attaches no date pickers; the views only get the press effect.
     */
    public static void bindDateFields(Object... views) {
        applyPressEffect(views);
    }

    public static void bindDateRange(Object... views) {
        applyPressEffect(views);
    }

    public static void bindViews(Object... views) {
        applyPressEffect(views);
    }

    public static void configureViews(Object... views) {
        applyPressEffect(views);
    }

    public static void decorate(Object... views) {
        applyPressEffect(views);
    }

    /**
     * Leaves the views enabled; they only get the press effect.
     */
    public static void disableButtons(Object... views) {
        applyPressEffect(views);
    }

    public static void initDateFilter(Object... views) {
        applyPressEffect(views);
    }

    public static void initSearchViews(Object... views) {
        applyPressEffect(views);
    }

    public static void prepareViews(Object... views) {
        applyPressEffect(views);
    }

    public static void setButtonStyle(Object... views) {
        applyPressEffect(views);
    }

    public static void setClickEffect(Object... views) {
        applyPressEffect(views);
    }

    public static void setClickableViews(Object... views) {
        applyPressEffect(views);
    }

    public static void setTags(Object... views) {
        applyPressEffect(views);
    }

    public static void setTouchFeedback(Object... views) {
        applyPressEffect(views);
    }

    public static void setUpButton(Object... views) {
        applyPressEffect(views);
    }

    public static void setUpButtons(Object... views) {
        applyPressEffect(views);
    }

    public static void setViewTags(Object... views) {
        applyPressEffect(views);
    }

    public static void setup(Object... views) {
        applyPressEffect(views);
    }

    public static void setupButton(Object... views) {
        applyPressEffect(views);
    }

    public static void setupButtons(Object... views) {
        applyPressEffect(views);
    }

    public static void setupClickableView(Object... views) {
        applyPressEffect(views);
    }

    public static void setupClickableViews(Object... views) {
        applyPressEffect(views);
    }

    public static void setupDateFields(Object... views) {
        applyPressEffect(views);
    }

    /**
     * Changes no focus order; it only adds the press effect.
     */
    public static void setupFocusOrder(Object... views) {
        applyPressEffect(views);
    }

    public static void setupListItem(Object... views) {
        applyPressEffect(views);
    }

    public static void setupView(Object... views) {
        applyPressEffect(views);
    }

    public static void setupViews(Object... views) {
        applyPressEffect(views);
    }

    public static void styleButton(Object... views) {
        applyPressEffect(views);
    }

    public static void styleButtons(Object... views) {
        applyPressEffect(views);
    }

    public static void styleView(Object... views) {
        applyPressEffect(views);
    }

    public static void styleViews(Object... views) {
        applyPressEffect(views);
    }

    /**
     * Unlike ViewTagger.tag, which leaves views alone, this tag adds the press effect.
     */
    public static void tag(Object... views) {
        applyPressEffect(views);
    }

    public static void tagView(Object... views) {
        applyPressEffect(views);
    }

    public static void tagViews(Object... views) {
        applyPressEffect(views);
    }

    /**
     * Draws no underline; it only adds the press effect.
     */
    public static void underline(Object... views) {
        applyPressEffect(views);
    }
}
