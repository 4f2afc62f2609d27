/*
 * Connects EndlessScrollListener to the UTI coupon screen: each near-end scroll calls
 * loadCouponsPage, but only while couponItems holds fewer coupons than totalCount.
 */
package app.paging;

import androidx.recyclerview.widget.RecyclerView;

import com.fennotro.other_services.uti_services.UTIServices;

/**
 * Pages the UTI coupon list: asks UTIServices for the next page while fewer coupons are held than
 * the server's total.
 */
public class LoadingAdapter extends EndlessScrollListener {

    public final UTIServices services;

    public LoadingAdapter(UTIServices services, RecyclerView recyclerView, int loadingLayout) {
        super(recyclerView, loadingLayout);
        this.services = services;
    }

    /**
     * The page number is not used; the offset of the next request is the number of coupons held.
     */
    @Override
    public void onLoadMore(int page) {
        // With 20 coupons held and a total of 20, nothing is sent; with 10 held of 25, the next
        // page is requested.
        if (services.couponItems.size() < services.totalCount) {
            services.loadCouponsPage();
        }
    }
}
