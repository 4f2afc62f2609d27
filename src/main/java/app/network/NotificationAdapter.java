/*
 * Builds each row of a notification list from the item at that position. The date and title are
 * shown as plain text and the body is rendered as HTML. An image, if the item has a URL, is loaded
 * asynchronously and set when ready. Every row is drawn with one random opaque color applied to
 * its border, background, icon tint and both dividers.
 */
package app.network;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import io.github.florent37.shapeofview.shapes.RoundRectView;
import com.fennotro.edigital_pe.R;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import java.util.ArrayList;
import java.util.Random;

public class NotificationAdapter extends ArrayAdapter<NotificationItem> {

    public Context context;
    public int layoutResId;
    /**
     * The same list passed to the superclass; getView reads items from it by position.
     */
    public ArrayList<NotificationItem> items;

    public NotificationAdapter(Context context, int layoutResourceId, ArrayList<NotificationItem> items) {
        super(context, layoutResourceId, items);
        this.context = context;
        this.layoutResId = layoutResourceId;
        this.items = items;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        LayoutInflater inflater = LayoutInflater.from(context);
        // A new view is inflated on every call and convertView is never reused, so each returned
        // row is a fresh view.
        View view = inflater.inflate(layoutResId, null);

        RoundRectView notif_layout = view.findViewById(R.id.notif_layout);
        View background = view.findViewById(R.id.background);
        ImageView imageView = view.findViewById(R.id.imageView);
        View vertical_divider = view.findViewById(R.id.vertical_divider);
        final TextView tvNotificationDate = view.findViewById(R.id.tvNotificationDate);
        TextView tvNotificationTitle = view.findViewById(R.id.tvNotificationTitle);
        TextView tvNotificationBody = view.findViewById(R.id.tvNotificationBody);
        LinearLayout image_layout = view.findViewById(R.id.image_layout);
        View horizontal_divider = view.findViewById(R.id.horizontal_divider);
        final ImageView ivNotificationImage = view.findViewById(R.id.ivNotificationImage);

        NotificationItem item = items.get(position);
        tvNotificationDate.setText(item.date);
        tvNotificationTitle.setText(item.title);
        // The body goes through AppUtils.fromHtmlCompat, so markup in the text is rendered rather
        // than shown literally.
        tvNotificationBody.setText(AppUtils.fromHtmlCompat(item.body));

        final String imageUrl = item.image;
        // An empty URL hides the whole image area. Otherwise the area stays visible and fills in
        // when the download finishes.
        if (!imageUrl.equals("")) {
            // Only a successful load changes the view. The prepare and failure callbacks leave the
            // image view as it was.
            final Target target = new Target() {
                @Override
                public void onPrepareLoad(Drawable drawable) {
                }

                @Override
                public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
                    ivNotificationImage.setImageBitmap(bitmap);
                }

                @Override
                public void onBitmapFailed(Exception e, Drawable drawable) {
                }
            };

            // The Picasso load is posted to the main looper, because Picasso's into call must run
            // on the main thread.
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    Picasso.get().load(imageUrl).into(target);
                }
            });
        } else {
            image_layout.setVisibility(View.GONE);
        }

        // A new Random is made on each call, so a row's color changes every time it is rebuilt.
        // Alpha 255 keeps the color opaque, and each channel ranges from 0 to 255.
        Random rnd = new Random();
        int color = Color.argb(255, rnd.nextInt(256), rnd.nextInt(256), rnd.nextInt(256));
        notif_layout.setBorderColor(color);
        background.setBackgroundColor(color);
        imageView.setColorFilter(color);
        vertical_divider.setBackgroundColor(color);
        horizontal_divider.setBackgroundColor(color);

        return view;
    }
}
