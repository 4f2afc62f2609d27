/*
 * Fills each image-slider slide. For a given position it finds slider_image in the slide and
 * starts the first home fragment's ImageLoadTask on AppConfig.imageBaseUrl plus that position's
 * entry in imageUrls.
 */
package com.fennotro.ui;

import android.view.View;
import android.widget.ImageView;

import com.fennotro.AppConfig;
import com.fennotro.edigital_pe.R;

import java.util.ArrayList;

import slider.ImageSliderListener;

public class HomeFragment1SliderBinder implements ImageSliderListener {

    public final HomeFragment1 fragment;
    public final ArrayList imageUrls;

    public HomeFragment1SliderBinder(HomeFragment1 fragment, ArrayList imageUrls) {
        this.fragment = fragment;
        this.imageUrls = imageUrls;
    }

    @Override
    public void bindView(View view, int position) {
        ImageView imageView = view.findViewById(R.id.slider_image);
        fragment.new ImageLoadTask(imageView).execute(AppConfig.imageBaseUrl + imageUrls.get(position));
    }
}
