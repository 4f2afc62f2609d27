/*
 * Stand-in for the ScratchView widget library, which no registry here serves: a card cover that
 * hides what lies under it until it is scratched. The cover is a solid silver layer; the first
 * stroke across it clears the whole cover.
 */
package com.anupkumarpanwar.scratchview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

public class ScratchView extends View {

    /** Told about the card; the app's listener overrides nothing. */
    public interface IRevealListener {
    }

    private IRevealListener revealListener;
    private boolean revealed;

    public ScratchView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setRevealListener(IRevealListener listener) {
        revealListener = listener;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (!revealed) {
            canvas.drawColor(Color.rgb(192, 192, 192));
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_MOVE && !revealed) {
            // Any single move stroke uncovers the whole card at once and the listener is never
            // told, unlike the library, which clears only along the finger's path and reports
            // progress.
            revealed = true;
            invalidate();
        }
        return true;
    }
}
