/*
 * Pairs a help title with its lines. The constructor stores the given list itself, not a copy, and
 * getDataList returns that same list, so a change made through either reference is seen by every
 * holder.
 */
package com.fennotro.data;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * A help topic: a title and its list of help lines (FAQ and recharge help screens).
 * HelpDetails receives it as the intent extra "Help".
 */
public class RechargeHelp implements Serializable {
    private static final long serialVersionUID = 1L;

    public String title;
    public ArrayList<String> dataList;

    public RechargeHelp(String title, ArrayList<String> dataList) {
        this.title = title;
        this.dataList = dataList;
    }

    public String getTitle() {
        return title;
    }

    public ArrayList<String> getDataList() {
        return dataList;
    }
}
