/*
 * Realm object for an account. The no-argument constructor makes an anonymous user named
 * DEFAULT_USER_NAME with a random UUID id, no credentials and sync off; the other constructor
 * takes every field.
 */
package com.veldadex.euclidea.models;

import io.realm.RealmObject;

import java.util.Date;
import java.util.UUID;

import lb.Keep;

public class User extends RealmObject {
    @Keep public static final String DEFAULT_USER_NAME = "Unauthorized";

    public String userId;

    public String name;

    public String userName; // nullable
    public String email; // nullable
    public String password; // nullable
    public boolean shouldSync;
    public boolean rememberUser;

    public Date creationDate;

    public User() {
        this.userId = newRandomUserId();
        this.name = DEFAULT_USER_NAME;

        this.userName = null;
        this.email = null;
        this.password = null;
        this.shouldSync = false;
        this.rememberUser = true;

        this.creationDate = new Date();
    }

    public User(String userId, String name, String userName, String email, String password, boolean shouldSync, boolean rememberUser) {
        // A null or empty id is replaced with a fresh random UUID, so every User built here ends
        // up with a non-empty userId.
        this.userId = (userId == null || userId.isEmpty())? newRandomUserId(): userId;
        this.name = name;

        this.userName = userName;
        this.email = email;
        this.password = password;
        this.shouldSync = shouldSync;
        this.rememberUser = rememberUser;

        this.creationDate = new Date();
    }

    public static boolean isDefault(String name) {
        // Calling equals on the constant makes a null name return false instead of throwing.
        return DEFAULT_USER_NAME.equals(name);
    }

    public boolean isDefault() {
        return User.isDefault(name);
    }

    private static String newRandomUserId() {
        return UUID.randomUUID().toString();
    }

    public boolean isLocal() {
        // Local means a non-default name with shouldSync off, so the default user is never local.
        return !isDefault() && !shouldSync;
    }
}
