/*
 * Creates an AlertDialog from a layout and shows it without breaking the activity's immersive
 * mode. The window is made not focusable and has navigation hidden before show. After show, the
 * caller's DialogPreparer fills in the views, but only if the application is initialized. Focus is
 * then restored by clearing the flag.
 */
package com.veldadex.euclidea.dialogs.utils;

import android.app.Dialog;
import android.content.Context;
import android.view.Window;
import android.view.WindowManager;

import androidx.appcompat.app.AlertDialog;

import com.veldadex.euclidea.EuclideaApplication;
import com.veldadex.euclidea.R;
import com.veldadex.euclidea.utils.UIUtils;

public class ImmersiveModeUtils {
    private static void clearNotFocusableFlag(Window window) {
        window.clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
    }

    public static Dialog createDialogInImmersiveMode(int layoutId, Context context, DialogPreparer preparer) {
        AlertDialog alertDialog = new AlertDialog.Builder(context, R.style.AppCompatAlertDialogStyle)
                .setView(layoutId)
                .create();
        ImmersiveModeUtils.setNotFocusableFlag(alertDialog.getWindow());
        UIUtils.hideNavigation(alertDialog.getWindow());

        // The dialog is shown here, so callers always receive a dialog already on screen whose
        // views the preparer can find through its window.
        alertDialog.show();
        final boolean isInitialized = ((EuclideaApplication) context.getApplicationContext()).isInitialized();

            if(isInitialized) {
                preparer.prepareView(alertDialog);
            }

        ImmersiveModeUtils.clearNotFocusableFlag(alertDialog.getWindow());
        return alertDialog;
    }

    private static void setNotFocusableFlag(Window window) {
        window.setFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
    }

    public interface DialogPreparer {
        void prepareView(AlertDialog alertDialog);
    }
}
