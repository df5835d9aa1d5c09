/*
 * Extends the animated Spinner with a full-screen progress layout. The layout is shown on start
 * and hidden on stop, and it has an overlay that consumes every touch while it is visible.
 */
package com.veldadex.euclidea;

import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;

public class ProgressSpinner extends Spinner {

    private static final String TAG = "ProgressSpinner";

    private RelativeLayout progressLayout;


    public ProgressSpinner(View view) {
        super(view);
        progressLayout = view.findViewById(R.id.progressLayout);
        View progressOverlay = view.findViewById(R.id.progressOverlay);
        // Swallow touches while the progress overlay is shown
        progressOverlay.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                return true;
            }
        });
    }

    @Override
    public void start() {
        super.start();
        // The visibility checks make repeated start or stop calls harmless; only a GONE layout is
        // shown and only a VISIBLE one is hidden.
        if (progressLayout.getVisibility() == View.GONE) {
            progressLayout.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void stop() {
        // The layout is hidden before the animations are cleared, the mirror image of start's
        // order.
        if (progressLayout.getVisibility() == View.VISIBLE) {
            progressLayout.setVisibility(View.GONE);
        }
        super.stop();
    }
}
