/*
 * Private constructor keeps this holder from being instantiated elsewhere.
 */
package com.veldadex.util;

public final class UtilityHolder {
    private UtilityHolder() {
    }
}
