/*
 * Stand-in for the CarouselView library's CarouselView (com.jama:carouselview), which no registry
 * here serves. A horizontal, page-snapping RecyclerView: setSize gives the page count,
 * setCarouselViewListener the binder, and show() builds the pages. Each page is inflated from the
 * layout given to setResource; without one, a page is a full-size ImageView whose id is the app's
 * R.id.slider_image (looked up by name), the view the app's binders fill. While playing (the
 * default), it moves to the next page every autoPlayDelay milliseconds and wraps around. No page
 * indicator is drawn.
 */
package com.jama.carouselview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.PagerSnapHelper;
import androidx.recyclerview.widget.RecyclerView;

public class CarouselView extends FrameLayout {

    private final RecyclerView pager;
    private final LinearLayoutManager layoutManager;
    private int size = 0;
    private int resource = 0;
    private int autoPlayDelay = 3500;
    private boolean autoPlay = true;
    private CarouselViewListener listener;

    private final Runnable nextPage = new Runnable() {
        @Override
        public void run() {
            if (size > 1) {
                int current = layoutManager.findFirstCompletelyVisibleItemPosition();
                pager.smoothScrollToPosition(current < 0 || current + 1 >= size ? 0 : current + 1);
            }
            scheduleNext();
        }
    };

    public CarouselView(Context context) {
        this(context, null);
    }

    public CarouselView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CarouselView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        pager = new RecyclerView(context);
        layoutManager = new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false);
        pager.setLayoutManager(layoutManager);
        new PagerSnapHelper().attachToRecyclerView(pager);
        addView(pager, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void setSize(int size) {
        this.size = size;
    }

    public int getSize() {
        return size;
    }

    /** The layout each page is inflated from. */
    public void setResource(int layoutResource) {
        this.resource = layoutResource;
    }

    public void setCarouselViewListener(CarouselViewListener listener) {
        this.listener = listener;
    }

    public void setAutoPlay(boolean autoPlay) {
        this.autoPlay = autoPlay;
        scheduleNext();
    }

    public void setAutoPlayDelay(int delayMillis) {
        this.autoPlayDelay = delayMillis;
    }

    /** Builds the pages from the size and binder set so far and starts at the first page. */
    public void show() {
        pager.setAdapter(new PageAdapter());
        scheduleNext();
    }

    private void scheduleNext() {
        removeCallbacks(nextPage);
        if (autoPlay && size > 1 && isAttachedToWindow()) {
            postDelayed(nextPage, autoPlayDelay);
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        scheduleNext();
    }

    @Override
    protected void onDetachedFromWindow() {
        removeCallbacks(nextPage);
        super.onDetachedFromWindow();
    }

    private View createPage(ViewGroup parent) {
        if (resource != 0) {
            return LayoutInflater.from(getContext()).inflate(resource, parent, false);
        }
        ImageView image = new ImageView(getContext());
        image.setScaleType(ImageView.ScaleType.CENTER_CROP);
        int id = getResources().getIdentifier("slider_image", "id", getContext().getPackageName());
        if (id != 0) {
            image.setId(id);
        }
        return image;
    }

    private class PageAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View page = createPage(parent);
            page.setLayoutParams(new RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, RecyclerView.LayoutParams.MATCH_PARENT));
            return new RecyclerView.ViewHolder(page) {
            };
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            if (listener != null) {
                listener.onBindView(holder.itemView, position);
            }
        }

        @Override
        public int getItemCount() {
            return size;
        }
    }
}
