package com.prilario.guides.app.utils;

import java.io.Serializable;

/**
 * A push message's content (FCM data "customData"), passed as the "pushnotification" extra.
 * Body and image link start empty, as the screen compares them with "".
 */
public class PushNotification implements Serializable {
    private String title = "";
    private String body = "";
    private String imagelink = "";
    private String link = "";

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getBody() {
        return body;
    }

    public void setBody(String body) {
        this.body = body;
    }

    public String getImagelink() {
        return imagelink;
    }

    public void setImagelink(String imagelink) {
        this.imagelink = imagelink;
    }

    public String getLink() {
        return link;
    }

    public void setLink(String link) {
        this.link = link;
    }
}
