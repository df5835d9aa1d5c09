/*
 * Reads and writes per-user settings and timestamps stored as keyed entries in two Realm lists of
 * a UserData. Lookups query a list by its key field and take the first match, and the getters
 * return the caller's default when there is none. Writes run through
 * DatabaseManager.updateWithinTransaction. setDefaults decides between updating an existing entry
 * and appending a new one, and the first element of the list argument chooses the stored type.
 */
package com.veldadex.euclidea.utils;

import androidx.annotation.Nullable;

import com.veldadex.euclidea.managers.DatabaseManager;
import com.veldadex.euclidea.models.Timestamp;
import com.veldadex.euclidea.models.UserData;
import com.veldadex.euclidea.models.UserDefaults;

import io.realm.Realm;
import io.realm.RealmList;
import io.realm.RealmResults;

import java.util.ArrayList;
import java.util.List;

public class UserDataUtils {

    /**
     * Name of the field queried in both the userDefaults and the timestamps lists.
     */
    private static final String KEY_FIELD_NAME = "key";

    public static boolean containsUserDefaultsKey(UserData userData, String key) {

        return (getUserDefaults(userData, key) != null);
    }

    /**
     * Builds a UserDefaults from list, or returns null when nothing fits. In list mode only a
     * non-empty list whose first element is a String is accepted, and the whole list is cast to
     * ArrayList<String>. In single mode only element 0 is used: null is stored as a String, and
     * any type other than String, Integer or Boolean gives null. An empty list in single mode
     * throws IndexOutOfBoundsException.
     */
    @Nullable
    private static <T> UserDefaults createDefaults(String key, List<T> list, boolean isSingleValue) {

        UserDefaults userDefaults = null;
        if (!isSingleValue) {

            if (list.size() > 0 && list.get(0) instanceof String) {

                userDefaults = new UserDefaults(key, (ArrayList<String>) list);
            }
        } else {

            Object o = list.get(0);

            if ((o instanceof String) || o == null) {

                userDefaults = new UserDefaults(key, (String) o);
            } else if (o instanceof Integer) {

                userDefaults = new UserDefaults(key, (Integer) o);
            } else if (o instanceof Boolean) {

                userDefaults = new UserDefaults(key, (boolean) o);
            }
        }
        return userDefaults;
    }

    /**
     * Returns 0 when no timestamp is stored under key, so a missing entry and a stored 0 look the
     * same.
     */
    public static long getTimestamp(UserData userData, String key) {

        Timestamp timestamp = getTimestampForKey(userData, key);
        return (timestamp != null) ? timestamp.getValue() : 0;
    }

    private static Timestamp getTimestampForKey(UserData userData, String key) {

        return userData.realmGet$timestamps().where().equalTo(KEY_FIELD_NAME, key).findFirst();
    }

    @Nullable
    private static UserDefaults getUserDefaults(UserData userData, String key) {

        RealmList<UserDefaults> userDefaults = userData.realmGet$userDefaults();
        return userDefaults.where().equalTo(KEY_FIELD_NAME, key).findFirst();
    }

    /**
     * Each typed getter returns defaultValue only when the key has no entry; an existing entry's
     * value is returned as read from UserDefaults.
     */
    public static ArrayList<String> getUserDefaultsArrayOfStrings(UserData userData, String key, ArrayList<String> defaultValue) {

        UserDefaults userDefaults = getUserDefaults(userData, key);
        return (userDefaults == null) ? defaultValue : userDefaults.getArrayListValue();
    }

    public static Boolean getUserDefaultsBoolean(UserData userData, String key, Boolean defaultValue) {

        UserDefaults userDefaults = getUserDefaults(userData, key);
        return (userDefaults == null) ? defaultValue : userDefaults.getBoolValue();
    }

    public static Integer getUserDefaultsInt(UserData userData, String key, Integer defaultValue) {

        UserDefaults userDefaults = getUserDefaults(userData, key);
        return (userDefaults == null) ? defaultValue : userDefaults.getIntValue();
    }

    public static String getUserDefaultsString(UserData userData, String key, String defaultValue) {

        UserDefaults userDefaults = getUserDefaults(userData, key);
        return (userDefaults == null) ? defaultValue : userDefaults.getValue();
    }

    private static Realm openRealm()  {

        return DatabaseManager.getManager().openRealm();
    }

    /**
     * Deletes every entry whose key is in keys, all in one transaction; the query runs before the
     * transaction and its results are deleted inside it.
     */
    public static void removeUserDefaults(final UserData userData, String ...keys) {

        final RealmResults<UserDefaults> userDefaults =
                userData.realmGet$userDefaults().where().in(KEY_FIELD_NAME, keys).findAll();
        if (userDefaults == null) {

            return;
        }

        DatabaseManager.updateWithinTransaction(new Runnable() {
            @Override
            public void run() {

                userDefaults.deleteAllFromRealm();
            }
        });
    }

    /**
     * A null from createDefaults means the value's type is not supported, and then nothing is
     * stored.
     */
    private static void saveDefaults(final UserData userData, final UserDefaults defaults) {

        if (defaults == null) {

            return;
        }

        final RealmList<UserDefaults> userDefaults = userData.realmGet$userDefaults();
        DatabaseManager.updateWithinTransaction(new Runnable() {
            @Override
            public void run() {

                userDefaults.add(defaults);
            }
        });
    }

    /**
     * Updates the existing entry in place when key is present, otherwise creates and appends a new
     * one; in both cases list follows the type rules of createDefaults. Example: a list of one
     * true with isSingleValue set stores a Boolean entry.
     */
    public static <T> void setDefaults(final UserData userData, final String key, final List<T> list, boolean isSingleValue) {

        UserDefaults userDefaults = getUserDefaults(userData, key);
        if (userDefaults != null) {

            setValueToDefaults(userDefaults, list, isSingleValue);
        } else {

            UserDefaults defaults = createDefaults(key, list, isSingleValue);
            saveDefaults(userData, defaults);
        }
    }

    /**
     * Looks up the entry before the transaction starts. Inside the transaction it either sets the
     * existing value or passes a new Timestamp through realm.copyToRealm and appends the returned
     * object, so repeated calls for one key do not add entries.
     */
    public static void setTimestamp(final UserData userData, final String key, final long value) {

        final Timestamp timestamp = getTimestampForKey(userData, key);
        final RealmList<Timestamp> timestamps = userData.realmGet$timestamps();
        DatabaseManager.updateWithinTransaction(new Runnable() {
            @Override
            public void run() {

                Realm realm = openRealm();
                if (timestamp == null) {

                    Timestamp newTimestamp = realm.copyToRealm(new Timestamp(key, value));
                    timestamps.add(newTimestamp);
                } else {

                    timestamp.setValue(value);
                }
            }
        });
    }

    /**
     * Writes list into an existing entry under the same type rules as createDefaults, inside a
     * transaction; an unsupported type leaves the entry unchanged.
     */
    private static <T> void setValueToDefaults(
            final UserDefaults defaults,
            final List<T> list,
            final boolean isSingleValue
    ) {

        DatabaseManager.updateWithinTransaction(new Runnable() {
            @Override
            public void run() {

                if (!isSingleValue) {

                    if (list.size() > 0 && list.get(0) instanceof String) {

                        defaults.setValue((ArrayList<String>) list);
                    }
                } else {

                    Object o = list.get(0);
                    if (o instanceof String || o == null) {

                        defaults.setValue((String) o);
                    } else if (o instanceof Integer) {

                        defaults.setValue((Integer) o);
                    } else if (o instanceof Boolean) {

                        defaults.setValue((boolean)o);
                    }
                }
            }
        });
    }
}
