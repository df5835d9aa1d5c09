/*
 * Builds the information panel for the current level. It has a close button, help and glossary
 * buttons, and one button per term id in the hosting LevelActivity's curDefinition, each opening
 * that term in the glossary. Term buttons are created in code and chained below the glossary
 * button in a RelativeLayout, and the help button is then placed below the last of them.
 * closeInformationWindow hides the panel and asks the activity to close its glossary and rules
 * windows. The host must be a LevelActivity whose curDefinition is set before this view is
 * created.
 */
package com.veldadex.euclidea;

import android.content.Context;
import android.graphics.PorterDuff;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.RelativeLayout;

import java.util.Locale;

public class GMInformationScreen extends Fragment {

    private View informationView;
    private GMLevelManager levelManager = GMLevelManager.getManager();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle saveInstanceState) {
        informationView = inflater.inflate(R.layout.information_screen, container, false);
        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);

        final ImageButton closeBtn = (ImageButton) informationView.findViewById(R.id.closeInfoBtn);

        final View.OnClickListener info_cancelClick = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getView().setVisibility(View.INVISIBLE);
            }
        };

        Button helpBtn = (Button) informationView.findViewById(R.id.helpBtn);
        Button glossaryBtn = (Button) informationView.findViewById(R.id.glossaryBtn);

        closeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onClickCloseButton(v);
            }
        });

        final View.OnClickListener rulesCloseClick = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getView().setVisibility(View.INVISIBLE);
            }
        };

        // Closing happens on ACTION_UP. Since this listener consumes every event, the click
        // listener set on closeBtn above never fires.
        closeBtn.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                final int eventAction = event.getAction();
                switch (eventAction)
                {
                    case MotionEvent.ACTION_DOWN:
                        int color = informationView.getResources().getColor(R.color.close_button_background_color_hover);
                        closeBtn.setColorFilter(color, PorterDuff.Mode.MULTIPLY);
                        break;

                    case MotionEvent.ACTION_MOVE:
                        break;
                    case MotionEvent.ACTION_UP:
                        closeBtn.clearColorFilter();
                        onClickCloseButton(v);
                        break;
                    case MotionEvent.ACTION_CANCEL:
                        closeBtn.clearColorFilter();
                        break;
                    default: break;
                }
                return true;
            }
        });

        helpBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The cast assumes the host activity is a LevelActivity; any other host throws
                // ClassCastException.
                LevelActivity tempActivity = (LevelActivity) getActivity();
                tempActivity.openRulesWindow();
            }
        });

        glossaryBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LevelActivity tempActivity = (LevelActivity) getActivity();
                // An empty term id opens the glossary index page.
                tempActivity.openGlossaryWindow("");
            }
        });

        LevelActivity tempActivity = (LevelActivity) getActivity();

        // Holds the id of the previously added term button. It stays 0 when there are no terms,
        // and that case is checked after the loop.
        int currentId = 0;
        int settingsViewId;
        for (int i = 0; i < tempActivity.curDefinition.termIds.size(); i++)
        {
            Button myButton = new Button(tempActivity);
            // Lowercasing with a fixed English locale keeps the resource name stable under locales
            // such as Turkish, where "I" would otherwise become a dotless i.
            final String buttonText = tempActivity.curDefinition.termIds.get(i).toLowerCase(Locale.ENGLISH);
            // The lowercased term id is used as the name of the string resource that holds the
            // displayed label.
            String _defName = getStringResourceByName(buttonText);
            myButton.setBackgroundResource(R.drawable.buttom_border);
            myButton.setTextAppearance(getContext(), android.R.style.TextAppearance_Medium);
            myButton.setText(_defName);
            myButton.setTextColor(getResources().getColor(R.color.g_text_color));
            myButton.setEnabled(true);
            myButton.setClickable(true);
            myButton.setGravity(Gravity.LEFT);
            myButton.setGravity(Gravity.CENTER_VERTICAL);

            // View.generateViewId exists only from API 17, so older devices use the application's
            // own generator. A real id is needed because the next button's BELOW rule refers to
            // it.
            if (Build.VERSION.SDK_INT < 17)
                myButton.setId(EuclideaApplication.generateViewId());
            else
                myButton.setId(View.generateViewId());

            settingsViewId = R.id.settingsBody;
            RelativeLayout _settingsBody = (RelativeLayout)informationView.findViewById(settingsViewId);
            // The button is added before its params are read, because addView gives it
            // RelativeLayout.LayoutParams and the cast below relies on that.
            _settingsBody.addView(myButton);

            // The index is copied into a final local for the listener, and the term id is read
            // from curDefinition when the button is clicked.
            final int finalI = i;
            myButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    LevelActivity tempLevelActivity = (LevelActivity) getActivity();
                    tempLevelActivity.openGlossaryWindow(tempLevelActivity.curDefinition.termIds.get(finalI));
                }
            });
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) myButton.getLayoutParams();
            params.height = (int)getResources().getDimension(R.dimen.information_button_height);
            params.width = RelativeLayout.LayoutParams.MATCH_PARENT;

            // Each term button sits below the previous one; the first one below the glossary button
            if( i < 1 )
                params.addRule(RelativeLayout.BELOW, R.id.glossaryBtn);
            else
                params.addRule(RelativeLayout.BELOW, currentId);


            // The dimension is truncated to int before the left margin is multiplied by four. For
            // example, 7.5 px gives margins of 28, 7, 7, 7 (left, top, right, bottom).
            float scale = getResources().getDimension(R.dimen.button_margin);
            params.setMargins((int)scale * 4, (int)scale, (int)scale, (int)scale);

            myButton.setLayoutParams(params);

            currentId = myButton.getId();
        }


        final RelativeLayout.LayoutParams params2 = (RelativeLayout.LayoutParams) helpBtn.getLayoutParams();

        // With no term buttons, the help button sits directly below the glossary button.
        if(currentId == 0){
            currentId = R.id.glossaryBtn;
        }

        // Otherwise, the help button is placed below the last term button created in the loop.
        params2.addRule(RelativeLayout.BELOW, currentId);
        helpBtn.setLayoutParams(params2);


        return informationView;
    }

    /**
     * Resolves a string resource by name in the app package. getIdentifier returns 0 when no such
     * resource exists, and getString(0) then throws Resources.NotFoundException.
     */
    private String getStringResourceByName(String resourceName)
    {
        String packageName = getActivity().getPackageName();
        int resId = getResources().getIdentifier(resourceName, "string", packageName);
        return getString(resId);
    }

    public void openInformationWindow() {
        informationView.setVisibility(View.VISIBLE);

    }

    /**
     * Also closes the glossary and rules windows through the activity, so neither stays open
     * behind the hidden panel.
     */
    public void closeInformationWindow() {
        informationView.setVisibility(View.INVISIBLE);
        LevelActivity tempActivity = (LevelActivity) getActivity();
        tempActivity.closeGlossaryWindow();
        tempActivity.closeRulesWindow();
    }

    public void onClickBackButton(View v) {
        closeInformationWindow();
    }

    /**
     * Inside a SettingsScreen this hides the whole settings view instead of only this panel.
     */
    public void onClickCloseButton(View v) {
        Fragment parentFragment = getParentFragment();
        if(parentFragment instanceof SettingsScreen){
            ((SettingsScreen) getParentFragment()).setSettingsViewVisibility(false);
        } else {
            closeInformationWindow();
        }
    }
}
