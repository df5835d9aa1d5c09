/*
 * Realm object for an account. The no-argument constructor makes an anonymous user named
 * DEFAULT_USER_NAME with a random UUID id, no credentials and sync off; the other constructor
 * takes every field.
 */
package com.veldadex.euclidea.models;

import io.realm.RealmObject;

import java.util.Date;
import java.util.UUID;

import androidx.annotation.Keep;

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

    public String getUserId() {
        return userId;
    }

    public String getName() {
        return name;
    }

    public String getEmail() {
        return email;
    }

    public String getPassword() {
        return password;
    }

    public boolean shouldSync() {
        return shouldSync;
    }

    public boolean shouldRememberUser() {
        return rememberUser;
    }

    public String realmGet$userId() {
        return userId;
    }

    public void realmSet$userId(String userId) {
        this.userId = userId;
    }

    public String realmGet$name() {
        return name;
    }

    public void realmSet$name(String name) {
        this.name = name;
    }

    public String realmGet$email() {
        return email;
    }

    public void realmSet$email(String email) {
        this.email = email;
    }

    public String realmGet$password() {
        return password;
    }

    public void realmSet$password(String password) {
        this.password = password;
    }

    public boolean realmGet$shouldSync() {
        return shouldSync;
    }

    public void realmSet$shouldSync(boolean shouldSync) {
        this.shouldSync = shouldSync;
    }

    public boolean realmGet$rememberUser() {
        return rememberUser;
    }

    public void realmSet$rememberUser(boolean rememberUser) {
        this.rememberUser = rememberUser;
    }

    public void realmSet$creationDate(Date creationDate) {
        this.creationDate = creationDate;
    }
}
