/*
 * Asks the user to confirm unlocking through a given level of a pack and reports a confirmation to
 * the hosting activity. newInstance stores the level and pack ids in the fragment arguments, and
 * onCreateDialog reads them back to build a two-button dialog through YesNoDialogBuilder. The
 * positive button calls Listener.onUnlockThroughConfirmed on the activity, but only if the
 * activity implements that interface. The message naming the level's number label is filled in
 * only once the application reports it is initialized.
 */
package com.veldadex.euclidea.dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Bundle;
import android.view.View;

import com.veldadex.euclidea.EuclideaApplication;
import com.veldadex.euclidea.R;
import com.veldadex.euclidea.dialogs.builder.YesNoDialogBuilder;
import com.veldadex.euclidea.managers.LevelManager;

public class UnlockThroughDialog extends DialogFragment {

    private static final String LEVEL_ID = "levelId";
    private static final String PACK_ID = "packId";

    /**
     * Set on the first positive click, so repeated taps before the dialog closes call the listener
     * at most once per instance.
     */
    private boolean isConfirmed = false;


    public interface Listener {
        void onUnlockThroughConfirmed(String levelId, String packId);
    }

    public static UnlockThroughDialog newInstance(String levelId, String packId) {

        Bundle arguments = new Bundle();
        arguments.putString(LEVEL_ID, levelId);
        arguments.putString(PACK_ID, packId);

        UnlockThroughDialog instance = new UnlockThroughDialog();
        instance.setArguments(arguments);
        return instance;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        final String levelId = getArguments().getString(LEVEL_ID);
        final String packId = getArguments().getString(PACK_ID);

        YesNoDialogBuilder builder = new YesNoDialogBuilder(getActivity())
                .setTitle(R.string.unlock_through_title)
                .setNegativeButton(R.string.cancel, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dismiss();
                    }
                })
                .setPositiveButton(R.string.unlock_through_confirm, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (!isConfirmed) {
                            isConfirmed = true;
                            // The activity is read before dismiss so the listener target is
                            // fetched while the fragment is still attached to its host.
                            Activity activity = getActivity();
                            dismiss();
                            if (activity instanceof Listener) {
                                ((Listener) activity).onUnlockThroughConfirmed(levelId, packId);
                            }
                        }
                    }
                });

        // When the application is not initialized the builder never looked up its views, so the
        // level manager is not queried and no message is set.
        final boolean isInitialized = ((EuclideaApplication) getActivity().getApplicationContext()).isInitialized();
            if(isInitialized){
                String currentDialogTag = getString(R.string.unlock_through_message, LevelManager.getManager().numberLabelOfLevelWithId(levelId));
                builder.setMessage(currentDialogTag);
            }



        return builder.build();
    }

}
