/*
 * Builds a rules panel that lists every tool reported by GMToolManager, each with its name, icon
 * and two cost labels, and then hands the inflated view to RulesBuildAdapter to fill in the rules.
 * The host opens it with openRulesWindow, which sets back-arrow visibility and overlay tint before
 * fading in; close fades it out and resets the scroll position. The overlay flag and back-arrow
 * visibility go into the instance state and are reapplied in onCreateView after recreation.
 * Closing defers to a SettingsWrapperFragment parent when there is one; otherwise the panel closes
 * itself and also hides the activity's information fragment.
 */
package com.veldadex.euclidea.fragments;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import com.veldadex.coregeom.GMToolInfo;
import com.veldadex.coregeom.GMToolManager;
import com.veldadex.euclidea.R;
import com.veldadex.euclidea.builds.RulesBuildAdapter;
import com.veldadex.euclidea.utils.AnimateUtils;
import com.veldadex.euclidea.utils.FormatUtils;
import com.veldadex.euclidea.utils.ThemeUtils;
import com.veldadex.euclidea.utils.UIUtils;
import com.veldadex.euclidea.utils.Utils;

import java.util.Collections;
import java.util.List;

public class RulesFragment extends Fragment {

    private static final String TAG = "RulesFragment";
    private static final String IS_DARK_OVERLAY = "darkOverlayIsVisible";
    private static final String IS_BACK_ARROW_VISIBLE = "backArrowIsVisible";

    private ImageButton backBtn;
    private ScrollView scrollView;
    private View rulesView;
    private View rulesOverlay;
    /**
     * Last value passed to setOverlayBackground, kept only so onSaveInstanceState can persist it.
     */
    private Boolean isDarkOverlay = false;

    /**
     * The tool list comes from native code; if the library is not linked, the error is logged and
     * an empty list is returned, so the tool box is left empty instead of view creation failing.
     */
    private List<String> getAllToolTypes() {
        try {
            return GMToolManager.allToolTypes();
        } catch (UnsatisfiedLinkError e) {
            Log.e(TAG, "Cannot read the tool list: ", e);
            return Collections.emptyList();
        }
    }

    /**
     * Inflated with attachToRoot false so the parent only supplies layout params; the caller adds
     * the returned row itself.
     */
    private View getToolView(String typeId, ViewGroup rootView) {
        View item = LayoutInflater.from(getContext()).inflate(R.layout.rules_tools_item, rootView, false);
        TextView toolName = item.findViewById(R.id.toolName);
        ImageView toolImage = item.findViewById(R.id.toolImage);
        TextView costL = item.findViewById(R.id.costL);
        TextView costE = item.findViewById(R.id.costE);

        GMToolInfo toolInfo = GMToolManager.toolInfoWithType(typeId);

        toolName.setText(Utils.getStringResId(getContext(), toolInfo.id));
        toolImage.setImageResource(ThemeUtils.getCurrentDrawableResId(getContext(), toolInfo.icon));
        // The L label shows 1 for any tool with a nonzero cost and 0 otherwise, while E shows the
        // full cost: cost 3 gives L 1 and E 3, cost 0 gives 0 and 0.
        costL.setText(FormatUtils.countFormat(toolInfo.cost != 0 ? 1 : 0, "L"));
        costE.setText(FormatUtils.countFormat(toolInfo.cost, "E"));

        return item;
    }

    private void onClickCloseButton() {
        // Inside the settings popup, hiding the wrapper hides this panel with it, so only the
        // wrapper is told.
        if (getParentFragment() instanceof SettingsWrapperFragment) {
            ((SettingsWrapperFragment) getParentFragment()).setVisibility(false);
        } else {
            close();
            // Also hide the information window if it is visible.
            if (getActivity() != null) {
                InformationFragment informationFragment = (InformationFragment) getActivity().getSupportFragmentManager()
                        .findFragmentById(R.id.informationFragment);
                if (informationFragment.isVisible()) {
                    informationFragment.getView().setVisibility(View.INVISIBLE);
                }
            }
        }
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rulesView = inflater.inflate(R.layout.rules_view, container, false);
        scrollView = rulesView.findViewById(R.id.scrollView);

        LinearLayout toolsRoot = rulesView.findViewById(R.id.toolBox);

        for (String type : getAllToolTypes()) {
            toolsRoot.addView(getToolView(type, toolsRoot));
        }

        backBtn = rulesView.findViewById(R.id.backRulesButton);
        // The back arrow only fades this panel out; unlike the close button it never reaches the
        // parent or the information window.
        backBtn.setOnTouchListener((view, event) ->
                UIUtils.changeColorOnImageButtonTouch(view, event, this::close)
        );

        ImageButton closeBtn = rulesView.findViewById(R.id.closeRulesBtn);
        closeBtn.setOnClickListener(view -> onClickCloseButton());
        closeBtn.setOnTouchListener((view, event) ->
                UIUtils.changeColorOnImageButtonTouch(view, event, this::onClickCloseButton)
        );

        rulesOverlay = rulesView.findViewById(R.id.rulesOverlay);
        // Tapping the dimmed area outside the content closes the panel the same way as the close
        // button.
        rulesOverlay.setOnClickListener(view -> onClickCloseButton());

        if (savedInstanceState != null) {
            backBtn.setVisibility(UIUtils.getViewPresence(savedInstanceState.getBoolean(IS_BACK_ARROW_VISIBLE, false)));
            // The flag read here is the overlay state saved at 124, despite the local's name.
            boolean orientation = savedInstanceState.getBoolean(IS_DARK_OVERLAY, false);
            setOverlayBackground(orientation);
        }

        // Create rules and init view.
        new RulesBuildAdapter(getActivity(), rulesView);

        return rulesView;
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        outState.putBoolean(IS_DARK_OVERLAY, isDarkOverlay);
        // Saved as false when the view was never created, so a restore then hides the arrow.
        outState.putBoolean(IS_BACK_ARROW_VISIBLE, backBtn != null && backBtn.getVisibility() == View.VISIBLE);
        super.onSaveInstanceState(outState);
    }

    public void close() {
        // The scroll reset runs only after the fade ends, so the jump back to the top is never
        // seen and the next open starts at the top.
        AnimateUtils.animateFadeOut(rulesView, new Runnable() {
            @Override
            public void run() {
                scrollView.scrollTo(0, 0);
            }
        });
    }

    /**
     * onCreateView must have run first, since the back button, overlay and root view are used
     * directly.
     */
    public void openRulesWindow(boolean isBackRuleVisible, Boolean isDarkOverlay) {
        backBtn.setVisibility(UIUtils.getViewPresence(isBackRuleVisible));
        setOverlayBackground(isDarkOverlay);
        AnimateUtils.animateFadeIn(rulesView);
    }

    private void setOverlayBackground(Boolean isDarkOverlay) {
        this.isDarkOverlay = isDarkOverlay;
        // Chooses between the dark overlay colour and a transparent one; the flag is stored first
        // so a later save sees it.
        rulesOverlay.setBackgroundColor(getResources().getColor(isDarkOverlay ? R.color.g_overlay : R.color.g_transparent));
    }
}
