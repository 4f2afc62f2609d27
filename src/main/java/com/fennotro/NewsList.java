/*
 * Displays the NewsPanel entries received as a serializable intent extra, rendering each entry's
 * HTML with inline images through NewsAdapter. When the extra is absent or the list is empty, an
 * empty-state layout shows in the list's place.
 */
package com.fennotro;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.text.Spanned;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import com.fennotro.data.NewsPanel;
import com.fennotro.edigital_pe.R;

import java.util.ArrayList;
import java.util.Random;

import app.cart.HtmlImageGetter;

public class NewsList extends AppCompatActivity {

    public ListView newsListView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_news_list);

        getSupportActionBar().setTitle(R.string.news);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);

        newsListView = findViewById(R.id.lvNews);

        Intent intent = getIntent();
        if (intent.hasExtra("NewsList")) {
            // Unchecked cast: the sender must put an ArrayList of NewsPanel under the NewsList
            // key.
            ArrayList<NewsPanel> news = (ArrayList<NewsPanel>) intent.getSerializableExtra("NewsList");

            NewsAdapter newsAdapter = new NewsAdapter(NewsList.this, R.layout.news_view, news);
            newsListView.setAdapter(newsAdapter);
        }

        // The empty view is added with the list's own layout params so it covers the same area;
        // setEmptyView then shows it whenever there is no adapter or no rows.
        View emptyView = getLayoutInflater().inflate(R.layout.empty_layout, null);
        addContentView(emptyView, newsListView.getLayoutParams());
        newsListView.setEmptyView(emptyView);
    }

    @Override
    public boolean onSupportNavigateUp() {
        // Up behaves like back.
        onBackPressed();
        return super.onSupportNavigateUp();
    }

    /**
     * Keeps its own reference to the list handed to the superclass so getView can read each
     * NewsPanel's HTML directly.
     */
    public class NewsAdapter extends ArrayAdapter<NewsPanel> {

        public Context context;
        public int layoutID;
        public ArrayList<NewsPanel> news;

        public NewsAdapter(Context c, int layoutID, ArrayList<NewsPanel> news) {
            super(c, layoutID, news);
            this.context = c;
            this.layoutID = layoutID;
            this.news = news;
        }

        @NonNull
        @Override
        public View getView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
            LayoutInflater inflater = LayoutInflater.from(context);
            // Each call inflates a fresh row and does not use convertView.
            View row = inflater.inflate(layoutID, null);

            TextView tvNews = row.findViewById(R.id.tvNews);
            View divider = row.findViewById(R.id.view);

            Spanned spanned = null;
            // The getter is bound to tvNews so images referenced in the HTML can be drawn into
            // that view.
            HtmlImageGetter htmlImageGetter = new HtmlImageGetter(context, tvNews);
            // From Android N the overload with flags is used; compact mode separates block
            // elements with single line breaks.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                spanned = Html.fromHtml(news.get(position).getNews(), Html.FROM_HTML_MODE_COMPACT, htmlImageGetter, null);
            } else {
                spanned = Html.fromHtml(news.get(position).getNews(), htmlImageGetter, null);
            }

            tvNews.setText(spanned);

            // A new random opaque colour is picked each time a row is built, so a divider's colour
            // changes whenever its row is rebuilt.
            Random rnd = new Random();
            int colors = Color.argb(255, rnd.nextInt(256), rnd.nextInt(256), rnd.nextInt(256));
            divider.setBackgroundColor(colors);
            return row;
        }
    }
}
