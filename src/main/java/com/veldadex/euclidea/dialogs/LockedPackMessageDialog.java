/*
 * Tells the user a pack is locked, with a dialog that has only an OK button. It also overrides
 * show so that one instance cannot be added a second time while it is already showing.
 */
package com.veldadex.euclidea.dialogs;

import android.app.Dialog;
import android.app.DialogFragment;
import android.app.FragmentManager;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;

import com.veldadex.euclidea.R;
import com.veldadex.euclidea.dialogs.builder.YesNoDialogBuilder;

public class LockedPackMessageDialog extends DialogFragment {

    /**
     * Set in show and cleared in onDismiss. While it is true, further show calls on this instance
     * do nothing.
     */
    private boolean isAdded = false;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return new YesNoDialogBuilder(getActivity())
                .hideTitle()
                .setMessage(R.string.locked_pack_message)
                .hideNegativeButton()
                .setPositiveButton(R.string.ok, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dismiss();
                    }
                })
                .build();
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        // reset added
        isAdded = false;
        // The flag is cleared before the superclass handles the dismissal, so that show works
        // again afterwards.
        super.onDismiss(dialog);
    }

    @Override
    public void show(FragmentManager manager, String tag) {
        // For example, two quick show calls on one instance add it only once. After OK dismisses
        // it, a later show displays it again.
        if (isAdded)
            return;
        isAdded = true;
        super.show(manager, tag);
    }
}
