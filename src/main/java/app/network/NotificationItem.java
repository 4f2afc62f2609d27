/*
 * A Serializable holder for one notification row, so it can be written to a Bundle or Intent
 * extra. All four fields are public and are also exposed through getters.
 */
package app.network;

import java.io.Serializable;

/**
 * A notification of the notifications list: formatted date, title, HTML body and image URL
 * (empty when there is none).
 */
public class NotificationItem implements Serializable {
    /**
     * A fixed version id, so serialized items stay readable as long as the fields are unchanged.
     */
    private static final long serialVersionUID = 1L;

    public String date;
    public String title;
    public String body;
    public String image;

    public NotificationItem(String date, String title, String body, String image) {
        this.date = date;
        this.title = title;
        this.body = body;
        this.image = image;
    }

    public String getDate() {
        return date;
    }

    public String getTitle() {
        return title;
    }

    public String getBody() {
        return body;
    }

    public String getImage() {
        return image;
    }
}
