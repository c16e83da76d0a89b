// Stand-in for the QuickBlox SDK's com.quickblox.chat.model.QBAttachment: a message attachment's
// type ("photo", "image", "video") and its URL.
package com.quickblox.chat.model;

public class QBAttachment {

    private String type;
    private String url;

    public QBAttachment(String type) {
        this.type = type;
    }

    public String getType() {
        return type;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
