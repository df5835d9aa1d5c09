/*
 * Current host address plus endpoint paths for sync, registration, login, deletion and solutions.
 */
package com.veldadex.euclidea.constants;

public class ServerConstants {
    /**
     * Not final: it starts at the default host and can be reassigned. URLs built from it later use
     * whichever host is current at that moment.
     */
    public static String HOST_ADDRESS = BuildServerConstants.DEFAULT_HOST_ADDRESS;

    public static final String HOST_ADDRESS_KEY = "hostAddressKey";
    public static final String SERVER_SYNC_SOLUTIONS = "/api/v1/sync/savedsolutions";
    public static final String SERVER_SYNC_PROGRESS = "/api/v1/sync/progress";
    public static final String SERVER_REGISTER = "/api/v1/auth/local/register";
    public static final String SERVER_LOGIN = "/api/v1/auth/local/mobile";
    public static final String SERVER_DELETE = "/api/v1/auth/local/delete";
    /**
     * Ends with a slash so that a path segment can be appended directly.
     */
    public static final String SERVER_SOLUTION = "/api/v1/game/solutions/";
}
