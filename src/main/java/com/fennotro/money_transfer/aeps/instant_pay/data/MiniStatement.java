/*
 * Groups the mini-statement rows that share a date string. The date is kept as received text, not
 * parsed, so two spellings of the same day end up in separate groups.
 */
package com.fennotro.money_transfer.aeps.instant_pay.data;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * The mini-statement rows of one date. AEPSActivity and TeldevikAEPSActivity group the rows of a
 * mini-statement reply by their date string, and ViewStatement lists one group per date.
 */
public class MiniStatement implements Serializable {

    public String date;
    public ArrayList<MiniStatementDetails> detailsList;

    public MiniStatement(String date, ArrayList<MiniStatementDetails> detailsList) {
        this.date = date;
        this.detailsList = detailsList;
    }

    public String getDate() {
        return date;
    }

    public ArrayList<MiniStatementDetails> getDetailsList() {
        return detailsList;
    }

    /**
     * Replaces the list reference instead of copying it, so a caller that kept the old list no
     * longer sees the rows this object holds.
     */
    public void setDetailsList(ArrayList<MiniStatementDetails> detailsList) {
        this.detailsList = detailsList;
    }
}
