/*
 * Runs a three-page introduction and then sends the user to LoginActivity. IntroPagerAdapter feeds
 * Slide objects to the ViewPager, and the page listener swaps the Next label for Done and hides
 * Skip on the last page. The Next handler reads that label to decide whether to advance or leave.
 * Creating the activity also writes is_first_app_open as false to app_open_pref, which
 * MainActivity reads to choose between this screen and LoginActivity.
 */
package com.fennotro;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatButton;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.fennotro.edigital_pe.R;

import java.util.ArrayList;

public class StartActivity extends AppCompatActivity {

    public ViewPager viewPager;
    public AppCompatButton nextButton, skipButton;
    public static final int defaultCode = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_start);

        viewPager = findViewById(R.id.viewPager);
        skipButton = findViewById(R.id.btnSkip);
        nextButton = findViewById(R.id.btnNext);

        ArrayList<Slide> slides = new ArrayList<>();
        // The -1 passed as backgroundColor is applied unchanged through setBackgroundColor on each
        // page.
        slides.add(new Slide(getResources().getString(R.string.mobile_title), getResources().getString(R.string.mobile_description), -1, R.drawable.image_1));
        slides.add(new Slide(getResources().getString(R.string.dth_title), getResources().getString(R.string.dth_description), -1, R.drawable.image_2));
        slides.add(new Slide(getResources().getString(R.string.electricity_title), getResources().getString(R.string.electricity_description), -1, R.drawable.image_3));

        IntroPagerAdapter adapter = new IntroPagerAdapter(this, slides);
        viewPager.setAdapter(adapter);

        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // The last index is slides.size() - 1, which is 2 for three slides, so only the
                // final page shows Done and hides Skip; paging back restores both.
                if (position == slides.size() - 1) {
                    skipButton.setVisibility(View.GONE);
                    nextButton.setText(R.string.done);
                } else {
                    skipButton.setVisibility(View.VISIBLE);
                    nextButton.setText(R.string.next);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        skipButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(StartActivity.this, LoginActivity.class));
                finish();
            }
        });

        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The button text is the state here: while it reads Next, a click advances one
                // page, and once onPageSelected has switched it to Done, a click leaves for
                // LoginActivity. From page 1, a click selects page 2, which triggers the switch to
                // Done.
                if (nextButton.getText().toString().equals(getResources().getString(R.string.next))) {
                    int currentPosition = viewPager.getCurrentItem();
                    viewPager.setCurrentItem(currentPosition + 1);
                } else {
                    startActivity(new Intent(StartActivity.this, LoginActivity.class));
                    finish();
                }
            }
        });

        // Written on every creation, before the user finishes or skips, so later launches without
        // saved credentials open LoginActivity even if the intro was left early.
        SharedPreferences appOpenPref = getSharedPreferences("app_open_pref", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = appOpenPref.edit();
        editor.putBoolean("is_first_app_open", false);
        editor.commit();
    }

    /**
     * Builds pages on demand: instantiateItem inflates a page, adds it to the container and
     * returns the view itself as the page key, which isViewFromObject matches by identity and
     * destroyItem removes.
     */
    public class IntroPagerAdapter extends PagerAdapter {
        public Context context;
        public ArrayList<Slide> slides;

        public IntroPagerAdapter(Context context, ArrayList<Slide> slides) {
            this.context = context;
            this.slides = slides;
        }

        @Override
        public int getCount() {
            return slides.size();
        }

        @Override
        public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
            return view == object;
        }

        @SuppressLint("MissingInflatedId")
        @Override
        public Object instantiateItem(@NonNull ViewGroup container, int position) {
            LayoutInflater inflater = LayoutInflater.from(context);
            // Inflated without a parent; it is attached by the container.addView call below.
            View view = inflater.inflate(R.layout.start_view, null);

            TextView tvTitle = view.findViewById(R.id.tvTitle);
            ImageView imageView = view.findViewById(R.id.imageView);
            TextView tvMessage = view.findViewById(R.id.tvMessage);
            RelativeLayout relativeLayout = view.findViewById(R.id.relative_layout);

            Slide slide = slides.get(position);
            tvTitle.setText(slide.title);
            tvMessage.setText(slide.description);
            imageView.setImageResource(slide.imageResId);
            relativeLayout.setBackgroundColor(slide.backgroundColor);
            container.addView(view);
            return view;
        }

        @Override
        public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
            container.removeView((View) object);
        }
    }

    /**
     * Holder for one page's title, description, background colour int and image resource.
     */
    public class Slide {
        public String title;
        public String description;
        public int backgroundColor;
        public int imageResId;

        public Slide(String title, String description, int backgroundColor, int imageResId) {
            this.title = title;
            this.description = description;
            this.backgroundColor = backgroundColor;
            this.imageResId = imageResId;
        }
    }
}
