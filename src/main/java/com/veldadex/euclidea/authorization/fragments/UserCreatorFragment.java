/*
 * Drives the sign-in screen: an email and password form plus Facebook and Google buttons, all of
 * which end in an AuthManager request made with a success callable and a failure callable while a
 * spinner is shown. On success the callable reads AuthManager's response fields. It then either
 * upgrades the current local user in place or reuses or creates a global user, and switches
 * UserManager to that user. The fragment registers with UserManager in onCreateView and
 * unregisters in onDestroyView, and forwards "currentUserKey" changes to the host's
 * UserCreatorInteractionListener. Social sign-in results return through onActivityResult, which
 * routes them by request code to the Google handler or to the Facebook callback manager.
 */
package com.veldadex.euclidea.authorization.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.internal.CallbackManagerImpl;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.Task;
import com.veldadex.euclidea.R;
import com.veldadex.euclidea.authorization.dialogs.DataMigrationDialog;
import com.veldadex.euclidea.authorization.fragments.interfaces.UserCreatorInteractionListener;
import com.veldadex.euclidea.authorization.managers.AuthManager;
import com.veldadex.euclidea.authorization.managers.AuthManager.SignInFields;
import com.veldadex.euclidea.dialogs.UniversalDialog;
import com.veldadex.euclidea.dialogs.utils.DialogUtils;
import com.veldadex.euclidea.managers.UserManager;
import com.veldadex.euclidea.models.User;
import com.veldadex.euclidea.utils.ConnectivityChecker;
import com.veldadex.euclidea.utils.TextInputUtils;
import com.veldadex.euclidea.utils.TextSavedStateUtils;
import com.veldadex.euclidea.utils.UIUtils;
import com.veldadex.euclidea.utils.UniversalDialogCallable;
import com.veldadex.euclidea.utils.UserException;
import com.veldadex.euclidea.utils.Utils;
import com.veldadex.euclidea.utils.ValidationUtils;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.Collections;

public class UserCreatorFragment extends AuthFragment implements PropertyChangeListener {

    private static final String TAG = UserCreatorFragment.class.getSimpleName();
    /**
     * Request code for the Google sign-in intent, matched again in onActivityResult; it must
     * differ from the Facebook login request code checked there.
     */
    private static final int RC_SIGN_IN = 9001;
    /**
     * handleGoogleSignInResult treats these three ApiException status codes as silent: it hides
     * the spinner and shows no error dialog.
     */
    private static final int GOOGLE_UNKNOWN_STATUS_CODE = 12501;
    private static final int GOOGLE_INTERNAL_ERROR_STATUS_CODE = 8;
    private static final int GOOGLE_ERROR_STATUS_CODE = 13;
    /**
     * Bundle keys used both by onSaveInstanceState and by the restore in onActivityCreated, so
     * each side must use the same key for the same field.
     */
    private static final String EMAIL_EDIT_TEXT = "signInEmailEditText";
    private static final String PASSWORD_EDIT_TEXT = "signInPasswordEditText";
    /**
     * Set by the host through setListener and cleared in onDestroyView, so user-change
     * notifications check it for null first.
     */
    private UserCreatorInteractionListener listener;

    private EditText signInEmailEditText;
    private EditText signInPasswordEditText;

    /**
     * Created in registerFacebookCallback during onCreateView; onActivityResult forwards Facebook
     * login results to it, so it has to exist before such a result arrives.
     */
    private CallbackManager callbackManager;

    /**
     * Built in onActivityCreated only while an activity is attached, and used later by
     * signInWithGoogle.
     */
    private GoogleSignInClient googleSignInClient;

    /**
     * Shared by both fields. Previous swaps focus between them. Next or Done on the email field
     * moves to the password field, and on the password field it clears focus and submits. Handled
     * actions return true to consume the event; any other action returns false.
     */
    private final TextView.OnEditorActionListener actionListener = new TextView.OnEditorActionListener() {
        @Override
        public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
            if (actionId == EditorInfo.IME_ACTION_PREVIOUS) {
                if (v == signInEmailEditText) {
                    setFocusAndShowKeyboard(signInPasswordEditText);
                } else if (v == signInPasswordEditText) {
                    setFocusAndShowKeyboard(signInEmailEditText);
                }
                return true;
            } else if (actionId == EditorInfo.IME_ACTION_DONE ||
                actionId == EditorInfo.IME_ACTION_NEXT) {
                if (v == signInEmailEditText) {
                    setFocusAndShowKeyboard(signInPasswordEditText);
                } else if (v == signInPasswordEditText) {
                    v.clearFocus();
                    onInputSignInComplete();
                }
                return true;
            }
            return false;
        }
    };

    private boolean shouldHideLocalUserArea = false;

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Requests a server auth code for the app's server client id rather than relying on a
        // token alone; handleGoogleSignInResult later sends that code to the backend.
        GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
            .requestServerAuthCode(getString(R.string.server_client_id), false)
            .requestEmail()
            .build();

        // Build a GoogleSignInClient with the options specified by gso.
        if (getActivity() != null) {
            googleSignInClient = GoogleSignIn.getClient(getActivity(), gso);
        }

        // The edit texts are already bound here because onCreateView runs before
        // onActivityCreated, so the restored text lands in live views.
        if (savedInstanceState != null) {
            TextSavedStateUtils.setTextParamsFromBundle(signInEmailEditText, EMAIL_EDIT_TEXT, savedInstanceState);
            TextSavedStateUtils.setTextParamsFromBundle(signInPasswordEditText, PASSWORD_EDIT_TEXT, savedInstanceState);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // RC_SIGN_IN goes to the Google handler. The Facebook login request code goes to
        // callbackManager, which then invokes the callback registered in registerFacebookCallback.
        // Every other request code is ignored here.
        if (requestCode == RC_SIGN_IN) {
            Task<GoogleSignInAccount> task = GoogleSignIn.getSignedInAccountFromIntent(data);
            handleGoogleSignInResult(task);
        } else if (requestCode == CallbackManagerImpl.RequestCodeOffset.Login.toRequestCode()){
            callbackManager.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Uses the same isAppInitialized guard as the removal in onDestroyView, so adding and
        // removing the change listener stay paired.
        if (Utils.isAppInitialized(getActivity())) {
            UserManager.getManager().addChangeListener(this);
        }

        View view = inflater.inflate(R.layout.auth_user_creator, container, false);

        signInEmailEditText = view.findViewById(R.id.signInEmailEditText);
        signInPasswordEditText = view.findViewById(R.id.signInPasswordEditText);

        TextInputUtils.preparePasswordEditText(getActivity(), actionListener, signInPasswordEditText);
        prepareEmailEditText(signInEmailEditText);

        // Runs after prepareEmailEditText, so if that helper also sets an input type, this value
        // is the one that remains.
        signInEmailEditText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);

        prepareSignInArea(view);

        ImageButton facebookLoginButton = view.findViewById(R.id.facebook_login_button);
        UIUtils.setSingleClickListener(facebookLoginButton, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                signInWithFacebook();
            }
        });
        // Runs on every view creation and pairs a fresh CallbackManager with the callback
        // registered on the shared LoginManager.
        registerFacebookCallback();

        ImageButton googleLoginButton = view.findViewById(R.id.google_login_button);
        UIUtils.setSingleClickListener(googleLoginButton, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                signInWithGoogle();
            }
        });

        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        if (Utils.isAppInitialized(getActivity())) {
            UserManager.getManager().removeChangeListener(this);
        }
        // Once the view is gone, later user changes are no longer forwarded to the host.
        listener = null;

        // Hides a spinner that a sign-in still in flight may have left running.
        hideSpinner();
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        TextSavedStateUtils.putTextParamsToBundle(signInEmailEditText, EMAIL_EDIT_TEXT, outState);
        TextSavedStateUtils.putTextParamsToBundle(signInPasswordEditText, PASSWORD_EDIT_TEXT, outState);

        super.onSaveInstanceState(outState);
    }

    @Override
    public void onStart() {
        super.onStart();

        if (Utils.isAppInitialized(getActivity())) {
            // Prefills the email field on start when UserManager holds a pending email for
            // recreating a user.
            setEmailToRecreateUserIfNeeded();
        }
    }

    @Override
    public void onStop() {
        super.onStop();

        // The typed email and password are cleared and unhighlighted on every stop, so the fields
        // start out empty the next time the fragment starts.
        removeHighlightFromAllFields();
        TextInputUtils.clearText(signInEmailEditText, signInPasswordEditText);
    }

    @Override
    public void propertyChange(PropertyChangeEvent evt) {
        // Only the current-user property is handled and every other UserManager event is ignored;
        // the new value is cast to User.
        if ("currentUserKey".equals(evt.getPropertyName())) {
            onChangeUser((User) evt.getNewValue());
        }
    }

    public void setListener(UserCreatorInteractionListener listener) {
        this.listener = listener;
    }

    /**
     * A call with an unchanged value returns early; otherwise the flag is stored.
     */
    public void setShouldHideLocalUserArea(Boolean value) {
        if (value == shouldHideLocalUserArea) {
            return;
        }

        shouldHideLocalUserArea = value;
    }

////////////////////////////////////////
/// Sign In

    private void beforeSignInWithSocial() {
        // Shared opening step for Facebook and Google sign-in. The spinner stays up until the
        // success block, the fail block, a Facebook cancel or a silent Google status hides it.
        removeHighlightFromAllFields();
        showSpinner();
    }

    private void finishSuccessBlock() {
        // Clears the response after each success so the next sign-in cannot read a stale response.
        AuthManager.getManager().clearResponseFields();

        hideSpinner();
    }

    @NonNull
    private UniversalDialogCallable getFailBlock() {
        return new UniversalDialogCallable() {
            @Override
            public Object call() {
                // The dialog appears only while the spinner runs. A failure that arrives after a
                // cancel or after teardown has hidden the spinner is therefore dropped silently.
                if (isSpinnerStarted()) {
                    UniversalDialog
                        .getAuthOkDialogWithErrorMessage(this.getMessage(getContext()))
                        .show(requireActivity());

                    hideSpinner();
                }
                return null;
            }
        };
    }

    @NonNull
    private UniversalDialogCallable getSuccessBlock(final SignInFields fields) {
        return new UniversalDialogCallable() {
            @Override
            public Object call() {
                AuthManager.ResponseFields response = AuthManager.getManager().getResponseFields();
                // With no response there is nobody to log in, so the block only cleans up.
                if (response == null) {
                    finishSuccessBlock();
                    return null;
                }

                User user;
                User currentUser = UserManager.getManager().getCurrentUser();
                // A local current user is upgraded in place. Otherwise a stored user with the
                // response email is reused, or a new user is created.
                if (currentUser.isLocal()) {
                    user = loginLocalUser(fields, response);
                } else {
                    user = loginGlobalUser(fields, response);
                }

                // A null user leaves the current user unchanged; loginGlobalUser returns null when
                // it hands off to the data migration dialog.
                if (user != null) {
                    UserManager.getManager().changeUser(user);
                }

                finishSuccessBlock();
                return null;
            }
        };
    }

    private User loginGlobalUser(SignInFields fields, AuthManager.ResponseFields response) {
        // For example, an email that is already stored updates that user with the new fields and
        // response. An unseen email creates a user from the response id, name and email and the
        // typed password. For social sign-in that password comes from a SignInFields object whose
        // fields were never set.
        User user = UserManager.getUserWithEmail(response.email);
        if (user != null) {
            UserManager.getManager().updateUser(user, fields, response);
        } else {
            user = UserManager.getManager().createUser(
                response.userId,
                response.name,
                response.email,
                fields.password
            );
            // When migration is available, the dialog takes over and null is returned, so the
            // success block does not switch users.
            if (UserManager.getManager().isDataMigrationAvailable()) {
                DataMigrationDialog dialog = new DataMigrationDialog();
                DialogUtils.showDialog(dialog, requireActivity());
                user = null;
            }
        }
        return user;
    }

    @NonNull
    private User loginLocalUser(SignInFields fields, AuthManager.ResponseFields response)
        throws UserException
    {
        User currentUser;
        // If a stored user already has the response email, the upgrade fails with authIdError
        // instead of attaching the local user's id to that email.
        User persistedUser = UserManager.getUserWithEmail(response.email);
        if (persistedUser == null) {
            currentUser = UserManager.getManager().loginLocalUser(response.userId);
        } else {
            throw new UserException(R.string.authIdError);
        }
        // The response data is applied first, and only then is the creation date updated on the
        // same user.
        UserManager.getManager().updateUser(currentUser, fields, response);
        UserManager.getManager().updateUserCreationDate(currentUser);

        return currentUser;
    }


    private void onChangeUser(User user) {
        if (listener != null) {
            listener.onUserCreatorDidChangeUser(user);
        }
    }

    private void onInputSignInComplete() {
        TextInputUtils.hideSoftKeyboard(requireActivity());

        // Connectivity is checked before validation, so an offline submit shows the no-connection
        // dialog without highlighting any fields.
        if (!ConnectivityChecker.isConnected(requireActivity())) {
            showNoConnectionDialog();
            return;
        }

        if (!this.validateSignInFields()) {
            return;
        }

        // The values are read only after validation passes. The same fields object later reaches
        // updateUser or createUser through the success block.
        final SignInFields fields = new SignInFields();
        fields.email = ValidationUtils.getText(signInEmailEditText);
        fields.password = ValidationUtils.getText(signInPasswordEditText);

        final UniversalDialogCallable successBlock = getSuccessBlock(fields);
        final UniversalDialogCallable failureBlock = getFailBlock();

        // The spinner must start before the request, because the fail block shows its dialog only
        // while the spinner runs.
        showSpinner();
        AuthManager.getManager().signIn(fields, successBlock, failureBlock);
    }

    private void prepareEmailEditText(EditText... editText) {
        TextInputUtils.prepareEmailEditText(this.getActivity(), actionListener, editText);
    }

    private void prepareSignInArea(View view) {
        UIUtils.setSingleClickListener(view.findViewById(R.id.forgot_pass_quest_mark), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                removeHighlightFromAllFields();
                TextInputUtils.hideSoftKeyboard(requireActivity());
                listener.onForgotPasswordClicked();
            }
        });

        UIUtils.setSingleClickListener(view.findViewById(R.id.sign_up_text_btn), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                removeHighlightFromAllFields();
                TextInputUtils.hideSoftKeyboard(requireActivity());
                listener.onSignUpClicked();
            }
        });

        Button signInButton = view.findViewById(R.id.creatorSignInButton);
        signInButton.setText(ValidationUtils.getText(signInButton));
        // A touch on the button runs the same submit path as pressing Done on the password field.
        UIUtils.setAnimatedOnTouchListener(signInButton, new Runnable() {
            @Override
            public void run() {
                removeHighlightFromAllFields();
                onInputSignInComplete();
            }
        });
    }

    private void registerFacebookCallback() {
        callbackManager = CallbackManager.Factory.create();

        LoginManager.getInstance().registerCallback(callbackManager, new FacebookCallback<LoginResult>() {
            @Override
            public void onSuccess(LoginResult loginResult) {
                // Social sign-in passes an empty SignInFields because nothing was typed. The SDK's
                // current access token is captured here, before the work is posted to the UI
                // thread.
                final SignInFields fields = new SignInFields();
                final UniversalDialogCallable successBlock = getSuccessBlock(fields);
                final UniversalDialogCallable failureBlock = getFailBlock();
                final AccessToken token = AccessToken.getCurrentAccessToken();

                // The AuthManager request is posted to the UI thread rather than started from
                // within the SDK callback.
                requireActivity().runOnUiThread(() -> {
                    AuthManager.getManager().signInWithToken(
                        token.getToken(),
                        "/api/v1/auth/facebook/mobile",
                        successBlock,
                        failureBlock
                    );
                });
            }

            @Override
            public void onCancel() {
                // A cancel only hides the spinner and shows no dialog.
                hideSpinner();
            }

            @Override
            public void onError(FacebookException error) {
                // SDK errors go through the same fail block as server failures, so a dialog
                // appears as long as the spinner is still running.
                final UniversalDialogCallable failBlock = getFailBlock();
                Log.e(TAG, error.getMessage(), error);
                try {
                    failBlock.call();
                } catch (Exception e) {
                    Log.e(TAG, e.getMessage(), e);
                }
            }
        });
    }

    private void removeHighlightFromAllFields() {
        ValidationUtils.removeHighlight(signInEmailEditText, signInPasswordEditText);
    }

    private void setEmailToRecreateUserIfNeeded() {
        // The pending email is used once: it is cleared after the prefill, so later starts do not
        // fill it again.
        String emailToRecreateUser = UserManager.getManager().getEmailToRecreateUser();
        if (emailToRecreateUser != null) {
            signInEmailEditText.setText(emailToRecreateUser);
            setFocusAndShowKeyboard(signInPasswordEditText);
            UserManager.getManager().cleanEmailToRecreateUser();
        }
    }

    private void setFocusAndShowKeyboard(EditText editText) {
        TextInputUtils.showSoftKeyboard(editText, this.getActivity());
    }

    private void showNoConnectionDialog() {
        UniversalDialog.getNoConnectionDialog().show(requireActivity());
    }

    private void signInWithFacebook() {
        if (!ConnectivityChecker.isConnected(requireActivity())) {
            showNoConnectionDialog();
            return;
        }

        beforeSignInWithSocial();

        if (AccessToken.getCurrentAccessToken() != null) {
            LoginManager.getInstance().logOut();
        }

        LoginManager.getInstance().logInWithReadPermissions(this, Collections.singletonList("email"));
    }

    private void signInWithGoogle() {
        if (!ConnectivityChecker.isConnected(requireActivity())) {
            showNoConnectionDialog();
            return;
        }

        beforeSignInWithSocial();

        googleSignInClient.signOut();
        // The result comes back through onActivityResult under RC_SIGN_IN.
        startActivityForResult(googleSignInClient.getSignInIntent(), RC_SIGN_IN);
    }

    /**
     * If either field is empty, both fields are highlighted and false is returned. Otherwise only
     * the email format decides the result, which is shown on the email field; the password is
     * checked only for being non-empty. For example, "a@b" with the password "x" passes the
     * emptiness check and then depends on isEmailAddressValid.
     */
    private boolean validateSignInFields() {
        if (ValidationUtils.isAnyFieldEmpty(signInEmailEditText, signInPasswordEditText)) {
            ValidationUtils.addHighlight(signInEmailEditText, signInPasswordEditText);
            return false;
        }

        boolean validEmail = ValidationUtils.isEmailAddressValid(ValidationUtils.getText(signInEmailEditText));

        ValidationUtils.showValidationResult(signInEmailEditText, validEmail, R.string.authEmailFieldErrorWrong, this.getActivity());

        return validEmail;
    }

    private void handleGoogleSignInResult(Task<GoogleSignInAccount> completedTask) {
        try {
            Task<GoogleSignInAccount> task = completedTask;
            // getResult rethrows a failed task as ApiException, which the catch block below
            // handles.
            GoogleSignInAccount account = task.getResult(ApiException.class);

            if (account != null) {
                String authCode = account.getServerAuthCode();

                final SignInFields fields = new SignInFields();
                final UniversalDialogCallable successBlock = getSuccessBlock(fields);
                final UniversalDialogCallable failureBlock = getFailBlock();

                // Google sends the server auth code through signInWithCode to its own route, while
                // Facebook sends an access token through signInWithToken.
                String apiRoute = "/api/v1/auth/google/mobile";
                AuthManager.getManager().signInWithCode(
                    authCode,
                    apiRoute,
                    successBlock,
                    failureBlock
                );
            }
        } catch (ApiException e) {
            // Any status other than the three named codes logs the error and shows it through the
            // fail block. The three named codes only hide a running spinner; for example,
            // GOOGLE_UNKNOWN_STATUS_CODE ends the attempt quietly.
            if (e.getStatusCode() != GOOGLE_UNKNOWN_STATUS_CODE &&
                e.getStatusCode() != GOOGLE_INTERNAL_ERROR_STATUS_CODE &&
                e.getStatusCode() != GOOGLE_ERROR_STATUS_CODE)
            {
                final UniversalDialogCallable failBlock = getFailBlock();
                Log.e(TAG, e.toString());
                try {
                    failBlock.call();
                } catch (Exception ex) {
                    Log.e(TAG, ex.getMessage(), ex);
                }
            } else if (isSpinnerStarted()) {
                hideSpinner();
            }
        }
    }
}
