/*
 * Runs three spinner images, blue, yellow and white, each with its own animation resource, and
 * records whether they are running. It can be built from a View or from an Activity. Either way
 * the three ImageViews must exist under those ids, or start and stop fail on a null view.
 */
package com.veldadex.euclidea;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

public class Spinner {

    private static final String TAG = "Spinner";

    /**
     * Kept protected because subclasses use it for their own services, such as the local broadcast
     * registration in SyncProgressSpinner.
     */
    protected final Context context;

    private final ImageView spinnerBlue;
    private final ImageView spinnerWhite;
    private final ImageView spinnerYellow;

    /**
     * Set by start and cleared by stop; subclasses use it to avoid stopping a spinner that was
     * never started.
     */
    private boolean isStarted = false;


    public Spinner(View view) {
        context = view.getContext();
        spinnerBlue = view.findViewById(R.id.spinner_blue);
        spinnerWhite = view.findViewById(R.id.spinner_white);
        spinnerYellow = view.findViewById(R.id.spinner_yellow);
    }

    public boolean isStarted() {
        return isStarted;
    }

    public void start() {
        isStarted = true;

        // The animations are loaded again on every start, so each run begins from its first frame.
        Animation spinnerBlueAnim = AnimationUtils.loadAnimation(context, R.anim.spinner_anim);
        Animation spinnerYellowAnim = AnimationUtils.loadAnimation(context, R.anim.spinner_anim2);
        Animation spinnerWhiteAnim = AnimationUtils.loadAnimation(context, R.anim.spinner_anim3);

        spinnerBlue.startAnimation(spinnerBlueAnim);
        spinnerYellow.startAnimation(spinnerYellowAnim);
        spinnerWhite.startAnimation(spinnerWhiteAnim);
    }

    public void stop() {
        isStarted = false;

        spinnerBlue.clearAnimation();
        spinnerYellow.clearAnimation();
        spinnerWhite.clearAnimation();
    }

    /**
     * The activity itself serves as the context, and the views are looked up in its content
     * hierarchy.
     */
    public Spinner(Activity activity) {
        context = activity;
        spinnerBlue = activity.findViewById(R.id.spinner_blue);
        spinnerWhite = activity.findViewById(R.id.spinner_white);
        spinnerYellow = activity.findViewById(R.id.spinner_yellow);
    }
}
