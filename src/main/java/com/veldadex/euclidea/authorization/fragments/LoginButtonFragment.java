/*
 * Shows a login button with the current user's name, or a default prompt when there is no named
 * user. The label is kept current by listening to UserManager for currentUserKey changes between
 * onStart and onStop. Taps go to the listener given to setListener. A visibility requested before
 * the view exists is stored and applied in onStart.
 */
package com.veldadex.euclidea.authorization.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import com.veldadex.euclidea.R;
import com.veldadex.euclidea.authorization.fragments.interfaces.LoginButtonInteractionListener;
import com.veldadex.euclidea.managers.UserManager;
import com.veldadex.euclidea.models.User;
import com.veldadex.euclidea.utils.AnimateUtils;
import com.veldadex.euclidea.utils.UIUtils;
import com.veldadex.euclidea.utils.Utils;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

public class LoginButtonFragment extends Fragment implements PropertyChangeListener {

	/**
	 * Requested visibility, kept so that onStart can apply a hide requested before the view
	 * existed.
	 */
	private boolean visibility = true;
	private TextView nameTextView;
	private ImageView loginAvatar;
	private String username;
	private LoginButtonInteractionListener listener;
	
	/**
	 * A null name, or one that User.isDefault accepts, shows the prompt text in blue with the blue
	 * avatar; any other name shows in light gray with the gray avatar.
	 */
	private void updateNameTextView() {
		if (username == null || User.isDefault(username)) {
			nameTextView.setText(R.string.authMainScreenButton);
			nameTextView.setTextColor(getResources().getColor(R.color.auth_blue));
			loginAvatar.setImageDrawable(getResources().getDrawable(R.drawable.auth_login_button));
			
		} else {
			nameTextView.setText(username);
			nameTextView.setTextColor(getResources().getColor(R.color.auth_light_gray));
			loginAvatar.setImageDrawable(getResources().getDrawable(R.drawable.auth_login_button_gray));
			
		}
	}
	
	@Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.auth_login_button, container, false);
        View loginButtonView = view.findViewById(R.id.loginButtonView);
        nameTextView = view.findViewById(R.id.loginButtonTextView);
        loginAvatar = view.findViewById(R.id.loginButtonImage);
        
        UIUtils.setAnimatedOnTouchListener(loginButtonView, new Runnable() {
			@Override
			public void run() {
				// The listener is not null-checked, so setListener must be called before the
				// button can be tapped.
				listener.onLoginButtonFragmentInteraction();
			}
		});
       
        return view;
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// Before the app is initialized the manager is not queried, and the label is left
		// unchanged.
		if (!Utils.isAppInitialized(getActivity())) {
			return;
		}
		username = UserManager.getManager().getCurrentUser().realmGet$name();
		updateNameTextView();
	}
	
	@Override
	public void onStart() {
		super.onStart();
	
		// Only hiding is applied here; showing again is done through setVisibility.
		if (!visibility && getView() != null) {
			getView().setVisibility(View.GONE);
		}
		
		// Registration is guarded by the same check as the removal in onStop, so the two stay
		// paired.
		if (Utils.isAppInitialized(getActivity())) {
			UserManager.getManager().addChangeListener(this);
		}
	}
	
	@Override
	public void onStop() {
		super.onStop();
		if (Utils.isAppInitialized(getActivity())) {
			UserManager.getManager().removeChangeListener(this);
		}
	}

	@Override
	public void propertyChange(PropertyChangeEvent evt) {
		// Only current-user changes are handled; the new value is read as a User.
		if ("currentUserKey".equals(evt.getPropertyName())) {
			username = ((User) evt.getNewValue()).realmGet$name();
			updateNameTextView();
		}
	}
	
	public void setListener(LoginButtonInteractionListener listener) {
		this.listener = listener;
	}
	
	/**
	 * With a view present, true fades the button in and false hides it at once; without a view,
	 * only the flag is stored.
	 */
	public void setVisibility(boolean visibility) {
		this.visibility = visibility;
		if (getView() != null) {
			if (visibility) {
				AnimateUtils.animateFadeIn(getView());
			} else {
				getView().setVisibility(View.GONE);
			}
		}
	}
}
