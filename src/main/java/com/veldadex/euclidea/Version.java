/*
 * Holds dotted numeric version strings, compares them part by part, and stores the running version
 * in the current user's defaults under "GMAppVersion". updateVersion writes the constant from
 * currentVersion. previousVersion reads back whatever an earlier run stored there.
 */
package com.veldadex.euclidea;

import androidx.annotation.NonNull;

import com.veldadex.euclidea.managers.UserManager;
import com.veldadex.euclidea.models.UserData;

public class Version implements Comparable<Version> {

    private String version;

    private static String currentVersion() {
        return "4.64";
    }

    /**
     * Returns null when nothing has been stored yet for the current user.
     */
    private static String previousVersion() {
        UserData defaults = UserManager.getManager().getCurrentUserData();
        return defaults.getUserDefaultsString("GMAppVersion", null);
    }

    public static void updateVersion() {
        UserData defaults = UserManager.getManager().getCurrentUserData();
        defaults.setDefaults("GMAppVersion", currentVersion());
    }

    public final String getString() {
        return version;
    }

    public Version(String version) {
        if (version == null)
            throw new IllegalArgumentException("Version can not be null");
        // Only digits separated by single dots are accepted: "4.64" and "10" pass, while "4.",
        // ".4" and "v4" throw.
        if (!version.matches("[0-9]+(\\.[0-9]+)*"))
            throw new IllegalArgumentException("Invalid version format");
        this.version = version;
    }

    @Override
    public int compareTo(@NonNull Version that) {
        // Parts are compared as numbers, so "4.10" is above "4.9". Missing trailing parts count as
        // 0, so "4.6" and "4.6.0" compare equal.
        String[] thisParts = this.getString().split("\\." );
        String[] thatParts = that.getString().split("\\." );
        int length = Math.max(thisParts.length, thatParts.length);
        for (int i = 0; i < length; i++) {
            int thisPart = i < thisParts.length ? Integer.parseInt(thisParts[i]) : 0;
            int thatPart = i < thatParts.length ? Integer.parseInt(thatParts[i]) : 0;
            if (thisPart < thatPart)
                return -1;
            if (thisPart > thatPart)
                return 1;
        }
        return 0;
    }

    @Override
    public boolean equals(Object that) {
        if (this == that) return true;
        if (that == null) return false;
        if (this.getClass() != that.getClass()) return false;
        // Equality follows compareTo, so "4.6" equals "4.6.0" even though the stored strings
        // differ.
        return this.compareTo((Version) that) == 0;
    }

    @Override
    public int hashCode() {
        // Consistent with equals: parts are hashed as numbers and trailing zero parts are ignored.
        String[] parts = this.getString().split("\\.");
        int length = parts.length;
        while (length > 0 && Integer.parseInt(parts[length - 1]) == 0)
            length--;
        int result = 1;
        for (int i = 0; i < length; i++)
            result = 31 * result + Integer.parseInt(parts[i]);
        return result;
    }

}
