/*
 * Stand-in for FloatingSearchView's SearchSuggestion (com.github.arimorty:floatingsearchview; the
 * published version is built on the old android.support libraries, which this androidx build
 * cannot use): one row of the suggestion list, shown as its body text.
 */
package com.arlib.floatingsearchview.suggestions.model;

import android.os.Parcelable;

public interface SearchSuggestion extends Parcelable {
    String getBody();
}
