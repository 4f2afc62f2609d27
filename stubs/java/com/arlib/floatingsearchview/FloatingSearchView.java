/*
 * Stand-in for FloatingSearchView (com.github.arimorty:floatingsearchview). The published 2.1.1
 * depends on the old android.support libraries (appcompat-v7, recyclerview-v7, design, cardview-v7
 * 25.3.1), which this androidx build cannot link, so this is a plain version: a search bar (a
 * home/back button, the text field and a small progress spinner) above a list of suggestions.
 * Typing reports onSearchTextChanged, the keyboard's search key reports onSearchAction, tapping a
 * suggestion reports onSuggestionClicked and the home button onHomeClicked. The suggestion list
 * shows while the field has focus and there are suggestions. There is no action menu, so the menu
 * item listener is kept but never called, and nothing is animated.
 */
package com.arlib.floatingsearchview;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;

import com.arlib.floatingsearchview.suggestions.model.SearchSuggestion;

import java.util.ArrayList;
import java.util.List;

public class FloatingSearchView extends LinearLayout {

    private final EditText queryField;
    private final ProgressBar progress;
    private final ListView suggestionList;
    private final ArrayAdapter<String> suggestionAdapter;
    private final List<SearchSuggestion> suggestions = new ArrayList<>();
    private String oldQuery = "";

    private OnQueryChangeListener queryChangeListener;
    private OnSearchListener searchListener;
    private OnHomeActionClickListener homeActionClickListener;
    private OnMenuItemClickListener menuItemClickListener;

    public FloatingSearchView(Context context) {
        this(context, null);
    }

    public FloatingSearchView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);

        LinearLayout bar = new LinearLayout(context);
        bar.setOrientation(HORIZONTAL);
        bar.setGravity(Gravity.CENTER_VERTICAL);

        ImageButton home = new ImageButton(context);
        home.setImageResource(android.R.drawable.ic_menu_revert);
        home.setBackground(null);
        home.setOnClickListener(v -> {
            if (homeActionClickListener != null) {
                homeActionClickListener.onHomeClicked();
            }
        });
        bar.addView(home, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

        queryField = new EditText(context);
        queryField.setId(context.getResources().getIdentifier("search_bar_text", "id", context.getPackageName()));
        queryField.setSingleLine(true);
        queryField.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
        if (attrs != null) {
            // The hint comes from android:hint, while the library reads it from its own
            // floatingSearch_searchHint attribute.
            queryField.setHint(context.obtainStyledAttributes(attrs, new int[]{android.R.attr.hint}).getText(0));
        }
        bar.addView(queryField, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));

        progress = new ProgressBar(context, null, android.R.attr.progressBarStyleSmall);
        progress.setVisibility(GONE);
        bar.addView(progress, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        addView(bar, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

        suggestionList = new ListView(context);
        suggestionAdapter = new ArrayAdapter<>(context, android.R.layout.simple_list_item_1, new ArrayList<>());
        suggestionList.setAdapter(suggestionAdapter);
        suggestionList.setVisibility(GONE);
        suggestionList.setOnItemClickListener((parent, view, position, id) -> {
            if (searchListener != null && position < suggestions.size()) {
                searchListener.onSuggestionClicked(suggestions.get(position));
            }
        });
        addView(suggestionList, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

        queryField.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                String newQuery = s.toString();
                String previous = oldQuery;
                oldQuery = newQuery;
                if (queryChangeListener != null && !newQuery.equals(previous)) {
                    queryChangeListener.onSearchTextChanged(previous, newQuery);
                }
            }
        });
        queryField.setOnEditorActionListener((v, actionId, event) -> {
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                if (searchListener != null) {
                    searchListener.onSearchAction(getQuery());
                }
                return true;
            }
            return false;
        });
        queryField.setOnFocusChangeListener((v, hasFocus) -> updateSuggestionVisibility());
    }

    public void setOnQueryChangeListener(OnQueryChangeListener listener) {
        queryChangeListener = listener;
    }

    public void setOnSearchListener(OnSearchListener listener) {
        searchListener = listener;
    }

    public void setOnHomeActionClickListener(OnHomeActionClickListener listener) {
        homeActionClickListener = listener;
    }

    public void setOnMenuItemClickListener(OnMenuItemClickListener listener) {
        // The listener is stored but never called because this view has no action menu, unlike the
        // library, which calls it when a menu item is tapped.
        menuItemClickListener = listener;
    }

    /** Replaces the shown suggestions. */
    public void swapSuggestions(List<? extends SearchSuggestion> newSuggestions) {
        suggestions.clear();
        suggestionAdapter.clear();
        if (newSuggestions != null) {
            for (SearchSuggestion suggestion : newSuggestions) {
                suggestions.add(suggestion);
                suggestionAdapter.add(suggestion.getBody());
            }
        }
        suggestionAdapter.notifyDataSetChanged();
        // The list is shown or hidden at once, with none of the library's animation.
        updateSuggestionVisibility();
    }

    public void clearSuggestions() {
        swapSuggestions(new ArrayList<SearchSuggestion>());
    }

    public void showProgress() {
        progress.setVisibility(VISIBLE);
    }

    public void hideProgress() {
        progress.setVisibility(GONE);
    }

    /** Sets the text without reporting it as typed. */
    public void setSearchText(CharSequence text) {
        oldQuery = text == null ? "" : text.toString();
        queryField.setText(text);
        queryField.setSelection(queryField.getText().length());
    }

    public String getQuery() {
        return queryField.getText().toString();
    }

    /** Focuses the field and opens the keyboard, or takes the focus away and closes it. */
    public boolean setSearchFocused(boolean focused) {
        InputMethodManager keyboard = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (focused) {
            boolean taken = queryField.requestFocus();
            if (keyboard != null) {
                keyboard.showSoftInput(queryField, InputMethodManager.SHOW_IMPLICIT);
            }
            return taken;
        }
        clearSearchFocus();
        return true;
    }

    public void clearSearchFocus() {
        queryField.clearFocus();
        InputMethodManager keyboard = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (keyboard != null) {
            keyboard.hideSoftInputFromWindow(queryField.getWindowToken(), 0);
        }
        updateSuggestionVisibility();
    }

    private void updateSuggestionVisibility() {
        suggestionList.setVisibility(queryField.hasFocus() && !suggestions.isEmpty() ? VISIBLE : GONE);
    }

    public interface OnQueryChangeListener {
        void onSearchTextChanged(String oldQuery, String newQuery);
    }

    public interface OnSearchListener {
        void onSuggestionClicked(SearchSuggestion searchSuggestion);

        void onSearchAction(String currentQuery);
    }

    public interface OnHomeActionClickListener {
        void onHomeClicked();
    }

    public interface OnMenuItemClickListener {
        void onActionMenuItemSelected(MenuItem item);
    }
}
