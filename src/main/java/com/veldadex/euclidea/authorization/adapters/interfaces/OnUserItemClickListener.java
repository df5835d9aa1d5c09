/*
 * Callback that UserAdapter uses to report a tap on a user who can sign in without typing a
 * password.
 */
package com.veldadex.euclidea.authorization.adapters.interfaces;

import com.veldadex.euclidea.models.User;

public interface OnUserItemClickListener {
    void onUserItemClick(User user);
}
