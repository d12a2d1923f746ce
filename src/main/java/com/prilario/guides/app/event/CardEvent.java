/*
 * Carries a status flag, oid, url and params strings, and a message. All are fixed at construction
 * and read only through getters.
 */
package com.prilario.guides.app.event;

public class CardEvent extends BaseEvent {
    private boolean status;
    private String oid;
    private String url;
    /**
     * Held as a single string exactly as given, with no parsing here.
     */
    private String params;

    public CardEvent(boolean status, String oid, String url, String params, String message) {
        super(message);
        this.status = status;
        this.oid = oid;
        this.url = url;
        this.params = params;
    }

    public boolean isStatus() {
        return status;
    }

    public String getOid() {
        return oid;
    }

    public String getUrl() {
        return url;
    }

    public String getParams() {
        return params;
    }
}
