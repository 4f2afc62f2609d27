package com.fennotro.data;

import java.io.Serializable;

/**
 * One line of the home screen news ticker. Kept in AppUtils.newsPanels and saved in the
 * instance state bundle, hence Serializable.
 */
public class NewsPanel implements Serializable {
    private static final long serialVersionUID = 1L;

    public String news;

    public NewsPanel() {
    }

    public String getNews() {
        return news;
    }

    public void setNews(String news) {
        this.news = news;
    }
}
