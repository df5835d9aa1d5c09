/*
 * Lists the stored users from UserManager.getUsersWithoutUnauthorized() as a Realm-backed list. A
 * user who is remembered and needs no reauthentication signs in with one tap on the row. Any other
 * user's row instead opens an inline password area. At most one password area is open at a time,
 * tracked by position and by that row's views, and getView reopens it whenever the row is rebound.
 * The owning UserListFragment reads and restores that position and the edit text's text parameters
 * through the public getters and setters. A password entered with the keyboard's Done action or
 * the sign-in button is passed to the fragment together with the user's email.
 */
package com.veldadex.euclidea.authorization.adapters;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.veldadex.euclidea.R;
import com.veldadex.euclidea.authorization.adapters.interfaces.OnUserItemClickListener;
import com.veldadex.euclidea.authorization.fragments.UserListFragment;
import com.veldadex.euclidea.managers.UserManager;
import com.veldadex.euclidea.models.User;
import com.veldadex.euclidea.utils.TextInputUtils;
import com.veldadex.euclidea.utils.TextSavedStateUtils;
import com.veldadex.euclidea.utils.UIUtils;
import com.veldadex.euclidea.utils.ValidationUtils;

import io.realm.RealmBaseAdapter;

public class UserAdapter extends RealmBaseAdapter<User> {

    /**
     * Sentinel meaning no password area is open; real positions are zero or greater.
     */
    private static final int NO_POSITION = -1;

    private OnUserItemClickListener listener;
    /**
     * Position of the only row whose password area is open, or NO_POSITION; the two fields below
     * hold that row's views once it has been bound or toggled.
     */
    private int lastShownPasswordAreaPosition = NO_POSITION;
    private RelativeLayout lastShownPasswordArea;
    private EditText lastShownPasswordEditText;
    /**
     * Text state that getView applies to the open row's edit text; set by setLastShownTextParams
     * and never cleared by this class.
     */
    private Bundle lastShownTextParams;
    private UserListFragment userListFragment;

    /**
     * Views of one row, looked up once in createViewHolder and stored as the row view's tag so
     * getView can reuse them.
     */
    public static class ViewHolder {

        Button userName;
        RelativeLayout passwordArea;
        ImageView forgotPasswordMark;
        EditText passwordEditText;
        Button signInButton;

        private ViewHolder() {
        }
    }

    public UserAdapter(UserListFragment userListFragment, OnUserItemClickListener listener) {
        super(UserManager.getUsersWithoutUnauthorized());
        this.listener = listener;
        this.userListFragment = userListFragment;
    }

    /**
     * Forgets the open area only if it belongs to the given position, so closing an untracked row
     * leaves the tracking of the open one intact.
     */
    private void clearLastShownItemIfNeeded(int position) {
        if (lastShownPasswordAreaPosition == position) {
            lastShownPasswordArea = null;
            lastShownPasswordEditText = null;
            lastShownPasswordAreaPosition = NO_POSITION;
        }
    }

    /**
     * The listeners wired here capture this user. No row view is recycled (see getItemViewType),
     * so the captured user matches the row as long as the list order is unchanged.
     */
    private ViewHolder createViewHolder(final User user, View convertView) {
        final ViewHolder viewHolder = new ViewHolder();

        viewHolder.userName = convertView.findViewById(R.id.userName);
        viewHolder.passwordArea = convertView.findViewById(R.id.passwordArea);
        viewHolder.forgotPasswordMark = convertView.findViewById(R.id.forgot_password_mark);
        viewHolder.forgotPasswordMark.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                userListFragment.onClickForgotPassword();
            }
        });

        viewHolder.passwordEditText = convertView.findViewById(R.id.passwordEditText);
        // Only the keyboard's Done action submits the password; other actions return false so
        // their default handling still runs.
        TextInputUtils.preparePasswordEditText(userListFragment.getActivity(), new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean handled = false;
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    onInputPasswordComplete(v, user);
                    handled = true;
                }
                return handled;
            }
        }, viewHolder.passwordEditText);

        viewHolder.signInButton = convertView.findViewById(R.id.signInButton);
        UIUtils.setAnimatedOnTouchListener(viewHolder.signInButton, new Runnable() {
            @Override
            public void run() {
                onInputPasswordComplete(viewHolder.passwordEditText, user);
            }
        });

        return viewHolder;
    }

    /**
     * When a different row opens, hides the previously open area and then records the new row;
     * reopening the same position changes nothing. Example: with the area open at 2, opening 5
     * sets area 2 to GONE and the tracked position to 5.
     */
    private void hideLastShowedAreaIfNeeded(RelativeLayout lastShownPasswordArea, EditText lastShownPasswordEditText, int position) {
        if (lastShownPasswordAreaPosition != position) {
            if (this.lastShownPasswordArea != null) {
                this.lastShownPasswordArea.setVisibility(View.GONE);
            }
            this.lastShownPasswordArea = lastShownPasswordArea;
            this.lastShownPasswordEditText = lastShownPasswordEditText;
            this.lastShownPasswordAreaPosition = position;
        }
    }

    private void hideSoftKeyboard() {
        TextInputUtils.hideSoftKeyboard(userListFragment.getActivity());
    }

    /**
     * Empty input clears the field and highlights it, and nothing is submitted. Otherwise focus
     * and the keyboard are dropped before the email and the entered text go to the fragment.
     */
    private void onInputPasswordComplete(TextView v, User user) {
        if (ValidationUtils.isEmpty(v)) {
            v.setText("");
            ValidationUtils.addHighlight(v);
        } else {
            v.clearFocus();
            hideSoftKeyboard();
            userListFragment.onInputPasswordComplete(user.realmGet$email(), ValidationUtils.getText(v));
        }
    }

    private void showSoftKeyboard(EditText editText) {
        TextInputUtils.showSoftKeyboard(editText, userListFragment.getActivity());
    }

    /**
     * Opening shows the area, closes any other open area, focuses the field and shows the
     * keyboard. Closing reverses this and clears tracking only for this position. In both cases
     * the fragment is told which position toggled.
     */
    private void togglePasswordAreaVisibility(ViewHolder viewHolder, int position) {
        RelativeLayout passwordArea = viewHolder.passwordArea;
        EditText passwordEditText = viewHolder.passwordEditText;

        if (passwordArea.getVisibility() != View.VISIBLE) {
            toggleVisibility(passwordArea, true);
            hideLastShowedAreaIfNeeded(passwordArea, passwordEditText, position);

            // The cursor is made visible only when focus was actually granted.
            if (passwordEditText.requestFocus()) {
                passwordEditText.setCursorVisible(true);
            }
            showSoftKeyboard(viewHolder.passwordEditText);
        } else {
            toggleVisibility(passwordArea, false);
            clearLastShownItemIfNeeded(position);
            passwordEditText.clearFocus();
            hideSoftKeyboard(viewHolder.passwordEditText);
        }
        userListFragment.onTogglePasswordAreaVisibilityOnItem(position);
    }

    /**
     * The add-user button and the gradient flag are set to the inverse of the area's visibility,
     * so they are hidden while a password is being typed; the navigation is hidden again on close.
     */
    private void toggleVisibility(RelativeLayout view, boolean visible) {
        view.setVisibility(UIUtils.getViewPresence(visible));
        userListFragment.setAddUserButtonVisibility(!visible);
        userListFragment.setGradientVisibilityFlagInPasswordEditMode(!visible);

        if (!visible) {
            UIUtils.hideNavigation(userListFragment.getActivity().getWindow());
        }
    }

    /**
     * No row is recycled, so the list never passes getView a row built for another position,
     * whose listeners would hold another user, however many users the list holds.
     */
    @Override
    public int getItemViewType(int position) {
        return AdapterView.ITEM_VIEW_TYPE_IGNORE;
    }

    public int getLastShownPasswordArea() {
        return lastShownPasswordAreaPosition;
    }

    /**
     * Null when no area view is tracked; otherwise the current text parameters of the open edit
     * text, for the fragment to save.
     */
    public Bundle getLastShownTextParams() {
        return (lastShownPasswordEditText == null) ? null : TextSavedStateUtils.getTextParams(lastShownPasswordEditText);
    }

    @Override
    public int getViewTypeCount() {
        return 1;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final User user = getItem(position);
        ViewHolder viewHolder;
        if (convertView == null) {
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.auth_user_list_item, parent, false);
            viewHolder = createViewHolder(user, convertView);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        viewHolder.userName.setText(user.realmGet$name());
        // The trailing globe icon appears only for users with shouldSync set; 0 means no drawable
        // on that side.
        viewHolder.userName.setCompoundDrawablesWithIntrinsicBounds(R.drawable.auth_login_button, 0, (user.realmGet$shouldSync()) ? R.drawable.auth_user_global : 0, 0);

        // Remembered users who need no reauthentication sign in by tapping the whole row; everyone
        // else toggles the password area.
        if (user.realmGet$rememberUser() && !UserManager.getManager().isReauthenticationRequired(user)) {
            UIUtils.setAnimatedOnTouchListener(convertView, new Runnable() {
                @Override
                public void run() {
                    hideSoftKeyboard();
                    if (listener != null) {
                        listener.onUserItemClick(user);
                    }
                }
            });
        } else {
            // Final copy so the anonymous click listener can capture the holder.
            final ViewHolder viewHolder2 = viewHolder;
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    togglePasswordAreaVisibility(viewHolder2, position);
                }
            });
        }

        // Restores the open area on rebind. Rows other than the tracked position are collapsed.
        // The tracked row is shown again with its views recorded, any saved text applied and focus
        // requested. This is how a position set through setLastShownPasswordArea becomes visible
        // after recreation.
        if (lastShownPasswordAreaPosition != position) {
            viewHolder.passwordArea.setVisibility(View.GONE);
        } else {
            viewHolder.passwordArea.setVisibility(View.VISIBLE);
            lastShownPasswordArea = viewHolder.passwordArea;
            lastShownPasswordEditText = viewHolder.passwordEditText;
            if (lastShownTextParams != null) {
                TextSavedStateUtils.setTextParams(lastShownPasswordEditText, lastShownTextParams);
            }
            if (viewHolder.passwordEditText.requestFocus()) {
                viewHolder.passwordEditText.setCursorVisible(true);
            }
        }
        return convertView;
    }

    /**
     * Sets only the position; the matching views are picked up when getView next binds that row.
     */
    public void setLastShownPasswordArea(int position) {
        lastShownPasswordAreaPosition = position;
    }

    public void setLastShownTextParams(Bundle textParams) {
        lastShownTextParams = textParams;
    }

    /**
     * Shows the error on the open row's edit text, so an area must be open when this is called.
     */
    public void showWrongPasswordMessage() {
        ValidationUtils.showValidationResult(lastShownPasswordEditText, false, R.string.authEmailOrPasswordError, userListFragment.getActivity());
    }

    private void hideSoftKeyboard(EditText editText) {
        TextInputUtils.hideSoftKeyboard(editText, userListFragment.getActivity());
    }
}
