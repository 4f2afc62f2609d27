/*
 * Stand-in for PrintView (com.github.johnkil.print), an icon-font view that no build library here
 * holds. The real view draws the icon glyph given by setIconText; this stand-in shows that text as
 * an ordinary TextView.
 */
package com.github.johnkil.print;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

public class PrintView extends TextView {

    public PrintView(Context context) {
        super(context);
    }

    public PrintView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Sets the icon, given as its glyph text. */
    public void setIconText(CharSequence iconText) {
        // The glyph text is shown in the default font, while PrintView draws it with its icon
        // font.
        setText(iconText);
    }
}
