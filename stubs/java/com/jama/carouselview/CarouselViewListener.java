/*
 * Stand-in for the CarouselView library's page binder (com.jama:carouselview), which no registry
 * here serves. Called once for every page shown, with the page's view and its index.
 */
package com.jama.carouselview;

import android.view.View;

public interface CarouselViewListener {
    void onBindView(View view, int position);
}
