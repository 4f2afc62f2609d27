/*
 * Callback that receives a loaded list of ReviewItem objects.
 */
package app.cart;

import java.util.ArrayList;

public interface ReviewsListener {
    void onReviewsLoaded(ArrayList<ReviewItem> list);
}
