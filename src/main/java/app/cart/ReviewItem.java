/*
 * A plain holder of four Strings, stored exactly as the constructor receives them.
 */
package app.cart;

/**
 * One customer review of a product, as GET_REVIEWS lists it: the reviewer's name, the rating
 * (a number as text), the review text and its date.
 */
public class ReviewItem {
    public String customerName;
    /**
     * The rating stays text, so when compared as strings "10" sorts before "9"; parse it before
     * ordering.
     */
    public String rating;
    public String review;
    public String reviewDate;

    public ReviewItem(String customerName, String rating, String review, String reviewDate) {
        this.customerName = customerName;
        this.rating = rating;
        this.review = review;
        this.reviewDate = reviewDate;
    }
}
