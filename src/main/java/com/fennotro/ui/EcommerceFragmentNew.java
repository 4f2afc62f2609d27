/*
 * Builds a storefront home screen. onCreateView binds the section views and, for each section,
 * shows a shimmer placeholder, hides the content and starts a network request with this fragment
 * as the callback. The callbacks shown here then fill the views: onResponse fills the slider
 * carousel and onCategoriesLoaded fills the category grid, each swapping the shimmer for the
 * content. The context field is set in onAttach and cleared in onDetach, and these callbacks fill
 * views only while it is non-null, so responses that arrive after detach change nothing. The
 * options menu draws cartCount as a badge bitmap and opens search, the cart, or the drawer of
 * whichever activity hosts the fragment.
 */
package com.fennotro.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;

import cn.iwgang.countdownview.CountdownView;

import com.facebook.shimmer.ShimmerFrameLayout;
import io.github.florent37.shapeofview.shapes.RoundRectView;
import com.google.android.gms.internal.firebase_auth_api.g8_2;
import com.google.android.gms.internal.firebase_auth_api.u9_2;
import com.google.android.material.navigation.NavigationView;
import com.jama.carouselview.CarouselView;
import com.fennotro.HomeActivity;
import com.fennotro.ecommerce.CartActivity;
import com.fennotro.ecommerce.EcommerceActivity;
import com.fennotro.ecommerce.SearchActivity;
import com.fennotro.ecommerce.data.Category;
import com.fennotro.edigital_pe.R;

import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.api.response.ResponseHandler;
import app.cart.CategoriesListener;
import store.CartUpdateListener;
import app.cart.EcommerceListener;
import store.ItemSelectListener;
import app.cart.Marker;
import app.cart.ProductListener;
import store.ProductType;
import store.SliderListener;
import app.ui.handlers.AllCategoriesClickListener;
import app.ui.handlers.CategoryOpenListener;
import app.ui.handlers.EcommerceGridSizeYListener;

import app.tasks.ServiceTypeTask;

import app.network.ApiRequest;
import app.network.ApiTask;
import app.network.ApiUrls;
import app.network.AppUtils;
import app.network.ResponseListener2;

@SuppressLint("CheckResult")
@SuppressWarnings("ALL")
public class EcommerceFragmentNew extends Fragment implements ResponseListener2, ItemSelectListener,
        CategoriesListener, CartUpdateListener, Marker, EcommerceListener, ProductListener, SliderListener
{

    /**
     * Null before onAttach and after onDetach; onResponse, onCategoriesLoaded and BitmapLoadTask
     * test it so that a request finishing after the fragment is gone does not touch its views.
     */
    public Context context;
    /**
     * Drawn on the cart badge only when onCreateOptionsMenu runs; a value of 0 hides the counter
     * panel instead of showing a zero.
     */
    public int cartCount = 0;

    public CarouselView carouselView;
    public CountdownView countdownView;

    /**
     * Each section has an outer layout, a grid or container for its items and, where present, a
     * view-all button; the outer layout lets a whole section be hidden, as categoriesLayout is
     * when no categories arrive.
     */
    public LinearLayout categoriesLayout;
    public RoundRectView categoryViewAllButton;
    public GridLayout categoriesGrid;
    public LinearLayout flashSaleLayout;
    public LinearLayout flashSaleContainer;

    public LinearLayout topProductsLayout;
    public RoundRectView topProductsViewAllButton;
    public GridLayout topProductsGrid;

    public LinearLayout bestSellersLayout;
    public LinearLayout bestSellersContainer;
    public RoundRectView bestSellersViewAllButton;

    public LinearLayout featuredProductsLayout;
    public RoundRectView featuredProductsViewAllButton;
    public GridLayout featuredProductsGrid;

    /**
     * Loading placeholders, one per section; onCreateView shows each one alongside hiding the
     * matching content view, and the response handler reverses both.
     */
    public ShimmerFrameLayout sliderShimmer;
    public ShimmerFrameLayout categoriesShimmer;
    public ShimmerFrameLayout flashSaleShimmer;
    public ShimmerFrameLayout topProductsShimmer;
    public ShimmerFrameLayout bestSellersShimmer;
    public ShimmerFrameLayout featuredProductsShimmer;

    /**
     * Runs on every resume, not just the first, so this task is sent again each time the user
     * returns to the screen.
     */
    @Override
    public void onResume() {
        super.onResume();
        new ServiceTypeTask(
                requireContext(),
                requireActivity(),
                this,
                false,
                6
        ).send();
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // Kept so callbacks can check whether the fragment is still attached before touching
        // views.
        this.context = context;
    }

    @SuppressLint("InflateParams")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_ecommerce_new, container, false);
        // Every later view access assumes these lookups succeed, so each ID must exist in
        // fragment_ecommerce_new.
        carouselView = view.findViewById(R.id.carouselView);

        categoriesLayout = view.findViewById(R.id.categoriesLayout);
        categoryViewAllButton = view.findViewById(R.id.categoryViewAll);
        categoriesGrid = view.findViewById(R.id.glCategories);

        flashSaleLayout = view.findViewById(R.id.flashSaleLayout);
        countdownView = view.findViewById(R.id.countdownView);
        flashSaleContainer = view.findViewById(R.id.llFlashSale);

        topProductsLayout = view.findViewById(R.id.topProductsLayout);
        topProductsViewAllButton = view.findViewById(R.id.topProductsViewAll);
        topProductsGrid = view.findViewById(R.id.glTopProducts);

        bestSellersLayout = view.findViewById(R.id.bestSellersLayout);
        bestSellersContainer = view.findViewById(R.id.llBestSellers);
        bestSellersViewAllButton = view.findViewById(R.id.bestSellersViewAll);

        featuredProductsLayout = view.findViewById(R.id.featuredProductsLayout);
        featuredProductsViewAllButton = view.findViewById(R.id.featuredProductsViewAll);
        featuredProductsGrid = view.findViewById(R.id.glFeaturedProducts);

        sliderShimmer = view.findViewById(R.id.shimmer_slider_layout);
        categoriesShimmer = view.findViewById(R.id.shimmer_categories_layout);
        flashSaleShimmer = view.findViewById(R.id.shimmer_flash_view);
        topProductsShimmer = view.findViewById(R.id.shimmer_top_products_view);
        bestSellersShimmer = view.findViewById(R.id.shimmer_best_sellers_view);
        featuredProductsShimmer = view.findViewById(R.id.shimmer_featured_products_view);

        // Without this flag onCreateOptionsMenu and onOptionsItemSelected are never called for
        // this fragment.
        setHasOptionsMenu(true);
        // Uses EcommerceActivity's static navigationView when hosted there and HomeActivity's
        // otherwise; the listener only moves the checked mark to the tapped item, clearing all
        // others first, and returns true so that item shows as selected.
        NavigationView navigationView = getActivity() instanceof EcommerceActivity ? EcommerceActivity.navigationView : HomeActivity.navigationView;
        navigationView.setNavigationItemSelectedListener(new NavigationView.OnNavigationItemSelectedListener() {
            @Override
            public boolean onNavigationItemSelected(@NonNull MenuItem item) {
                for (int i = 0; i < navigationView.getMenu().size(); i++) {
                    navigationView.getMenu().getItem(i).setChecked(false);
                }
                item.setChecked(true);
                return true;
            }
        });

        // The shimmer shows and the carousel stays hidden until onResponse, which reverses both
        // visibilities as its first step even when the response is an error.
        sliderShimmer.setVisibility(View.VISIBLE);
        carouselView.setVisibility(View.GONE);
        new ApiRequest(requireContext(),
                requireActivity(),
                ApiUrls.GET_SLIDERS,
                new HashMap<>(),
                this,
                false
        ).execute();

        new g8_2(requireContext(),
                requireActivity(),
                this,
                false,
                8).e();

        categoriesShimmer.setVisibility(View.VISIBLE);
        categoriesGrid.setVisibility(View.GONE);

        // Empty params; the categories grid stays hidden behind its shimmer until
        // onCategoriesLoaded swaps them.
        new ApiTask(requireContext(),
                requireActivity(),
                ApiUrls.GET_CATEGORIES,
                new HashMap<>(),
                this,
                false,
                4
        ).send();

        flashSaleShimmer.setVisibility(View.VISIBLE);
        flashSaleContainer.setVisibility(View.GONE);

        // The product requests differ only in the type value, which is a ProductType constant's
        // name encrypted by AppUtils.encryptAes, and in the final int argument.
        HashMap<String, String> params = new HashMap<>();
        params.put("type", AppUtils.encryptAes(ProductType.d.toString()));
        new ResponseHandler(requireContext(),
                requireActivity(),
                ApiUrls.GET_PRODUCTS,
                params,
                this,
                false,
                5).send();

        topProductsShimmer.setVisibility(View.VISIBLE);
        topProductsGrid.setVisibility(View.GONE);

        // A fresh map for each request, so putting the next type value cannot change the params an
        // earlier request was given.
        params = new HashMap<>();
        params.put("type", AppUtils.encryptAes(ProductType.a.toString()));
        new u9_2(requireContext(),
                requireActivity(),
                ApiUrls.GET_PRODUCTS,
                params,
                this,
                false,
                6).f();

        bestSellersShimmer.setVisibility(View.VISIBLE);
        bestSellersContainer.setVisibility(View.GONE);

        params = new HashMap<>();
        params.put("type", AppUtils.encryptAes(ProductType.c.toString()));
        new ApiTask(requireContext(),
                requireActivity(),
                ApiUrls.GET_PRODUCTS,
                params,
                this,
                false,
                3
        ).send();

        featuredProductsShimmer.setVisibility(View.VISIBLE);
        featuredProductsGrid.setVisibility(View.GONE);

        params = new HashMap<>();
        params.put("type", AppUtils.encryptAes(ProductType.b.toString()));
        new ApiTask(requireContext(),
                requireActivity(),
                ApiUrls.GET_PRODUCTS,
                params,
                this,
                false,
                5
        ).send();

        // The requests above run asynchronously; the view returns with every section still in its
        // placeholder state.
        return view;
    }

    /**
     * Unlocks the drawer only when the host is HomeActivity; any other host keeps its current lock
     * mode.
     */
    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (getActivity() instanceof HomeActivity) {
            HomeActivity homeActivity = (HomeActivity) getActivity();
            homeActivity.drawer.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
        }
    }

    @SuppressLint("InflateParams")
    @Override
    public void onCreateOptionsMenu(@NonNull Menu menu, @NonNull MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        // Clearing first stops items already in the menu from appearing alongside ecommerce_menu's
        // items.
        menu.clear();
        inflater.inflate(R.menu.ecommerce_menu, menu);
        MenuItem miCart = menu.findItem(R.id.miCart);

        // Render the cart badge layout into a bitmap and use it as the menu icon
        Context menuContext = requireContext();
        // For example, a count of 0 hides counterValuePanel, while 3 leaves it visible with the
        // text "3".
        int count = cartCount;
        View badgeView = LayoutInflater.from(menuContext).inflate(R.layout.badge_icon_layout, null);
        ((ImageView) badgeView.findViewById(R.id.icon_badge)).setImageResource(R.drawable.ic_outline_shopping_cart_24);
        if (count == 0) {
            badgeView.findViewById(R.id.counterValuePanel).setVisibility(View.GONE);
        } else {
            ((TextView) badgeView.findViewById(R.id.count)).setText("" + count);
        }
        // UNSPECIFIED lets the badge take its natural size; layout must follow measure, or the
        // view has zero size and the drawing cache has nothing to capture.
        badgeView.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        badgeView.layout(0, 0, badgeView.getMeasuredWidth(), badgeView.getMeasuredHeight());
        badgeView.setDrawingCacheEnabled(true);
        badgeView.setDrawingCacheQuality(View.DRAWING_CACHE_QUALITY_HIGH);
        // createBitmap copies the cache, so the bitmap stays usable after the cache is turned off
        // on the next line.
        Bitmap bitmap = Bitmap.createBitmap(badgeView.getDrawingCache());
        badgeView.setDrawingCacheEnabled(false);
        miCart.setIcon(new BitmapDrawable(menuContext.getResources(), bitmap));
    }

    /**
     * Search and cart each start an activity; the menu item toggles the drawer of the host found
     * by the same test as in onCreateView.
     */
    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        int id = item.getItemId();

        if (id == R.id.miSearch) {
            Intent i = new Intent(requireContext(), SearchActivity.class);
            startActivity(i);
        } else if (id == R.id.miCart) {
            Intent i = new Intent(requireContext(), CartActivity.class);
            startActivity(i);
        } else if (id == R.id.miMenu) {
            DrawerLayout drawerLayout = getActivity() instanceof EcommerceActivity ? EcommerceActivity.drawerLayout : HomeActivity.drawer;
            // 8388611 is GravityCompat.START
            if (drawerLayout.isDrawerOpen(8388611)) {
                drawerLayout.closeDrawer(8388611);
            } else {
                drawerLayout.openDrawer(8388611);
            }
        }
        // Reached for every item, including the ones handled above, so the result is whatever the
        // superclass returns.
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Callbacks that arrive from now on see null and leave the views alone.
        this.context = null;
    }

    /**
     * Parses the response as a JSON array of objects, each holding a slider_image field. Any
     * response ends the shimmer; responses with isError true are otherwise ignored.
     */
    @Override
    public void onResponse(String response, boolean isError) {
        sliderShimmer.setVisibility(View.GONE);
        carouselView.setVisibility(View.VISIBLE);
        if (!isError) {
            if (context != null) {
                try {
                    // For example, [{"slider_image":"a"},{"slider_image":"b"}] gives a list of two
                    // and setSize(2); an entry without slider_image throws JSONException, which
                    // aborts the loop and leaves the carousel unconfigured.
                    JSONArray sliders = new JSONArray(response);
                    ArrayList<String> sliderImages = new ArrayList<>();
                    for (int i = 0; i < sliders.length(); i++) {
                        JSONObject slider = sliders.getJSONObject(i);
                        sliderImages.add(slider.getString("slider_image"));
                    }
                    // An empty array leaves the carousel unconfigured. Even so, the shimmer is
                    // hidden and the carousel made visible above, as also happens after a parse
                    // error.
                    if (sliderImages.size() > 0) {
                        carouselView.setSize(sliderImages.size());
                        // The binder receives the whole image list, one entry for each carousel
                        // page.
                        carouselView.setCarouselViewListener(new EcommerceSliderBinder(this, sliderImages));
                        carouselView.show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Shows at most six categories and pads a short list up to a multiple of three with dummy
     * categories whose ID is "0", drawn INVISIBLE so they keep their grid cell. For example, four
     * categories get two dummies and six views, the last two invisible; seven or more are cut to
     * six with no padding. The padding is added to the passed list itself, so the view-all
     * listener also receives the dummies.
     */
    @SuppressLint("InflateParams")
    @Override
    public void onCategoriesLoaded(ArrayList<Category> categories) {
        if (context != null) {
            // An empty list hides the whole categories section instead of showing an empty grid.
            if (categories.size() > 0) {
                int count = 6;
                if (categories.size() < count) {
                    count = categories.size();
                    int x = (count % 3);
                    if (x != 0) {
                        x = 3 - x;
                        for (int i = 0; i < x; i++) {
                            Category category = new Category("0", "", "");
                            categories.add(category);
                        }
                        count = categories.size();
                    }
                }
                // Clearing first makes a repeated load replace the cells rather than append to
                // them.
                categoriesGrid.removeAllViews();
                for (int i = 0; i < count; i++) {
                    View categoryView = LayoutInflater.from(requireContext()).inflate(R.layout.category_view, null);
                    ImageView ivCategoryImage = categoryView.findViewById(R.id.ivCategoryImage);
                    TextView tvCategoryName = categoryView.findViewById(R.id.tvCategoryName);
                    Category category = categories.get(i);
                    tvCategoryName.setText(category.getCategoryName());
                    AppUtils.loadImageUrl(requireContext(), ivCategoryImage, category.getCategoryImage());
                    // INVISIBLE rather than GONE, so a dummy still takes up its grid cell and the
                    // real cells keep their positions.
                    if (category.getCategoryID().equals("0")) {
                        categoryView.setVisibility(View.INVISIBLE);
                    }
                    categoryView.setOnClickListener(new CategoryOpenListener(this, category));
                    categoriesGrid.addView(categoryView);
                }
                // A new listener is added on every load, so repeated loads register more than one.
                categoriesGrid.getViewTreeObserver().addOnGlobalLayoutListener(new EcommerceGridSizeYListener(this));
                categoryViewAllButton.setOnClickListener(new AllCategoriesClickListener(this, categories));
                categoriesShimmer.setVisibility(View.GONE);
                categoriesGrid.setVisibility(View.VISIBLE);
            } else {
                categoriesLayout.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Downloads an image URL on a background thread and decodes it; any failure is printed and
     * yields a null bitmap. The result is applied only while the fragment's context is non-null,
     * and a null bitmap clears the ImageView.
     */
    public class BitmapLoadTask extends AsyncTask<String, Void, Bitmap> {
        public ImageView imageView;

        public BitmapLoadTask(ImageView imageView) {
            this.imageView = imageView;
        }

        @Override
        public Bitmap doInBackground(String... params) {
            // Only the first argument is read; calling execute with no arguments throws
            // ArrayIndexOutOfBoundsException on the background thread.
            String url = params[0];
            Bitmap icon = null;
            try {
                InputStream in = new URL(url).openStream();
                icon = BitmapFactory.decodeStream(in);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return icon;
        }

        @Override
        public void onPostExecute(Bitmap bitmap) {
            super.onPostExecute(bitmap);
            if (context != null) {
                imageView.setImageBitmap(bitmap);
            }
        }
    }
}
