/*
 * Base activity whose onCreate hands Utils.getEuclideaApplication a callback that restarts the app
 * at MainActivity, marks this instance with shouldBeIgnored and finishes it. Subclasses check that
 * flag after super.onCreate to skip their own setup.
 */
package com.veldadex.euclidea.activities;

import android.content.Intent;
import android.os.Bundle;

import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentActivity;

import com.veldadex.euclidea.utils.Utils;

public class CustomFragmentActivity extends FragmentActivity {

    protected boolean shouldBeIgnored = false;

    private void restartApp(@Nullable final Bundle savedInstanceState){
        shouldBeIgnored = true;
        Intent i = new Intent(this, MainActivity.class);
        i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        Bundle resume = stateToResumeAfterInit(savedInstanceState);
        if (resume != null) {
            ResumeAfterInit.set(this, resume);
        }
        // A pending resume bundle, whether stored now or earlier, makes MainActivity open in a
        // fresh task with the old task cleared.
        if (resume != null || ResumeAfterInit.peek(this) != null) {
            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        }
        startActivity(i);
        finish();
    }

    /**
     * Returns null here; subclasses override it to supply state for ResumeAfterInit.
     */
    @Nullable
    public Bundle stateToResumeAfterInit(@Nullable Bundle savedInstanceState) {
        return null;
    }

    @Override
    public void onCreate(@Nullable final Bundle savedInstanceState) {
        Utils.getEuclideaApplication(getApplicationContext(), new Runnable() {
            @Override
            public void run() {
                restartApp(savedInstanceState);
            }
        });
        super.onCreate(savedInstanceState);
    }
}
