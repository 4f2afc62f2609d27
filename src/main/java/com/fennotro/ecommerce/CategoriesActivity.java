/*
 * Shows a category list and, beside it, the subcategories of the selected category, starting with
 * an "all" entry. Categories come from the "CategoryList" extra or from the CATEGORIES endpoint,
 * and either way reach showCategories. That method draws the rows and clicks the first one. Each
 * click highlights its row, reseeds subCategories with the "all" entry and requests
 * SUB_CATEGORIES. onSubCategoriesLoaded then appends the reply and redraws. subCategories is the
 * state shared between the click and the reply.
 */
package com.fennotro.ecommerce;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.cardview.widget.CardView;

import com.facebook.shimmer.ShimmerFrameLayout;
import com.fennotro.ecommerce.data.Category;
import com.fennotro.ecommerce.data.SubCategory;
import com.fennotro.edigital_pe.R;

import app.compat.AppGlobals;
import app.ui.CategoryClickListener;
import app.network.ApiTask;
import app.network.ApiUrls;
import app.network.AppUtils;
import app.api.response.ResponseHandler;
import app.cart.CategoriesListener;
import app.cart.SubCategoriesListener;

import java.util.ArrayList;
import java.util.HashMap;

public class CategoriesActivity extends AppCompatActivity implements CategoriesListener, SubCategoriesListener {

    public LinearLayout categoriesLayout, subCategoriesLayout;
    public ShimmerFrameLayout categoriesShimmerView, subCategoriesShimmerView;
    /**
     * Index 0 always holds the "all" entry placed by the latest category click, and replies are
     * appended after it.
     */
    public ArrayList<SubCategory> subCategories = new ArrayList<>();

    @Override
    public void onSubCategoriesLoaded(ArrayList<SubCategory> subCategoryList) {
        // A late reply for a category tapped before the last one is dropped.
        if (!subCategoryList.isEmpty() && !subCategoryList.get(0).getCategoryID().equals(subCategories.get(0).getCategoryID())) {
            return;
        }
        // Appending keeps the "all" entry first, so it is drawn at the top.
        subCategories.addAll(subCategoryList);

        ArrayList<SubCategory> subCategoryArrayList = subCategories;
        subCategoriesLayout.removeAllViews();
        for (int i = 0; i < subCategoryArrayList.size(); i++) {
            View view = LayoutInflater.from(this).inflate(R.layout.sub_category_view, null);
            ImageView ivSubCategoryImage = (ImageView) view.findViewById(R.id.ivSubCategoryImage);
            TextView tvSubCategoryName = (TextView) view.findViewById(R.id.tvSubCategoryName);
            View divider = view.findViewById(R.id.divider);

            SubCategory subCategory = subCategoryArrayList.get(i);
            tvSubCategoryName.setText(subCategory.getSubCategoryName());

            // "-1" marks the "all" entry of the selected category
            if (subCategory.getSubCategoryID().equals("-1")) {
                ivSubCategoryImage.setImageResource(R.drawable.ic_baseline_done_all_24);
                Object lock = AppGlobals.lock;
                ivSubCategoryImage.setColorFilter(AppGlobals.ColorResolver.getColor(this, R.color.color_2));
            } else {
                AppUtils.loadImageUrl(this, ivSubCategoryImage, subCategory.getSubCategoryImage());
            }

            // The last subcategory row has no divider under it.
            if (i == subCategoryArrayList.size() - 1) {
                divider.setVisibility(View.GONE);
            }

            view.setOnClickListener(new CategoryClickListener(this, subCategory));
            subCategoriesLayout.addView(view);
        }

        // The shimmer set at click time gives way only after every row is added.
        subCategoriesShimmerView.setVisibility(View.GONE);
        subCategoriesLayout.setVisibility(View.VISIBLE);
    }

    public final void showCategories(ArrayList<Category> categories) {
        categoriesLayout.removeAllViews();
        for (int i = 0; i < categories.size(); i++) {
            View view = LayoutInflater.from(this).inflate(R.layout.category_view_1, null);
            ImageView ivCategoryImage = (ImageView) view.findViewById(R.id.ivCategoryImage);
            TextView tvCategoryName = (TextView) view.findViewById(R.id.tvCategoryName);

            Category category = categories.get(i);
            tvCategoryName.setText(category.getCategoryName());
            AppUtils.loadImageUrl(this, ivCategoryImage, category.getCategoryImage());

            // The loop index is copied into a final local so the click handler can use it.
            int index = i;
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    CategoriesActivity activity = CategoriesActivity.this;
                    int i = index;
                    // Exactly one row is highlighted: the tapped one gets white text on a color_1
                    // card, and every other row gets grey text on white.
                    for(int i1 = 0; i1 < categoriesLayout.getChildCount(); i1++) {
                        View view1 = categoriesLayout.getChildAt(i1);
                        TextView tvCategoryName = (TextView) view1.findViewById(R.id.tvCategoryName);
                        CardView cvCategory = (CardView) view1.findViewById(R.id.cvCategory);

                        if(i == i1) {
                            tvCategoryName.setTextColor(Color.WHITE);
                            Object lock = AppGlobals.lock;
                            cvCategory.setCardBackgroundColor(AppGlobals.ColorResolver.getColor(activity, R.color.color_1));
                        } else {
                            tvCategoryName.setTextColor(Color.GRAY);
                            cvCategory.setCardBackgroundColor(Color.WHITE);
                        }
                    }

                    // A new list is started rather than cleared, seeded with the "-1" entry that
                    // carries the tapped category's ID and name and has no image.
                    subCategories = new ArrayList<>();
                    subCategories.add(0, new SubCategory("-1", activity.getResources().getString(R.string.all), "", category.getCategoryID(), category.getCategoryName()));

                    // Hides the old subcategories behind the shimmer until the reply for this
                    // category arrives.
                    subCategoriesShimmerView.setVisibility(View.VISIBLE);
                    subCategoriesLayout.setVisibility(View.GONE);

                    HashMap<String, String> request = new HashMap<>();
                    // The category ID is sent encrypted through AppUtils.encryptAes.
                    request.put("category_id", AppUtils.encryptAes(category.getCategoryID()));
                    ResponseHandler responseHandler = new ResponseHandler(activity, activity, ApiUrls.SUB_CATEGORIES, request, activity, false, 7);
                    responseHandler.send();
                }
            });

            categoriesLayout.addView(view);
        }

        // Clicking the first row selects it and loads its subcategories. With no categories,
        // nothing is requested and the subcategory shimmer set in onCreate stays up.
        if (categoriesLayout.getChildCount() > 0) {
            categoriesLayout.getChildAt(0).performClick();
        }

        categoriesShimmerView.setVisibility(View.GONE);
        categoriesLayout.setVisibility(View.VISIBLE);
    }

    @Override
    public void onCategoriesLoaded(ArrayList<Category> categories) {
        showCategories(categories);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_categories);

        getSupportActionBar().setTitle(R.string.categories);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);

        categoriesLayout = (LinearLayout) findViewById(R.id.llCategories);
        subCategoriesLayout = (LinearLayout) findViewById(R.id.llSubCategories);
        categoriesShimmerView = (ShimmerFrameLayout) findViewById(R.id.shimmer_categories_layout);
        subCategoriesShimmerView = (ShimmerFrameLayout) findViewById(R.id.shimmer_sub_category_view);

        // The subcategory pane waits behind its shimmer until the first category's reply is drawn.
        subCategoriesShimmerView.setVisibility(View.VISIBLE);
        subCategoriesLayout.setVisibility(View.GONE);

        Intent i = getIntent();
        if(i.hasExtra("CategoryList")) {
            categoriesShimmerView.setVisibility(View.VISIBLE);
            categoriesLayout.setVisibility(View.GONE);

            // A passed list is drawn at once, so the shimmer shown just before is hidden again
            // inside showCategories.
            showCategories((ArrayList<Category>) i.getSerializableExtra("CategoryList"));
        } else {
            categoriesShimmerView.setVisibility(View.VISIBLE);
            categoriesLayout.setVisibility(View.GONE);

            // With no passed list, the categories are fetched with an empty request map.
            new ApiTask(this, this, ApiUrls.CATEGORIES, new HashMap<String, String>(), this, false, 4).start();
        }

    }

    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return super.onSupportNavigateUp();
    }
}
