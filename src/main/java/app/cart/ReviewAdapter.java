/*
 * Shows ReviewItem entries. onCreateViewHolder inflates the layout given to the constructor into a
 * ReviewViewHolder. bindViewHolder fills in the customer name and review text, sets the rating bar
 * from the rating string, and reformats the review timestamp to day, short month and year. A value
 * that fails to parse becomes zero stars or a blank date.
 */
package app.cart;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RatingBar;
import android.widget.TextView;

import com.fennotro.edigital_pe.R;

import java.math.BigDecimal;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import app.recycler.ItemAdapter;
import app.recycler.ItemViewHolder;

public class ReviewAdapter extends ItemAdapter {

    @Override
    public boolean isForItem(Object item) {
        return item instanceof ReviewItem;
    }

    @Override
    public ItemViewHolder onCreateViewHolder(ViewGroup parent) {
        return new ReviewViewHolder(inflate(parent, layoutId));
    }

    @Override
    public void bindViewHolder(ItemViewHolder holder, Object o) {
        ReviewViewHolder castHolder = (ReviewViewHolder) holder;
        ReviewItem item = (ReviewItem) o;

        castHolder.customerNameText.setText(item.customerName);
        castHolder.reviewText.setText(item.review);

        BigDecimal rating;
        try {
            // Parse failures, including a null rating, become zero; unlike ProductAdapter, the bar
            // stays visible and shows no stars.
            rating = new BigDecimal(item.rating);
        } catch (Exception e) {
            rating = BigDecimal.ZERO;
        }
        castHolder.ratingBar.setRating(rating.floatValue());

        String format = "";
        try {
            // A "yyyy-MM-dd HH:mm:ss" timestamp drops its time and becomes "dd MMM yyyy", with the
            // month abbreviation in the default locale; a ParseException leaves the field blank.
            Date dt = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(item.reviewDate);
            SimpleDateFormat sdf = new SimpleDateFormat("dd MMM yyyy");
            format = sdf.format(dt);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        castHolder.reviewDateText.setText(format);
    }

    public int layoutId;

    public ReviewAdapter(Context context, Activity activity, int layoutId) {
        // Only the layout id is kept, and onCreateViewHolder inflates it for every row.
        this.layoutId = layoutId;
    }

    public class ReviewViewHolder extends ItemViewHolder<ReviewItem> {
        public RatingBar ratingBar;
        public TextView customerNameText;
        public TextView reviewText;
        public TextView reviewDateText;

        public ReviewViewHolder(View view) {
            super(view);

            ratingBar = view.findViewById(R.id.ratingBar);
            customerNameText = view.findViewById(R.id.tvCustomerName);
            reviewText = view.findViewById(R.id.tvReview);
            reviewDateText = view.findViewById(R.id.tvReviewDate);
        }
    }
}
