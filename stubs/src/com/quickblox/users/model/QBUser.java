// Stand-in for the QuickBlox SDK's com.quickblox.users.model.QBUser: a chat user (plain fields, so
// Gson can cache a list of them).
package com.quickblox.users.model;

/**
 * Keeps only id, login, password, full name and custom data; the SDK's QBUser also has email,
 * phone and tags.
 */
public class QBUser {

    private Integer id;
    private String login;
    private String password;
    private String fullName;
    private String customData;

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public String getLogin() {
        return login;
    }

    public void setLogin(String login) {
        this.login = login;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getFullName() {
        return fullName;
    }

    public void setFullName(String fullName) {
        this.fullName = fullName;
    }

    public String getCustomData() {
        return customData;
    }

    public void setCustomData(String customData) {
        this.customData = customData;
    }
}
