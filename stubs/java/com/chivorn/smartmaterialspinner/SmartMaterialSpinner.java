// Stand-in for com.chivorn.smartmaterialspinner.SmartMaterialSpinner (not served here): a spinner
// that starts with nothing selected. setItem(List) fills it; getSelectedItem() is null until the
// user picks an item, then that item. Items are shown with toString().
package com.chivorn.smartmaterialspinner;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ArrayAdapter;

import androidx.appcompat.widget.AppCompatSpinner;

import java.util.ArrayList;
import java.util.List;

public class SmartMaterialSpinner<T> extends AppCompatSpinner {

    /** The first row is an empty placeholder that stands for "nothing selected". */
    private final List<Object> rows = new ArrayList<>();

    public SmartMaterialSpinner(Context context) {
        super(context);
    }

    public SmartMaterialSpinner(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SmartMaterialSpinner(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setItem(List<T> items) {
        rows.clear();
        rows.add("");
        rows.addAll(items);
        ArrayAdapter<Object> adapter = new ArrayAdapter<>(getContext(), android.R.layout.simple_spinner_item, rows);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        setAdapter(adapter);
        setSelection(0);
    }

    @Override
    public Object getSelectedItem() {
        int position = getSelectedItemPosition();
        if (position <= 0 || position >= rows.size()) {
            return null;
        }
        return rows.get(position);
    }
}
