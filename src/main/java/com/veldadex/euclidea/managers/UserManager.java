/*
 * Keeps a single manager, built by initManager, that tracks which Realm User is current and owns
 * the per-user UserData records holding progress and settings. The current id is cached in memory
 * and persisted in SharedPreferences, with a fallback to the Unauthorized user when nothing valid
 * is saved; the constructor makes sure that user and the current user's UserData exist. Switching
 * users goes through setCurrentUser, which persists the id and sends a PropertyChangeEvent to
 * registered listeners. Sign-in results are merged into existing users, password hashes are SHA-1
 * of password plus email, and a set of user ids needing re-authentication is kept in preferences.
 */
package com.veldadex.euclidea.managers;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.veldadex.euclidea.R;
import com.veldadex.euclidea.authorization.managers.AuthManager;
import com.veldadex.euclidea.dialogs.UniversalDialog;
import com.veldadex.euclidea.models.User;
import com.veldadex.euclidea.models.UserData;
import com.veldadex.euclidea.utils.AeSimpleSha1;
import com.veldadex.euclidea.utils.ThemeUtils;
import com.veldadex.euclidea.utils.UserException;
import com.veldadex.euclidea.utils.Utils;

import cz.msebera.android.httpclient.util.TextUtils;

import io.realm.Realm;
import io.realm.RealmResults;
import io.realm.Sort;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.UnsupportedEncodingException;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.Set;

import androidx.annotation.NonNull;

/**
 * Class for managing user on the device. User can be "local" (not synced with the server),
 * "default" (the user by default is called "Unauthorized"), or "regular".
 * To get the instance, {@link #initManager(Context)} must be called.
 */

public class UserManager {
    /**
     * Realm field names used in queries; they must match the User and UserData property names.
     */
    private static final String USER_ID_FIELD = "userId";
    private static final String USER_NAME_FIELD = "name";
    private static final String USER_EMAIL_FIELD = "email";

    /**
     * SharedPreferences keys for the persisted current user id and for the string set of user ids
     * that must sign in again.
     */
    private static final String CURRENT_USER_ID_KEY = "CurrentUserId";
    private static final String REAUTHENTICATION_REQUIRED_USER_IDS_KEY = "ReauthenticationRequiredUserIds";

    private static final String TAG = "UserManager";
    /**
     * Property name carried by every event fired from setCurrentUser, so listeners can filter on
     * it.
     */
    public static final String DID_CHANGE_USER_KEY = "currentUserKey";
    /**
     * Set once by initManager; getManager throws until then.
     */
    private static UserManager manager = null;
    private ArrayList<PropertyChangeListener> listeners = new ArrayList<>();
    /**
     * Cache of the current id, filled lazily by getCurrentUserId and replaced by setCurrentUser;
     * volatile so a write on one thread is seen by reads on others.
     */
    private volatile String currentUserId = null;
    private SharedPreferences sharedPreferences;
    /**
     * Held in memory only and never written to preferences, so it is lost when the process ends.
     */
    private String emailToRecreateUser;

    /**
     * Handles the data-migration prompt. Confirm swaps UserData between the Unauthorized user and
     * the newest user, so offline progress moves to the newest user, asks ProgressManager to
     * expect a combine, then switches to that user; cancel switches without moving any data.
     */
    private final UniversalDialog.ClickListener dataMigrationDialogListener = new UniversalDialog.ClickListener() {
        @Override
        public void onConfirmButtonClick() {
            User lastCreatedUser = getLastCreatedUser();
            swapDataWithUnauthorizedUser(lastCreatedUser);
            ProgressManager.getManager().expectToCombineProgress();
            changeUser(lastCreatedUser);
        }

        @Override
        public void onCancelButtonClick() {
            // The night mode choice is read before the switch and written back after it, so the
            // setting in effect before changing user is kept.
            boolean isNightModeSelected = ThemeUtils.isNightModeSelected();
            changeUser(getLastCreatedUser());
            ThemeUtils.setNightModeSelected(isNightModeSelected);
        }
    };

    // Prevents direct instance creation
    private UserManager(Context context) {
        // Must be assigned first, since getCurrentUserId below reads and may write the saved id.
        this.sharedPreferences = Utils.getSharedPreferences(context);
        // Ensures the Unauthorized user exists so getSavedUserId has a fallback id.
        getDefaultUser();
        // A current user without UserData gets a fresh record here, so later getCurrentUserData
        // calls find one.
        if (getUserData(getCurrentUserId()) == null) {
            createUserData(getCurrentUserId());
        }
    }

    /**
     * Persists only when the id was actually present, so unknown ids cause no write.
     */
    private void clearReauthenticationRequired(String userId) {
        Set<String> userIds = getReauthenticationRequiredUserIds();
        if (userIds.remove(userId)) {
            saveReauthenticationRequiredUserIds(userIds);
        }
    }

    private User createDefaultUser() {
        // Stores a new User, then returns the stored copy found through getDefaultUser rather than
        // the unmanaged object given to copyToRealm.
        DatabaseManager.updateWithinTransaction(new Runnable() {
            @Override
            public void run() {
                Realm realm = openRealm();
                realm.copyToRealm(new User());
            }
        });
        return getDefaultUser();
    }

    /**
     * Creates the UserData record keyed by userId, with its sync-progress, reset-progress and
     * sync-solutions timestamps starting at 0.
     */
    private void createUserData(final String userId) {
        DatabaseManager.updateWithinTransaction(new Runnable() {
            @Override
            public void run() {
                Realm realm = openRealm();
                UserData userData = realm.createObject(UserData.class);
                userData.realmSet$userId(userId);
                userData.setTimestamp("sync_progress_timestamp_key", 0L);
                userData.setTimestamp("reset_progress_timestamp", 0L);
                userData.setTimestamp("sync_solutions_timestamp_key", 0L);
                realm.copyToRealm(userData);
            }
        });
    }

    private String encryptPasswordAndEmail(String password, String email) {
        String fullPassword = password + email;
        try {
            return AeSimpleSha1.sha1(fullPassword);
        } catch (NoSuchAlgorithmException | UnsupportedEncodingException e) {
            Log.w(TAG, "Password encryption failed. " + e.getMessage());
            return "";
        }
    }

    private User getDefaultUser() {
        User defaultUser = UserManager.getUserWithName("Unauthorized");
        if (defaultUser == null) {
            defaultUser = createDefaultUser();
        }
        return defaultUser;
    }

    /**
     * Sorted oldest to newest by creationDate, so last() yields the most recently created user,
     * the Unauthorized one included.
     */
    public static User getLastCreatedUser() {
        return (User) openRealm().where(User.class)
                .sort("creationDate", Sort.ASCENDING)
                .findAll()
                .last();
    }

    public static UserManager getManager() {
        if (manager == null) {
            throw new RuntimeException(TAG + " must be initialized with Context first.");
        }
        return manager;
    }

    /**
     * Returns a fresh copy, because the set returned by getStringSet must not be modified; callers
     * can then add or remove ids and save it back.
     */
    private Set<String> getReauthenticationRequiredUserIds() {
        return new HashSet<>(sharedPreferences.getStringSet(REAUTHENTICATION_REQUIRED_USER_IDS_KEY, new HashSet<>()));
    }

    /**
     * Falls back to the Unauthorized user's id when nothing is saved or the saved id no longer
     * matches a stored user, as after deleteUser, and saves that fallback so the next read agrees.
     */
    private String getSavedUserId() {
        String userId = sharedPreferences.getString(CURRENT_USER_ID_KEY, null);
        if (userId == null || UserManager.getUserWithId(userId) == null) {
            userId = getDefaultUser().realmGet$userId();
            saveUserIdToSharedPreferences(userId);
        }
        return userId;
    }

    /**
     * Returns the first User whose field equals the value, or null when none matches.
     */
    private static User getUser(String fieldName, String field) {
        return openRealm().where(User.class)
                .equalTo(fieldName, field)
                .findFirst();
    }

    private static UserData getUserData(String userId) {
        return openRealm().where(UserData.class)
                .equalTo(USER_ID_FIELD, userId)
                .findFirst();
    }

    public static UserData getUserDataWithId(String userId) {
        return getUserData(userId);
    }

    public static User getUserWithEmail(String email) {
        return UserManager.getUser(USER_EMAIL_FIELD, email);
    }

    public static User getUserWithId(String id) {
        return UserManager.getUser(USER_ID_FIELD, id);
    }

    private static User getUserWithName(String userName) {
        return UserManager.getUser(USER_NAME_FIELD, userName);
    }

    public static RealmResults<User> getUsers() {
        return openRealm().where(User.class)
                .findAll();
    }

    /**
     * Lists every user except the Unauthorized one, newest creationDate first.
     */
    public static RealmResults<User> getUsersWithoutUnauthorized() {
        return openRealm().where(User.class)
                .notEqualTo("name", "Unauthorized")
                .sort("creationDate", Sort.DESCENDING).findAll();
    }

    /**
     * Initializes manager with context before it will be used.
     *
     * @param context - application context
     */
    public static void initManager(Context context) {
        // Later calls are ignored, so the first context passed is the one kept.
        if (manager == null) {
            manager = new UserManager(context);
        }
    }

    /**
     * Each listener receives its own PropertyChangeEvent with this manager as source; the loop
     * walks Utils.getCopyOnWrite(listeners) rather than the field itself.
     */
    private void notifyListeners(String changeKey, Object oldValue, Object newValue) {
        for (Object copyListener : Utils.getCopyOnWrite(listeners)) {
            PropertyChangeListener listener = (PropertyChangeListener) copyListener;
            listener.propertyChange(
                    new PropertyChangeEvent(this, changeKey, oldValue, newValue)
            );
        }
    }

    private static Realm openRealm() {
        return DatabaseManager.getManager().openRealm();
    }

    /**
     * commit writes synchronously, so the set is stored before the method returns; the lint
     * warning that prefers apply is suppressed for that reason.
     */
    @SuppressLint("ApplySharedPref")
    private void saveReauthenticationRequiredUserIds(Set<String> userIds) {
        sharedPreferences.edit()
                .putStringSet(REAUTHENTICATION_REQUIRED_USER_IDS_KEY, userIds)
                .commit();
    }

    @SuppressLint("ApplySharedPref")
    private void saveUserIdToSharedPreferences(String userId) {
        SharedPreferences.Editor prefsEditor = sharedPreferences.edit();
        prefsEditor.putString(CURRENT_USER_ID_KEY, userId);
        prefsEditor.commit();
    }

    /**
     * The old user is read before currentUserId changes; in the other order the event's old value
     * would already be the new user. The steps run as cache, persist, then notify.
     */
    private void setCurrentUser(User user) {
        User oldUser = getCurrentUser();
        currentUserId = user.realmGet$userId();
        saveUserIdToSharedPreferences(user.realmGet$userId());
        notifyListeners(DID_CHANGE_USER_KEY, oldUser, user);
    }

    /**
     * Exchanges only the userId keys of the two UserData records, so each user takes over the
     * other's progress and data; both records are looked up before the transaction starts.
     */
    private void swapData(String fromUserId, String toUserId) {
        UserData fromData = UserManager.getUserData(fromUserId);
        UserData toData = UserManager.getUserData(toUserId);
        DatabaseManager.updateWithinTransaction(new Runnable() {
            @Override
            public void run() {
                fromData.realmSet$userId(toUserId);
                toData.realmSet$userId(fromUserId);
            }
        });
    }

    private void swapDataWithUnauthorizedUser(User user) {
        swapData(getDefaultUser().realmGet$userId(), user.realmGet$userId());
    }

    /**
     * The UserData is found by the user's old id, so it must be re-keyed before the User itself;
     * in the other order the lookup would miss.
     */
    private void updateUserId(User user, String userId) {
        DatabaseManager.updateWithinTransaction(new Runnable() {
            @Override
            public void run() {
                UserManager.getUserData(user.realmGet$userId()).realmSet$userId(userId);
                user.realmSet$userId(userId);
            }
        });
    }

    /**
     * Acts only when both password and email are non-empty, and keeps the stored hash if hashing
     * failed and returned an empty string.
     */
    private void updateUserPasswordIfNeeded(final User user, String password, String email) {
        if (!TextUtils.isEmpty(password) && !TextUtils.isEmpty(email)) {
            final String encryptedPasswordAndEmail = encryptPasswordAndEmail(password, email);
            DatabaseManager.updateWithinTransaction(new Runnable() {
                @Override
                public void run() {
                    if (!encryptedPasswordAndEmail.isEmpty()) {
                        user.realmSet$password(encryptedPasswordAndEmail);
                    }
                }
            });
        }
    }

    /**
     * The local id is first aligned with the server's id, which re-keys the UserData too. An empty
     * email or name in the response leaves the stored value; an empty password clears the stored
     * hash and turns rememberUser on.
     */
    private void updateUserWithFields(final User user, final AuthManager.ResponseFields responseFields, final String password) {
        String userId = user.realmGet$userId();
        if (!userId.equals(responseFields.userId)) {
            updateUserId(user, responseFields.userId);
        }
        DatabaseManager.updateWithinTransaction(new Runnable() {
            @Override
            public void run() {
                if (!TextUtils.isEmpty(responseFields.email)) {
                    user.realmSet$email(responseFields.email);
                }
                if (!TextUtils.isEmpty(responseFields.name)) {
                    user.realmSet$name(responseFields.name);
                }
                if (TextUtils.isEmpty(password)) {
                    user.realmSet$password(null);
                    user.realmSet$rememberUser(true);
                }
            }
        });
    }

    /**
     * Adds a new listener to user changer object.
     *
     * @param listener - new listener
     */
    public void addChangeListener(PropertyChangeListener listener) {
        // Duplicates are refused, so each listener is notified once per change.
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    /**
     * Changes current user to the one given.
     *
     * @param user - new current user
     */
    public void changeUser(User user) {
        // Switches and notifies listeners even when the given user is already current.
        setCurrentUser(user);
    }

    /**
     * Changes current user to default user.
     */
    public void changeUserToDefault() {
        changeUser(getDefaultUser());
    }

    public void cleanEmailToRecreateUser() {
        emailToRecreateUser = null;
    }

    /**
     * Checks if given password is correct for the given user.
     *
     * @param user     - to check password for
     * @param password - to compare password for
     * @return true if password is correct, false otherwise
     */
    public boolean comparePasswordHash(User user, String password) {

        // Rebuilds the hash from the given password plus the user's stored email, the same order
        // encryptPasswordAndEmail uses, so it matches only if that email is the one the hash was
        // made with. A hashing failure yields false.
        boolean isOK = false;
        String fullPassword = password + user.realmGet$email();
        String encryptedPassword = null;
        try {
            encryptedPassword = AeSimpleSha1.sha1(fullPassword);
        } catch (NoSuchAlgorithmException | UnsupportedEncodingException e) {
            Log.w(TAG, "Password encryption failed. " + e.getMessage());
        }
        if (encryptedPassword != null) {
            isOK = encryptedPassword.equals(user.realmGet$password());
        }
        return isOK;
    }

    /**
     * Creates and returns requested local user.
     *
     * @param name - to set up in user
     * @return newly created user
     */
    public User createLocalUser(String name) {
        // Local user: no id, email or password hash; rememberUser false and shouldSync true.
        return createUser(null, name, null, null, null, false, true);
    }

    /**
     * Creates and returns requested user.
     *
     * @param userId   - to set up in user
     * @param userName - to set up in user
     * @param email    - to set up in user
     * @param password - to set up in user
     * @return newly created user
     */
    public User createUser(String userId, String userName, String email, String password) {
        String passwordHash = null;
        // Hashes only a non-empty password; otherwise the user is stored with no password hash.
        if (!TextUtils.isEmpty(password)) {
            passwordHash = encryptPasswordAndEmail(password, email);
        }
        return createUser(userId, userName, null, email, passwordHash, true, true);
    }

    /**
     * Copies the new User into Realm, then creates its UserData keyed by the same id; the returned
     * object is the one built here, not the managed copy.
     */
    private User createUser(String uid, String name, String login, String email, String password, boolean rememberUser, boolean shouldSync) {
        final User user = new User(uid, name, login, email, password, rememberUser, shouldSync);
        DatabaseManager.updateWithinTransaction(new Runnable() {
            @Override
            public void run() {
                Realm realm = openRealm();
                realm.copyToRealm(user);
            }
        });
        createUserData(user.realmGet$userId());
        return user;
    }

    /**
     * Deletes requested user and its user data.
     *
     * @param user - to delete
     */
    public void deleteUser(final User user) {
        final String id = user.realmGet$userId();
        // The re-authentication mark is cleared first, so a deleted id does not linger in
        // preferences.
        clearReauthenticationRequired(id);
        DatabaseManager.updateWithinTransaction(new Runnable() {
            @Override
            public void run() {
                // Realm does not delete linked objects along with their parent, so each nested
                // list and object is removed before the UserData rows; deletedSavedSolutions is
                // only cleared, which unlinks its entries without deleting them.
                RealmResults<UserData> usersData = openRealm().where(UserData.class)
                        .equalTo(USER_ID_FIELD, id)
                        .findAll();
                if (usersData.isValid()) {
                    for (UserData userData : usersData) {
                        userData.realmGet$userDefaults().deleteAllFromRealm();
                        userData.realmGet$savedSolutions().deleteAllFromRealm();
                        userData.realmGet$deletedSavedSolutions().clear();
                        userData.realmGet$statistics().realmGet$timeInLevels().deleteAllFromRealm();
                        userData.realmGet$timestamps().deleteAllFromRealm();
                        userData.realmGet$openedHints().deleteAllFromRealm();
                        userData.realmGet$progress().realmGet$levelResults().deleteAllFromRealm();
                        userData.realmGet$progress().deleteFromRealm();
                        userData.realmGet$statistics().deleteFromRealm();
                    }
                    // The UserData rows go after their contents, then every User with this id is
                    // removed.
                    usersData.deleteAllFromRealm();
                }
                RealmResults<User> users = openRealm().where(User.class)
                        .equalTo(USER_ID_FIELD, id)
                        .findAll();
                if (users.isValid()) {
                    users.deleteAllFromRealm();
                }
            }
        });
        Log.d(TAG, "User with id " + id + " was deleted with related UserData");
    }

    /**
     * @return current user.
     */
    public User getCurrentUser() {
        return getUserWithId(getCurrentUserId());
    }

    /**
     * @return current user data.
     */
    public UserData getCurrentUserData() {
        return getUserData(getCurrentUserId());
    }

    /**
     * @return id of current user in the form of String.
     */
    public String getCurrentUserId() {
        // Loaded once from preferences, with the Unauthorized fallback, then served from the cache
        // until setCurrentUser replaces it.
        if (currentUserId == null) {
            currentUserId = getSavedUserId();
        }
        return currentUserId;
    }

    public String getCurrentUserToken() {
        // The token handed out is the current user id itself.
        return getCurrentUserId();
    }

    public UniversalDialog.ClickListener getDataMigrationDialogListener() {
        return dataMigrationDialogListener;
    }

    public String getEmailToRecreateUser() {
        return emailToRecreateUser;
    }

    /**
     * @return true if current user is default and has player progress from offline playing.
     */
    public boolean isDataMigrationAvailable() {
        User currentUser = getCurrentUser();
        UserData currentUserData = getCurrentUserData();
        // True only when isDefault() holds for the current user and it has at least one level
        // result; a default user with 3 results gives true, any other user gives false.
        return currentUser.isDefault() && currentUserData.realmGet$progress().realmGet$levelResults().size() > 0;
    }

    public boolean isReauthenticationRequired(User user) {
        return getReauthenticationRequiredUserIds().contains(user.realmGet$userId());
    }

    /**
     * Checks if the given user name is correct.
     *
     * @param userName - to check
     * @return true if user name is correct, throws exception otherwise
     * @throws UserException with error message
     */
    public boolean isUsernameCorrect(String userName) throws UserException {

        // Never returns false: an existing user with that name throws UserException carrying the
        // authUsernameErrorSame message; otherwise the result is true.
        boolean isOK = false;
        User user = UserManager.getUserWithName(userName);

        if (user != null) {
            throw new UserException(R.string.authUsernameErrorSame);
        } else {
            isOK = true;
        }
        return isOK;
    }

    /**
     * Login a user with the given id. Local user only.
     *
     * @param userId the id of user
     * @return logged in local user
     */
    public User loginLocalUser(String userId) {
        // Uses an explicit transaction on the Realm opened here; the current UserData and User are
        // both looked up by the current id, re-keyed to userId, and the user is marked to sync.
        Realm realm = openRealm();
        realm.beginTransaction();
        UserData currentUserData = getCurrentUserData();
        currentUserData.realmSet$userId(userId);
        User currentUser = getCurrentUser();
        currentUser.realmSet$userId(userId);
        currentUser.realmSet$shouldSync(true);
        realm.commitTransaction();
        return currentUser;
    }

    /**
     * Removes requested listener from listeners list.
     *
     * @param listener - to remove
     */
    public void removeChangeListener(PropertyChangeListener listener) {
        // remove drops one match per call and returns false once none is left.
        while (listeners.remove(listener)) {
            // Removes all duplicates
        }
    }

    public void requireReauthentication(User user) {
        // Adding an id already in the set changes nothing, but the set is still written back.
        Set<String> userIds = getReauthenticationRequiredUserIds();
        userIds.add(user.realmGet$userId());
        saveReauthenticationRequiredUserIds(userIds);
    }

    public void setEmailToRecreateUser(String emailToRecreateUser) {
        this.emailToRecreateUser = emailToRecreateUser;
    }

    public boolean shouldSyncCurrentUser() {
        // False when no current user exists.
        return getCurrentUser() != null && getCurrentUser().realmGet$shouldSync();
    }

    public void toggleRememberUser(final User currentUser, final boolean askPass) {
        // The user is re-read by id, so the stored record is the one updated. rememberUser becomes
        // the opposite of askPass: askPass true stores false.
        final User user = getUserWithId(currentUser.realmGet$userId());
        DatabaseManager.updateWithinTransaction(new Runnable() {
            @Override
            public void run() {
                user.realmSet$rememberUser(!askPass);
            }
        });
    }

    public void updateUser(@NonNull User oldUser,
                           @NonNull AuthManager.SignInFields requestFields,
                           @NonNull AuthManager.ResponseFields responseFields) {
        // Order matters: the re-authentication mark is cleared under the old id before
        // updateUserWithFields may change that id. The hash is then rebuilt from the request's
        // password and email, after updateUserWithFields has cleared it if the password was empty.
        clearReauthenticationRequired(oldUser.realmGet$userId());
        updateUserWithFields(oldUser, responseFields, requestFields.password);
        updateUserPasswordIfNeeded(oldUser, requestFields.password, requestFields.email);
    }

    public void updateUserCreationDate(User user) {
        final User userToUpdate = user;
        DatabaseManager.updateWithinTransaction(new Runnable() {
            @Override
            public void run() {
                // Setting creationDate to now makes this user the one getLastCreatedUser returns
                // and moves it to the top of getUsersWithoutUnauthorized, as long as no stored
                // date is later.
                userToUpdate.realmSet$creationDate(new Date());
            }
        });
    }

}
