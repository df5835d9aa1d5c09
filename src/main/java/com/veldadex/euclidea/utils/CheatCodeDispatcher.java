/*
 * Matches entered cheat codes against CheatCodeConstants. The text is split into words on white
 * space, and each word is compared by its SHA-256 digest, written as lowercase hex like the
 * constants, so no code word is kept in plain text. The first word names the command: most
 * commands are that word alone, the set-server command takes a keyword naming the production or
 * the test host, and the fast-hint command takes three numbers, hours, minutes and seconds, for
 * the free hint timer. Text that matches no command calls nothing.
 */
package com.veldadex.euclidea.utils;

import com.veldadex.euclidea.constants.CheatCodeConstants;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class CheatCodeDispatcher {

    /**
     * What a settings command does; dispatchSettingsCommand calls at most one method per command.
     */
    public interface Actions {
        void lockAll();

        void lockHints();

        void lockNightMode();

        void lockPacks();

        /**
         * The fast-hint code came with words that are not a valid time.
         */
        void rejectFreeHintTimer();

        /**
         * @param time hint delay in milliseconds
         */
        void setFreeHintTimer(int time);

        void setServer(String host);

        void skipAll();

        void unlockAll();

        void unlockHints();

        void unlockNightMode();

        void unlockPacks();
    }

    private CheatCodeDispatcher() {
    }

    /**
     * True only when the whole text, surrounding white space aside, is the main-screen unlock
     * code.
     */
    public static boolean isMainScreenUnlock(String text) {
        String[] words = splitWords(text);
        return words.length == 1 && CheatCodeConstants.CODE_USR_UNLOCK_SHA256.equals(sha256Hex(words[0]));
    }

    public static void dispatchSettingsCommand(String command, Actions actions, String productionHost, String testHost) {
        String[] words = splitWords(command);
        if (words.length == 0) {
            return;
        }
        String code = sha256Hex(words[0]);
        if (CheatCodeConstants.CODE_SET_SERVER_SHA256.equals(code)) {
            String host = serverHost(command, productionHost, testHost);
            if (host != null) {
                actions.setServer(host);
            }
            return;
        }
        if (CheatCodeConstants.CODE_FAST_HINT_SHA256.equals(code)) {
            int time = words.length == CheatCodeConstants.CODE_FAST_HINT_WORD_COUNT ? hintTimeMillis(words) : -1;
            if (time < 0) {
                actions.rejectFreeHintTimer();
            } else {
                actions.setFreeHintTimer(time);
            }
            return;
        }
        // The remaining commands are one word each.
        if (words.length != 1) {
            return;
        }
        switch (code) {
            case CheatCodeConstants.CODE_UNLOCK_ALL_SHA256:
                actions.unlockAll();
                break;
            case CheatCodeConstants.CODE_UNLOCK_HINTS_SHA256:
                actions.unlockHints();
                break;
            case CheatCodeConstants.CODE_UNLOCK_PACKS_SHA256:
                actions.unlockPacks();
                break;
            case CheatCodeConstants.CODE_NIGHT_MODE_SHA256:
                actions.unlockNightMode();
                break;
            case CheatCodeConstants.CODE_SKIP_ALL_SHA256:
                actions.skipAll();
                break;
            case CheatCodeConstants.CODE_ALL_CONSUMPTION_SHA256:
                actions.lockAll();
                break;
            case CheatCodeConstants.CODE_HINT_CONSUMPTION_SHA256:
                actions.lockHints();
                break;
            case CheatCodeConstants.CODE_PACKS_CONSUMPTION_SHA256:
                actions.lockPacks();
                break;
            case CheatCodeConstants.CODE_NIGHT_MODE_CONSUMPTION_SHA256:
                actions.lockNightMode();
                break;
            default:
                break;
        }
    }

    /**
     * Returns productionHost or testHost when the command is the set-server code followed by the
     * keyword of that host, and null for any other text.
     */
    public static String serverHost(String command, String productionHost, String testHost) {
        String[] words = splitWords(command);
        if (words.length != CheatCodeConstants.CODE_SET_SERVER_WORD_COUNT
                || !CheatCodeConstants.CODE_SET_SERVER_SHA256.equals(sha256Hex(words[0]))) {
            return null;
        }
        String keyword = sha256Hex(words[1]);
        if (CheatCodeConstants.PRODUCTION_SERVER_KEYWORD_SHA256.equals(keyword)) {
            return productionHost;
        }
        if (CheatCodeConstants.TEST_SERVER_KEYWORD_SHA256.equals(keyword)) {
            return testHost;
        }
        return null;
    }

    /**
     * Reads words 2 to 4 as hours, minutes and seconds; returns -1 when one is not a non-negative
     * number or the total does not fit an int of milliseconds.
     */
    private static int hintTimeMillis(String[] words) {
        long seconds = 0;
        for (int i = 1; i <= 3; i++) {
            long value;
            try {
                value = Long.parseLong(words[i]);
            } catch (NumberFormatException e) {
                return -1;
            }
            if (value < 0 || value > Integer.MAX_VALUE) {
                return -1;
            }
            seconds = seconds * 60 + value;
            if (seconds * 1000 > Integer.MAX_VALUE) {
                return -1;
            }
        }
        return (int) (seconds * 1000);
    }

    private static String[] splitWords(String text) {
        if (text == null || text.trim().isEmpty()) {
            return new String[0];
        }
        return text.trim().split("\\s+");
    }

    private static String sha256Hex(String word) {
        MessageDigest digest;
        try {
            digest = MessageDigest.getInstance("SHA-256");
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
        StringBuilder hex = new StringBuilder();
        for (byte b : digest.digest(word.getBytes(StandardCharsets.UTF_8))) {
            hex.append(String.format("%02x", b));
        }
        return hex.toString();
    }
}
