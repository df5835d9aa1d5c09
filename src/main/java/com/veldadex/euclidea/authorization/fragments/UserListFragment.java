/*
 * Shows the device's user list, lets the user switch accounts, sign in with a password, or ask to
 * add a new user, and reports current-user changes to the host. Tapping a row switches the user at
 * once through UserManager. Entering a password runs an AuthManager sign-in with a success block
 * and a fail block built here, both tied to the same SignInFields. The fragment listens to
 * UserManager property changes only between onStart and onStop, and forwards "currentUserKey"
 * changes to the UserListInteractionListener, which must be set through setListener before any
 * callback fires.
 */
package com.veldadex.euclidea.authorization.fragments;

import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;

import androidx.annotation.NonNull;

import com.veldadex.euclidea.R;
import com.veldadex.euclidea.authorization.adapters.UserAdapter;
import com.veldadex.euclidea.authorization.adapters.interfaces.OnUserItemClickListener;
import com.veldadex.euclidea.authorization.fragments.interfaces.UserListInteractionListener;
import com.veldadex.euclidea.authorization.managers.AuthManager;
import com.veldadex.euclidea.dialogs.UniversalDialog;
import com.veldadex.euclidea.managers.UserManager;
import com.veldadex.euclidea.models.User;
import com.veldadex.euclidea.utils.ConnectivityChecker;
import com.veldadex.euclidea.utils.UIUtils;
import com.veldadex.euclidea.utils.UniversalDialogCallable;
import com.veldadex.euclidea.utils.UserException;
import com.veldadex.euclidea.utils.Utils;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

public class UserListFragment extends AuthFragment implements PropertyChangeListener {

    private static final String TAG = "UserListFragment";
    private static final String LAST_SHOWN_PASSWORD_AREA = "lastShownPasswordArea";
    private static final String LAST_SHOWN_TEXT_PARAMS = "lastShownTextParams";

    private UserAdapter userAdapter;
    private ListView userList;

    private Button addUserButton;

    /**
     * When true, the bottom gradient stays invisible whatever the scroll position; it is set
     * through setGradientVisibilityFlagInPasswordEditMode.
     */
    private boolean isGradientHidden = false;
    private UserListInteractionListener listener;

    public UserListFragment() {}

    // Centers the button text manually, taking the left drawable into account.
    private void centreTextInButtonWithDrawableLeft(Button button) {
        // Index 0 of the relative compound drawables is the start drawable; with none there is
        // nothing to balance, so the layout's own gravity stays.
        BitmapDrawable bitmapDrawable = (BitmapDrawable) button.getCompoundDrawablesRelative()[0];

        if (bitmapDrawable == null) {
            return;
        }

        String initialButtonText = button.getText().toString();

        Rect rect = new Rect();
        Paint paint = button.getPaint();

        paint.getTextBounds(initialButtonText, 0, initialButtonText.length(), rect);
        // Space the centred layout needs: the text width plus room for the drawable on both sides.
        // Example: text 200 px and drawable 40 px give 280; a button measured at 250 falls back to
        // start alignment.
        int textStartPosition = rect.width() + 2 * bitmapDrawable.getIntrinsicWidth();

        if (button.getMeasuredWidth() < textStartPosition) {
            button.setGravity(Gravity.START | Gravity.CENTER_VERTICAL);
        } else {
            // Adding the drawable's width to the right padding mirrors the drawable on the left,
            // so the text is centred across the whole button rather than in the space beside the
            // drawable.
            button.setPadding(button.getPaddingLeft(), button.getPaddingTop(), button.getPaddingRight() + bitmapDrawable.getIntrinsicWidth(), button.getPaddingBottom());
            button.setGravity(Gravity.CENTER);
        }
    }

    public void setListener(UserListInteractionListener listener) {
        this.listener = listener;
    }

    @NonNull
    private UniversalDialogCallable getFailBlock(final AuthManager.SignInFields signInFields) {
        return new UniversalDialogCallable() {
            @Override
            public Object call() throws Exception {
                // An email with no local user ends here, with the spinner hidden.
                User user = UserManager.getUserWithEmail(signInFields.email);
                if (user == null) {
                    hideSpinner();
                    return null;
                }

                UserManager userManager = UserManager.getManager();
                // Local fallback: a known user whose stored hash matches the entered password, and
                // who needs no reauthentication, is switched in even though the sign-in failed;
                // otherwise the wrong-password message is shown.
                if (userManager.isReauthenticationRequired(user) || !userManager.comparePasswordHash(user, signInFields.password)) {
                    // The message and spinner update happen only while the spinner from
                    // onInputPasswordComplete is still showing.
                    if (isSpinnerStarted()) {
                        hideSpinner();
                        UserListFragment.this.userAdapter.showWrongPasswordMessage();
                        if (getActivity() != null) {
                            UIUtils.hideNavigation(getActivity().getWindow());
                        }
                    }
                } else {
                    hideSpinner();
                    UserManager.getManager().changeUser(user);
                }
                return null;
            }
        };
    }

    @NonNull
    private UniversalDialogCallable getSuccessBlock(final AuthManager.SignInFields signInFields) {
        return new UniversalDialogCallable() {
            @Override
            public Object call() throws Exception {
                User user = UserManager.getUserWithEmail(signInFields.email);

                UserManager userManager = UserManager.getManager();
                // Merges the entered fields and the server response held by AuthManager into the
                // local user before making it current, then clears the response so a later sign-in
                // cannot reuse it.
                userManager.updateUser(user, signInFields, AuthManager.getManager().getResponseFields());
                userManager.changeUser(user);
                AuthManager.getManager().clearResponseFields();
                hideSpinner();
                return null;
            }
        };
    }

    private void onChangeUser(User user) {
        listener.onUserListFragmentDidChangeUser(user);
    }

    public void onClickForgotPassword() {
        listener.onForgotPasswordButtonPress();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The adapter is built in onCreate, not onCreateView, so it outlives view recreation and
        // is reattached to each new ListView.
        userAdapter = new UserAdapter(this, new OnUserItemClickListener() {
            @Override
            public void onUserItemClick(User user) {
                UserManager.getManager().changeUser(user);
            }
        });
        // The open password row and its text come back after recreation.
        if (savedInstanceState != null) {
            userAdapter.setLastShownPasswordArea(savedInstanceState.getInt(LAST_SHOWN_PASSWORD_AREA, -1));
            userAdapter.setLastShownTextParams(savedInstanceState.getBundle(LAST_SHOWN_TEXT_PARAMS));
        }
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.auth_user_list, container, false);

        final ImageView gradient = rootView.findViewById(R.id.bottom_gradient);

        userList = rootView.findViewById(R.id.userList);
        userList.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        userList.setAdapter(userAdapter);

        userList.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {}

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                if (isGradientHidden) {
                    gradient.setVisibility(View.INVISIBLE);
                    return;
                }

                // Hides the gradient once the last row is on screen. Example: 10 rows, 4 visible
                // gives a threshold of 5, so the first row 6 (rows 6 to 9) hides it and the first
                // row 5 shows it; when every row fits, e.g. 3 of 3, the threshold is -1 and it is
                // always hidden.
                if (firstVisibleItem > totalItemCount - visibleItemCount - 1) {
                    gradient.setVisibility(View.INVISIBLE);
                } else {
                    gradient.setVisibility(View.VISIBLE);
                }
            }
        });

        addUserButton = rootView.findViewById(R.id.newUserButton);
        addUserButton.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                // Removing the listener first makes the centring run once, on the first pre-draw,
                // when the button's measured width is known; returning true lets that frame draw.
                addUserButton.getViewTreeObserver().removeOnPreDrawListener(this);
                centreTextInButtonWithDrawableLeft(addUserButton);
                return true;
            }
        });

        UIUtils.setAnimatedOnTouchListener(addUserButton, new Runnable() {
            @Override
            public void run() {
                listener.onCreateNewUserButtonPress();
            }
        });

        return rootView;
    }

    public void onInputPasswordComplete(String email, String password) {
        // Offline input stops here before the spinner is shown, so nothing has to be undone.
        if (!ConnectivityChecker.isConnected(getActivity())) {
            UniversalDialog.getNoConnectionDialog().show(getActivity());
            return;
        }

        showSpinner();

        try {
            AuthManager.SignInFields fields = new AuthManager.SignInFields();
            fields.email =  email;
            fields.password = password;

            UniversalDialogCallable successBlock = getSuccessBlock(fields);
            UniversalDialogCallable failBlock = getFailBlock(fields);
            AuthManager.getManager().signIn(fields, successBlock, failBlock);

        } catch (UserException e) {
            UniversalDialog.getAuthOkDialogWithErrorMessage(e.getMessageId()).show(getActivity());
            hideSpinner();
        }
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        outState.putInt(LAST_SHOWN_PASSWORD_AREA, userAdapter.getLastShownPasswordArea());
        outState.putBundle(LAST_SHOWN_TEXT_PARAMS, userAdapter.getLastShownTextParams());
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onStart() {
        super.onStart();

        // onStart and onStop share this check, so the listener is added and removed under the same
        // condition.
        if (!Utils.isAppInitialized(getActivity())) {
            return;
        }

        UserManager.getManager().addChangeListener(this);
    }

    @Override
    public void onStop() {
        super.onStop();

        if (!Utils.isAppInitialized(getActivity())) {
            return;
        }

        UserManager.getManager().removeChangeListener(this);
    }

    public void onTogglePasswordAreaVisibilityOnItem(int position) {
        userList.setSelection(position);
    }

    @Override
    public void propertyChange(PropertyChangeEvent evt) {
        // Only current-user changes are forwarded; the new value is expected to be a User.
        if ("currentUserKey".equals(evt.getPropertyName())) {
            onChangeUser((User)evt.getNewValue());
        }
    }

    public void setAddUserButtonVisibility(boolean isVisible) {
        // Valid only after onCreateView, since addUserButton is assigned there.
        addUserButton.setVisibility(UIUtils.getViewPresence(isVisible));
    }

    public void setGradientVisibilityFlagInPasswordEditMode(boolean isVisible) {
        // Takes effect on the list's next onScroll callback, not at once.
        isGradientHidden = !isVisible;
    }
}
