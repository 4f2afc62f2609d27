/*
 * Groups channel details under one category name so each group can fill one tab. The list is held
 * by reference and setDetailsList swaps it out, so changes to that list show up for every holder
 * of this object.
 */
package com.fennotro.recharge.adisrecharge;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * The channels of one category (one tab of AdisDTHChannelsActivity). Serializable because the
 * list of groups is passed as an intent extra.
 */
public class DTHChannel implements Serializable {

    public String category;
    public ArrayList<DTHChannelDetails> detailsList;

    public DTHChannel(String category, ArrayList<DTHChannelDetails> detailsList) {
        this.category = category;
        this.detailsList = detailsList;
    }

    public String getCategory() {
        return category;
    }

    public ArrayList<DTHChannelDetails> getDetailsList() {
        return detailsList;
    }

    public void setDetailsList(ArrayList<DTHChannelDetails> detailsList) {
        this.detailsList = detailsList;
    }
}
