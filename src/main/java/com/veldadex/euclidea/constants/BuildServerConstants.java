/*
 * Server base addresses, the language query prefix, auth endpoint paths and HTML link templates
 * for the terms and privacy texts.
 */
package com.veldadex.euclidea.constants;

public class BuildServerConstants {
    public static final String DEFAULT_HOST_ADDRESS = "https://www.puzzle-server.example";
    public static final String TEST_HOST_ADDRESS = "https://test.puzzle-server.example";

    /**
     * Starts the query string, so appending a language code gives, for example, "?lang=" + "en" =
     * "?lang=en".
     */
    public static final String LANG_PARAMETER = "?lang=";

    public static final String SERVER_GOOGLE_LOGIN = "/api/v1/auth/google/mobile";
    public static final String SERVER_FACEBOOK_LOGIN = "/api/v1/auth/facebook/mobile";
    public static final String SERVER_RESET_PASSWORD = "/api/v1/auth/local/forgot";

    /**
     * {1} and {2} stay as placeholders for the link labels and must be replaced before the markup
     * is shown.
     */
    public static final String AUTH_TERMS_OF_USE = "<a href=https://www.puzzle-server.example/terms-of-service>{1}</a>";
    public static final String AUTH_PRIVACY_POLICY = "<a href=https://www.puzzle-server.example/privacy-policy>{2}</a>";
}
