/*
 * Stand-in for SpaceNavigationView (com.github.armcha:SpaceNavigationView), a bottom bar with a
 * centre button, which no registry here serves. HomeActivity only finds it in its layout and
 * saves its state, so the stand-in is a plain layout that keeps that state: the selected item,
 * the centre button icon, the background colour, whether badges show full text, the visibility
 * (translation) and the badge and changed-icon maps.
 */
package com.luseen.spacenavigation;

import android.content.Context;
import android.os.Bundle;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import java.util.HashMap;

/**
 * A plain RelativeLayout that draws no items, centre button or badges and takes no click listener,
 * unlike the library's bar. Nothing here reads the saved values back.
 */
public class SpaceNavigationView extends RelativeLayout {

    public int currentSelectedItem = -1;
    public int centreButtonIcon;
    public int spaceBackgroundColor;
    public boolean badgeFullText = true;
    public HashMap<Integer, Object> badgeItems = new HashMap<>();
    public HashMap<Integer, Object> changedIconsAndTexts = new HashMap<>();

    public SpaceNavigationView(Context context) {
        super(context);
    }

    public SpaceNavigationView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SpaceNavigationView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /** Writes the bar's state into the activity's saved state; the two maps only when not empty. */
    public void onSaveInstanceState(Bundle outState) {
        outState.putInt("currentItem", currentSelectedItem);
        outState.putInt("centreButtonIconKey", centreButtonIcon);
        outState.putInt("backgroundColorKey", spaceBackgroundColor);
        outState.putBoolean("badgeFullTextKey", badgeFullText);
        outState.putFloat("visibilty", getTranslationY());
        if (badgeItems.size() > 0) {
            outState.putSerializable("badgeItem", badgeItems);
        }
        if (changedIconsAndTexts.size() > 0) {
            outState.putSerializable("changedIconAndText", changedIconsAndTexts);
        }
    }
}
