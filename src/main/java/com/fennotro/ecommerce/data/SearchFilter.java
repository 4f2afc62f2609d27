/*
 * Holds one search suggestion and carries it across a Parcel. writeToParcel writes id, name and
 * type as three strings, and the Parcel constructor, reached through CREATOR, reads them back in
 * that same order, so adding or reordering a field means changing both places together. getBody
 * supplies the text the view shows, while id and type stay on the object for whoever handles the
 * chosen suggestion.
 */
package com.fennotro.ecommerce.data;

import android.os.Parcel;
import android.os.Parcelable;

import com.arlib.floatingsearchview.suggestions.model.SearchSuggestion;

/**
 * A search suggestion of the shop search (a category, sub-category, brand or product). The
 * floating search view shows its name; choosing it loads the products for its type and id.
 */
public class SearchFilter implements SearchSuggestion {

    /**
     * All three fields are public and can be changed after construction; a null value goes through
     * Parcel.writeString and readString and comes back as null.
     */
    public String id;
    public String name;
    /** A SearchType name: CATEGORY, SUBCATEGORY, BRAND or PRODUCT. */
    public String type;

    public SearchFilter(String id, String name, String type) {
        this.id = id;
        this.name = name;
        this.type = type;
    }

    /** Reads a suggestion back in the order writeToParcel wrote it. */
    public SearchFilter(Parcel source) {
        this.id = source.readString();
        this.name = source.readString();
        this.type = source.readString();
    }

    public String getId() {
        return id;
    }

    public String getType() {
        return type;
    }

    /** The text the search view shows for this suggestion. */
    @Override
    public String getBody() {
        return name;
    }

    /**
     * Nothing here holds file descriptors, so the contents flag is 0.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(name);
        dest.writeString(type);
    }

    /**
     * Android looks up this static field by name to rebuild a SearchFilter from a Parcel; newArray
     * only allocates an empty array of the requested size.
     */
    public static final Parcelable.Creator<SearchFilter> CREATOR = new Parcelable.Creator<SearchFilter>() {
        @Override
        public SearchFilter createFromParcel(Parcel source) {
            return new SearchFilter(source);
        }

        @Override
        public SearchFilter[] newArray(int size) {
            return new SearchFilter[size];
        }
    };
}
