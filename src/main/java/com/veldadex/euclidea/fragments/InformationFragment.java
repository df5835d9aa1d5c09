/*
 * Builds the information panel shown over a level: it inflates the layout, wires the close, help
 * and glossary buttons to the hosting LevelActivity, and fills the body with one clickable row for
 * each term of a Definition. setDefinitions depends on onCreateView having run first, because it
 * reads informationView and helpBtn. Each call to setDefinitions detaches the rows from the
 * previous call and then stacks the new rows in a RelativeLayout chain below the glossary button.
 * Closing either hides a parent SettingsWrapperFragment, or fades the panel out and also closes
 * the glossary and rules windows.
 */
package com.veldadex.euclidea.fragments;

import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import com.veldadex.euclidea.R;
import com.veldadex.euclidea.activities.LevelActivity;
import com.veldadex.euclidea.builds.InformationBuildAdapter;
import com.veldadex.euclidea.models.Definition;
import com.veldadex.euclidea.utils.AnimateUtils;
import com.veldadex.euclidea.utils.ThemeUtils;
import com.veldadex.euclidea.utils.UIUtils;
import com.veldadex.euclidea.utils.Utils;

import java.util.Locale;

public class InformationFragment extends Fragment {
    private View informationView;
    /**
     * Rows added by the last setDefinitions call, kept so removeDefinition can detach exactly
     * those views before new ones are added.
     */
    private TextView[] defTextViews;
    /**
     * Read by the row click listeners when a row is clicked, so a click looks up the term in
     * whatever Definition was set last.
     */
    private Definition curDefinitions;
    private Button helpBtn;
    public InformationFragment() {
    }

    public void openInformationWindow() {
        AnimateUtils.animateFadeIn(informationView);
    }

    public void closeInformationWindow() {
        // After the fade, this casts the host to LevelActivity, so this path only works inside
        // that activity.
        AnimateUtils.animateFadeOut(informationView);
        ((LevelActivity)getActivity()).closeGlossaryWindow();
        ((LevelActivity)getActivity()).closeRulesWindow();
    }

    private void onClickCloseButton() {
        // When nested in a SettingsWrapperFragment, closing hides the whole wrapper instead of
        // fading only this panel.
        if (getParentFragment() instanceof SettingsWrapperFragment) {
            ((SettingsWrapperFragment)getParentFragment()).setVisibility(false);
        } else {
            closeInformationWindow();
        }
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        informationView = inflater.inflate(R.layout.information_screen, container, false);

        ImageButton closeBtn = informationView.findViewById(R.id.closeInfoBtn);
        closeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
              onClickCloseButton();
            }
        });
        closeBtn.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // The touch handler runs the same close action as the click listener, so both
                // paths end in onClickCloseButton.
                return UIUtils.changeColorOnImageButtonTouch(v, event, new Runnable() {
                    @Override
                    public void run() {
                        onClickCloseButton();
                    }
                });
            }
        });

        helpBtn = informationView.findViewById(R.id.helpBtn);
        helpBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((LevelActivity)getActivity()).openRulesWindow(true, false);
            }
        });
        Button glossaryBtn = informationView.findViewById(R.id.glossaryBtn);
        glossaryBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((LevelActivity)getActivity()).openGlossaryWindow();
            }
        });

        // The adapter is built only for its effect on the inflated view; the instance is not kept.
        new InformationBuildAdapter(getActivity(), informationView);

        return informationView;
    }

    public void setDefinitions(Definition definition)
    {
        RelativeLayout view = informationView.findViewById(R.id.settingsBody);
        removeDefinition();
        this.curDefinitions = definition;
        // The array is sized to the term count. With zero terms the loop is skipped, prevID stays
        // 0 and the help button falls back to sitting below the glossary button.
        defTextViews = new TextView[this.curDefinitions.termIds.size()];
        int prevID = 0;
        for (int i = 0; i < this.curDefinitions.termIds.size(); i++) {
            TextView defTextView = new TextView(getActivity());
            String tId = this.curDefinitions.termIds.get(i);
            // Turns a camelCase term id into a snake_case resource name before lookup, e.g.
            // "perpendicularBisector" becomes "perpendicular_bisector".
            tId = tId.replaceAll("([a-z])([A-Z])", "$1_$2").toLowerCase(Locale.ENGLISH);
            String name = Utils.getString(getActivity(), tId);
            defTextView.setBackgroundResource(ThemeUtils.getCurrentResId(getContext(), R.attr.windowButtonBg));
            defTextView.setText(name);
            defTextView.setTextColor(ThemeUtils.getCurrentColor(getContext(), R.attr.windowTextColor));
            defTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX,  getResources().getDimensionPixelSize(R.dimen.title_size));
            defTextView.setClickable(true);
            defTextView.setGravity(Gravity.START);
            defTextView.setGravity(Gravity.CENTER_VERTICAL);
            // A generated unique id lets the next row anchor itself BELOW this one.
            int id = View.generateViewId();
            defTextView.setId(id);
            defTextViews[i] = defTextView;
            // Copied into a final local so the anonymous listener can capture this row's index.
            final int finalI = i;
            defTextView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ((LevelActivity)getActivity()).openGlossaryWindow(curDefinitions.termIds.get(finalI));
                }
            });
            // The view must be added first: RelativeLayout assigns its own LayoutParams on
            // addView, and that is what makes the cast on the next line valid.
            view.addView(defTextView);
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)defTextView.getLayoutParams();
            params.height = (int)getResources().getDimension(R.dimen.information_button_height);
            params.width = RelativeLayout.LayoutParams.MATCH_PARENT;
            // The first row goes below the glossary button and each later row below the previous
            // one; with three terms, row 0 sits under glossaryBtn, row 1 under row 0 and row 2
            // under row 1.
            params.addRule(RelativeLayout.BELOW, i < 1 ? R.id.glossaryBtn : prevID);
            int margin = (int)getResources().getDimension(R.dimen.button_margin);
            // The left margin is four times the others, so the rows appear indented.
            params.setMargins(margin * 4, margin, margin, margin);
            prevID = id;
        }

        {
            RelativeLayout.LayoutParams helpBtnParams = (RelativeLayout.LayoutParams)helpBtn.getLayoutParams();
            // A prevID of 0 means no rows were added, so the help button keeps its anchor on the
            // glossary button; otherwise it moves below the last row.
            helpBtnParams.addRule(RelativeLayout.BELOW, prevID == 0 ? R.id.glossaryBtn : prevID);
            helpBtn.setLayoutParams(helpBtnParams);
        }
    }

    private void removeDefinition()
    {
        RelativeLayout layout = informationView.findViewById(R.id.settingsBody);
        // The guard covers the first call, when no rows exist yet and the array is still null.
        if (defTextViews != null && defTextViews.length > 0) {
            for (TextView v : defTextViews) {
                layout.removeView(v);
            }
        }
    }

}
