/*
 * A plain holder for the logged-in player's uid, username and token, each read and written only
 * through its getter and setter; every field is null until it is set.
 */
package com.teltario.sdk.bean;

/**
 * The logged-in player, as the login page reports it.
 */
public class UserBean {
    private String uid;
    private String username;
    private String token;

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }
}
