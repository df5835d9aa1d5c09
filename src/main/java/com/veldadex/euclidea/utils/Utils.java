/*
 * General helpers. Strings and drawables are looked up by resource name, and preferences live in
 * one private file. There are array and list conversions, random picks, locale switching, and a
 * check that the Application is EuclideaApplication before initialization runs. String lookups go
 * through getStringResId, which gives 0 for an unknown name; getStringOrNull turns that into null
 * and getString into an empty string.
 */
package com.veldadex.euclidea.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.util.Log;

import androidx.fragment.app.FragmentActivity;

import com.veldadex.euclidea.EuclideaApplication;

import java.lang.reflect.Array;
import java.util.List;
import java.util.Locale;
import java.util.Random;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

public class Utils {

    private final static String TAG = Utils.class.getSimpleName();

    private static final String ISO_FORMAT_DATE = "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'";

    public static final String WEB_ADDRESS = "http://www.geometry-game.example/";

    /**
     * The Z in the pattern is quoted, so it is written and matched as the letter, not as a zone
     * offset.
     */
    public static final  IsoDateFormat DATE_FORMAT = new IsoDateFormat(ISO_FORMAT_DATE);

    /**
     * Retry count and pause for getEuclideaApplication: at most five waits of 1000 ms, about five
     * seconds in all.
     */
    private static final int CLASS_CAST_RETRIES_COUNT = 5;
    private static final long SLEEP_TIME_BETWEEN_RETRIES = 1000;

    /**
     * Returns the installer package name that the PackageManager records for this app.
     */
    public static String catchPirate(Context context) throws RuntimeException {

        return context.getPackageManager().getInstallerPackageName(context.getPackageName());
    }

    public static <T> CopyOnWriteArrayList<T> getCopyOnWrite(List<T> list) {
        return new CopyOnWriteArrayList<>(list);
    }

    public static int getDrawableResId(Context context, String imageName) {

        return context.getResources().getIdentifier(imageName, "drawable", context.getPackageName());
    }

    /**
     * If context is EuclideaApplication, runs runnable only while the app is not yet initialized,
     * then returns. Otherwise it sleeps between attempts, and an interrupt is logged while the
     * loop goes on. After all attempts it throws RuntimeException for a null context and
     * ClassCastException for any other type. The calling thread is blocked while it waits.
     */
    public static void getEuclideaApplication(Context context, Runnable runnable) {

        for (int index = 1; index <= CLASS_CAST_RETRIES_COUNT; index++) {

            if (context instanceof EuclideaApplication) {

                if (!((EuclideaApplication) context).isInitialized()) {

                    runnable.run();
                }

                return;
            } else {

                try {

                    Thread.sleep(SLEEP_TIME_BETWEEN_RETRIES);

                } catch (InterruptedException e) {

                    Log.e(TAG, "Sleep interrupted.", e);
                }
            }
        }

        if (context == null) {

            throw new RuntimeException("Can't cast null to EuclideaApplication!");
        } else {

            throw new ClassCastException("Can't cast Application to EuclideaApplication after "
                    + CLASS_CAST_RETRIES_COUNT + " retries!");
        }
    }

    /**
     * Picks a uniformly random element with a new Random on each call; an empty list makes nextInt
     * throw IllegalArgumentException.
     */
    public static <T> T getRandomElement(List<T> stringList) {

        Random random = new Random();
        return stringList.get(random.nextInt(stringList.size()));
    }

    public static String getRandomId() {

        return UUID.randomUUID().toString();
    }

    /**
     * All callers share this one preferences file, private to the app.
     */
    public static SharedPreferences getSharedPreferences(Context context) {

        return context.getSharedPreferences("geomPreferencesFile", Context.MODE_PRIVATE);
    }

    public static String getString(Context context, String resourceIdentifier) {

        String result = getStringOrNull(context, resourceIdentifier);
        return (result == null) ? "" : result;
    }

    public static String getStringOrNull(Context context, String resourceIdentifier) {

        int resourceId = getStringResId(context, resourceIdentifier);
        // getIdentifier gives 0 when no string resource has that name, and that is mapped to null.
        return (resourceId == 0) ? null : context.getString(resourceId);
    }

    public static int getStringResId(Context context, String resourceIdentifier) {

        return context.getResources().getIdentifier(resourceIdentifier, "string", context.getPackageName());
    }

    public static boolean isAppInitialized(Context context) {

        return (context instanceof EuclideaApplication
                && ((EuclideaApplication) context).isInitialized());
    }

    public static boolean isAppInitialized(FragmentActivity fragmentActivity) {

        return (fragmentActivity != null
                && fragmentActivity.getApplicationContext() instanceof EuclideaApplication
                && ((EuclideaApplication) fragmentActivity.getApplicationContext()).isInitialized());
    }

    /**
     * true stores the key as true and false removes it, so a read with default false sees the same
     * value. apply writes to disk asynchronously.
     */
    public static void savePreference(SharedPreferences preferences,
                                      String key,
                                      boolean condition) {

        SharedPreferences.Editor editor = preferences.edit();

        if (condition) {

            editor.putBoolean(key, true);
        } else {

            editor.remove(key);
        }

        editor.apply();
    }

    /**
     * A null value removes the key instead of storing null.
     */
    public static void savePreference(SharedPreferences preferences,
                                      String key,
                                      String value) {

        SharedPreferences.Editor editor = preferences.edit();

        if (value != null) {

            editor.putString(key, value);
        } else {

            editor.remove(key);
        }

        editor.apply();
    }

    public static String[] toArray(List<String> list) {
        return list.toArray(new String[list.size()]);
    }

    /**
     * clazz is needed because the element type is erased at runtime; Array.newInstance builds a
     * T[] of the right size for toArray to fill.
     */
    public static <T> T[] toArray(List<T> list, Class<T> clazz) {

        return list.toArray((T[]) Array.newInstance(clazz, list.size()));
    }

    public static String[] toArray(Set<String> set) {

        return set.toArray(new String[set.size()]);
    }

    /**
     * Changes the JVM default locale and the locale of this context's Resources, so later lookups
     * through this context use language, given as a BCP 47 tag. Views already inflated keep their
     * text.
     */
    public static void updateResourcesLegacy(Context context, String language) {

        Locale locale = Locale.forLanguageTag(language);
        Locale.setDefault(locale);

        Resources res = context.getResources();
        Configuration config = res.getConfiguration();
        config.locale = locale;
        res.updateConfiguration(config, res.getDisplayMetrics());
    }
}
