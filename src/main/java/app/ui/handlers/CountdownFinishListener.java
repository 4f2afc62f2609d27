/*
 * Hides the fragment's flash sale layout when the countdown reaches its end; GONE also frees the
 * space the layout took.
 */
package app.ui.handlers;

import android.view.View;

import cn.iwgang.countdownview.CountdownView;

import com.fennotro.ui.EcommerceFragmentNew;

public class CountdownFinishListener implements CountdownView.OnCountdownEndListener {
    public final EcommerceFragmentNew fragment;

    public CountdownFinishListener(EcommerceFragmentNew fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onEnd(CountdownView cv) {
        fragment.flashSaleLayout.setVisibility(View.GONE);
    }
}
