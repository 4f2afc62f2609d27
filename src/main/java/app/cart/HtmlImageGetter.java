/*
 * Lets Html text load remote images asynchronously through Picasso. getDrawable returns an empty
 * drawable at once and starts a load into it. When the bitmap arrives, the drawable takes the
 * bitmap's size and the TextView's text is set again so the image is laid out.
 */
package app.cart;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.Html;
import android.widget.TextView;

import com.fennotro.edigital_pe.R;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

public class HtmlImageGetter implements Html.ImageGetter {
    public Context context;
    public TextView textView = null;

    @Override
    public Drawable getDrawable(String url) {
        // Until the load finishes, the drawable has empty bounds and draws nothing; the
        // placeholder is handed to onPrepareLoad, which ignores it.
        PicassoDrawable drawable = new PicassoDrawable();
        Picasso.get().load(url).placeholder(R.drawable.image_placeholder).into(drawable);
        return drawable;
    }

    public HtmlImageGetter(Context context, TextView textView) {
        this.context = context;
        this.textView = textView;
    }

    public class PicassoDrawable extends BitmapDrawable implements Target {
        public Drawable loadedDrawable;

        @Override
        public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
            final BitmapDrawable d = new BitmapDrawable(context.getResources(), bitmap);
            loadedDrawable = d;
            final int width = d.getIntrinsicWidth();
            final int height = d.getIntrinsicHeight();
            d.setBounds(0, 0, width, height);
            // Both bounds are set: the outer drawable's size drives layout, and the inner one's
            // drives drawing.
            setBounds(0, 0, width, height);
            // setting the same text again makes the TextView lay out the loaded image
            if(textView != null) {
                textView.setText(textView.getText());
            }
        }
        /**
         * On failure the drawable stays empty and zero-sized.
         */
        @Override
        public void onBitmapFailed(Exception e, Drawable errorDrawable) { }

        @Override
        public void onPrepareLoad(Drawable placeHolderDrawable) { }


        @Override
        public void draw(Canvas canvas) {
            if(loadedDrawable != null) {
                loadedDrawable.draw(canvas);
            }
        }
    }
}
