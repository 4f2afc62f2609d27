/*
 * Fills each image-slider slide. For a given position it finds the slide's slider_image view and
 * starts the ecommerce fragment's BitmapLoadTask on AppConfig.imageBaseUrl joined with the entry
 * at that position in imageUrls.
 */
package com.fennotro.ui;

import android.view.View;
import android.widget.ImageView;

import com.fennotro.AppConfig;
import com.fennotro.edigital_pe.R;

import java.util.ArrayList;

import slider.ImageSliderListener;

public class EcommerceSliderBinder implements ImageSliderListener {

    public final EcommerceFragmentNew ecommerceFragment;
    public final ArrayList imageUrls;

    public EcommerceSliderBinder(EcommerceFragmentNew ecommerceFragment, ArrayList imageUrls) {
        this.ecommerceFragment = ecommerceFragment;
        this.imageUrls = imageUrls;
    }

    @Override
    public void bindView(View view, int position) {
        ImageView imageView = view.findViewById(R.id.slider_image);
        ecommerceFragment.new BitmapLoadTask(imageView).execute(AppConfig.imageBaseUrl + imageUrls.get(position));
    }
}
