/*
 * Cheat-code values, each a 64-character hex string named as a SHA-256 digest, so the plain code
 * words are not stored here. Beside them are word counts for the codes that take extra words, and
 * digests named for the production and test server keywords. Any code that checks entered text
 * against these values must hash it the same way, or no code will ever match.
 */
package com.veldadex.euclidea.constants;

public class CheatCodeConstants {
    public static final String CODE_UNLOCK_ALL_SHA256 = "2c9928df3f2b922ffe3c9495d9fa15a114061328c3fd9cac074910276914ebfd";
    public static final String CODE_UNLOCK_HINTS_SHA256 = "41d331d89d27c8d0672f07693e25ecd85436fa07d6837858fc5cdfd2fb1571d8";
    public static final String CODE_UNLOCK_PACKS_SHA256 = "93ab81e85632fb811c09f2e0287d9c277710e208d65627724065d54b761f613e";
    public static final String CODE_SKIP_ALL_SHA256 = "58ade74b69d8d0cd44d1242e69ff52a8ec25173f2484c985c891aa2dffadd1fd";
    public static final String CODE_ALL_CONSUMPTION_SHA256 = "791ba6a8c98e35599f804a07fe477b9be8d848312d4f5c386e472a336bdfd8a5";
    public static final String CODE_HINT_CONSUMPTION_SHA256 = "a2920e7b415ec659a3309494b3e1b64574ba3a4fe89f8ca34db73853fac1f5dc";
    public static final String CODE_PACKS_CONSUMPTION_SHA256 = "cb4dd2caa1779fd99d48c05bd583b4a888627ec84e371b8ad7985cc54398d5e0";
    public static final String CODE_SET_SERVER_SHA256 = "4d83689327c26f8e491404926f6768464d49efe9d7a605495e1a6a0710347c09";
    /**
     * Expected number of words for the set-server code. Input with a different count does not
     * match this code's word-count rule.
     */
    public static final int CODE_SET_SERVER_WORD_COUNT = 2;
    public static final String CODE_USR_UNLOCK_SHA256 = "5cbbc3fe6e375cb0cae99c92f3829d31e5ab958d336cbf83dd09e10db8f9cf75";
    public static final String CODE_FAST_HINT_SHA256 = "835ef36b16605cca8a96e9921cd9997f9aad83e21fdcf896f7e6825202efc15e";
    /**
     * Expected number of words for the fast-hint code, counted the same way as the set-server
     * count.
     */
    public static final int CODE_FAST_HINT_WORD_COUNT = 4;
    public static final String CODE_NIGHT_MODE_CONSUMPTION_SHA256 = "3d0b25a402b9fcf6024f93c23696ddaa91c0a167db90f078a90da45aff27e815";
    public static final String CODE_NIGHT_MODE_SHA256 = "e5df9dee76c99152450eac52f2916908e6fea22b32dd0238cda068db15ed0434";

    /**
     * Keyword digests whose names pair them with the production and test hosts in
     * BuildServerConstants.
     */
    public static final String PRODUCTION_SERVER_KEYWORD_SHA256 = "6754af9632a2745e85c293e5aac0863370d9bd3330b9938c00cadfd215227d77";
    public static final String TEST_SERVER_KEYWORD_SHA256 = "9f86d081884c7d659a2feaa0c55ad015a3bf4f1b2b0b822cd15d6c15b0f00a08";
}
