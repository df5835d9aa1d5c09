/*
 * Makes the support link on a rules screen open a send-mail intent from the given activity when it
 * is tapped.
 */
package com.veldadex.euclidea.builds;

import android.content.ActivityNotFoundException;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.veldadex.euclidea.R;
import com.veldadex.euclidea.utils.IntentUtils;

public class RulesBuildAdapter {

    private static final String TAG = RulesBuildAdapter.class.getSimpleName();

    public RulesBuildAdapter(final FragmentActivity activity, View view) {
        TextView supportLink = view.findViewById(R.id.supportLink);
        supportLink.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    // On a device with no app to handle the mail intent, startActivity throws
                    // ActivityNotFoundException. It is caught and logged at debug level, so the
                    // tap does nothing instead of crashing the activity.
                    activity.startActivity(IntentUtils.getSendMailIntent());
                } catch (ActivityNotFoundException exception) {
                    Log.d(TAG, "Something went wrong: " + exception.getMessage(), exception);
                }
            }
        });
    }
}
