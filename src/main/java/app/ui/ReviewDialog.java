/*
 * Shows a rating-and-review bottom sheet for one product and submits it. showReviewDialog inflates
 * review_layout, optionally prefills an earlier rating and text, shows the sheet and wires the
 * save control. Saving validates the input, encrypts the product id, rating id, rating and review,
 * and posts them to SAVE_REVIEW_URL with this object as the listener, so the reply comes back to
 * onResponse.
 */
package app.ui;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.RatingBar;

import io.github.florent37.shapeofview.shapes.RoundRectView;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.fennotro.FormInputHelper;
import com.fennotro.edigital_pe.R;

import java.math.BigDecimal;
import java.util.HashMap;

import app.network.ApiRequest;
import app.network.ApiResponseListener;
import app.network.ApiUrls;
import app.network.AppUtils;
import app.network.MessageType;
import app.network.RequestTypes;
import app.util.ValidationUtils;

public class ReviewDialog implements ApiResponseListener {

    public Context context;
    public Activity activity;

    public BottomSheetDialog bottomSheet;
    public RatingBar ratingBar;
    public EditText reviewInput;
    public RoundRectView saveView;

    /**
     * When true, ratingValue and reviewText are put into the views; it must be non-null because
     * showReviewDialog unboxes it.
     */
    public Boolean prefill;
    public String ratingValue, reviewText;
    public String productId, ratingId;

    public ReviewDialog(Context context, Activity activity, Boolean prefill, String ratingValue, String reviewText, String productId, String ratingId) {
        this.context = context;
        this.activity = activity;
        this.prefill = prefill;
        this.ratingValue = ratingValue;
        this.reviewText = reviewText;
        this.productId = productId;
        this.ratingId = ratingId;
    }

    /**
     * Must be called before any reply arrives, since onResponse dismisses the bottomSheet assigned
     * here.
     */
    public void showReviewDialog() {
        View layout = LayoutInflater.from(context).inflate(R.layout.review_layout, null);
        ratingBar = layout.findViewById(R.id.ratingBar);
        reviewInput = layout.findViewById(R.id.txtReview);
        saveView = layout.findViewById(R.id.saveView);

        if (prefill) {
            BigDecimal rate;
            // A null or non-numeric ratingValue falls back to 0; for example "3.5" gives a rating
            // of 3.5f and "abc" gives 0.
            try {
                rate = new BigDecimal(ratingValue);
            } catch (Exception e) {
                rate = BigDecimal.ZERO;
            }
            ratingBar.setRating(rate.floatValue());

            reviewInput.setText(reviewText);
        }

        bottomSheet = new BottomSheetDialog(context);
        bottomSheet.setContentView(layout);
        bottomSheet.show();

        // Set after show; the listener reads the views on each tap, so edits made before saving
        // are what get sent.
        saveView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Boolean flag = true;
                // The rating is checked first and the review only when a rating is set, so at most
                // one error message shows per tap.
                if (ratingBar.getRating() == 0) {
                    FormInputHelper.showResourceMessage(context, R.string.please_give_rating, context, MessageType.ERROR);
                    flag = false;
                    ratingBar.requestFocus();
                } else if (ValidationUtils.textEquals(reviewInput, "")) {
                    FormInputHelper.showResourceMessage(context, R.string.please_write_a_review, context, MessageType.ERROR);
                    flag = false;
                    reviewInput.requestFocus();
                }

                if (flag) {
                    HashMap<String, String> params = new HashMap<>();
                    params.put("product_id", AppUtils.encryptAes(productId));
                    params.put("rating_id", AppUtils.encryptAes(ratingId));
                    // The float is sent in String.valueOf form, so a rating of four goes as "4.0".
                    params.put("rating", AppUtils.encryptAes(String.valueOf(ratingBar.getRating())));
                    params.put("review", AppUtils.encryptAes(reviewInput.getText().toString().trim()));
                    new ApiRequest(context, activity, ApiUrls.SAVE_REVIEW_URL, params, ReviewDialog.this, true).execute();
                }
            }
        });
    }

    @Override
    public void onResponse(String response, boolean error) {
        if (!error) {
            // Only a reply equal to RequestTypes.CANCEL_ORDER's string counts as success and
            // closes the sheet. Any other non-error reply shows failed_to_submit and leaves the
            // sheet open, and error replies do nothing here.
            if (response.equals(RequestTypes.CANCEL_ORDER.toString())) {
                FormInputHelper.showResourceMessage(context, R.string.submitted, context, MessageType.SUCCESS);
                bottomSheet.dismiss();
            } else {
                FormInputHelper.showResourceMessage(context, R.string.failed_to_submit, context, MessageType.ERROR);
            }
        }
    }
}
