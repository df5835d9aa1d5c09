/*
 * Holds four distinct integer codes as shared static constants.
 */
package com.veldadex.euclidea.constants;

public class RequestCodeConstants {
    /**
     * Callers inline these compile-time values, so changes need recompiling them.
     */
    public static final int primaryRequestCode = 1111;
    public static final int secondaryRequestCode = 2222;
    public static final int tertiaryRequestCode = 3333;
    public static final int quaternaryRequestCode = 4444;
}
