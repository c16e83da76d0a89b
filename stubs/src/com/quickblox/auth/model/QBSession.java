// Stand-in for the QuickBlox SDK's com.quickblox.auth.model.QBSession: a session token and the
// user signed in on it (null for an application session).
package com.quickblox.auth.model;

public class QBSession {

    private String token;
    private Integer userId;

    public QBSession(String token) {
        this.token = token;
    }

    public String getToken() {
        return token;
    }

    public Integer getUserId() {
        return userId;
    }

    public void setUserId(Integer userId) {
        this.userId = userId;
    }
}
