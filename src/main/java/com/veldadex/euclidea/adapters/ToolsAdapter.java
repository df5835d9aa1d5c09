/*
 * Builds the tool bar buttons from a list of GMToolInfo entries. Binding stores each holder's
 * ImageButton on its entry so the selected and plain icons can be swapped later. The icon is
 * chosen by comparing the entry's tool name with the game view's current tool type. A touch hides
 * the activity's menu and saved-solution panel; through UIUtils.changeColorOnImageButtonTouch it
 * then sets the game view's tool, refreshes every icon and tells the activity.
 * getRectOnScreenForToolType uses the same stored buttons to report where a tool sits on screen.
 */
package com.veldadex.euclidea.adapters;

import android.content.Context;
import android.graphics.Rect;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;

import androidx.recyclerview.widget.RecyclerView;

import com.veldadex.coregeom.GMToolInfo;
import com.veldadex.coregeom.GameView;
import com.veldadex.coregeom.wrapper.GMToolManager;
import com.veldadex.euclidea.R;
import com.veldadex.euclidea.activities.LevelActivity;
import com.veldadex.euclidea.utils.UIUtils;
import com.veldadex.euclidea.utils.Utils;

import java.util.ArrayList;

public class ToolsAdapter extends RecyclerView.Adapter<ToolsAdapter.ViewHolder> {

    private ArrayList<GMToolInfo> mDataSet;
    private GameView mGameView;

    public static class ViewHolder extends RecyclerView.ViewHolder {
        View mTextView;
        ImageButton mToolBtn;

        public ViewHolder(View v) {
            super(v);
            mTextView = v;
            mToolBtn = v.findViewById(R.id.toolButton);
        }
    }

    public ToolsAdapter(ArrayList<GMToolInfo> dataSet, GameView view) {
        mDataSet = dataSet;
        mGameView = view;
    }

    private void setImage(ImageButton button, String imageName, Context ctx) {
        button.setImageResource(Utils.getDrawableResId(ctx, imageName));
    }

    /**
     * The entry's selectedIcon is used when its name equals curToolType, otherwise its icon;
     * either name becomes a drawable through Utils.getDrawableResId, using the render's context.
     */
    private void selectToolByType(GMToolInfo toolInfo, String curToolType) {
        Context ctx = mGameView.render.getContext();

        if (toolInfo.toolType.equals(curToolType)) {
            setImage(toolInfo.button, toolInfo.selectedIcon, ctx);
        } else {
            setImage(toolInfo.button, toolInfo.icon, ctx);
        }
    }

    public void displayActiveTool(String toolTypeName) {
        for (GMToolInfo toolInfo :
                mDataSet) {
            // Entries that currently have no bound button are skipped.
            if (toolInfo.button == null)
                continue;

            selectToolByType(toolInfo, toolTypeName);
        }
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.tool_item, parent, false);

        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, final int position) {
        final GMToolInfo toolInfo = mDataSet.get(position);
        // The cast requires the render's context to be a LevelActivity; any other context throws
        // ClassCastException here.
        final LevelActivity ctx = (LevelActivity)mGameView.render.getContext();

        for (GMToolInfo other : mDataSet) {
            if (other.button == holder.mToolBtn)
                other.button = null;
        }
        toolInfo.button = holder.mToolBtn;

        GMToolManager manager = GMToolManager.sharedInstance();
        // The game view's tool type is turned into a name by the manager, so it can be compared
        // with toolInfo.toolType.
        selectToolByType(toolInfo, manager.GetToolNameByType(mGameView.toolType()));

        toolInfo.button.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Both panels are hidden on every touch event, before the helper decides whether
                // the touch is a press.
                ctx.hideMenu();
                ctx.hideSavedSolutions();
                // The helper's result is the listener's return value. Inside the runnable, the
                // game view is switched first, then icons are repainted, then the activity is
                // notified.
                return UIUtils.changeColorOnImageButtonTouch(v, event, new Runnable() {
                    @Override
                    public void run() {
                        GMToolManager manager = GMToolManager.sharedInstance();
                        mGameView.setToolType(manager.GetToolTypeByName(toolInfo.toolType));
                        displayActiveTool(toolInfo.toolType);
                        ctx.onToolClicked(toolInfo.toolType);
                    }
                });
            }
        });
    }

    @Override
    public int getItemCount() {
        return mDataSet.size();
    }

    /**
     * Returns the button's visible part in screen coordinates. Local visible (0,0,48,48) at screen
     * (100,300) becomes (100,300,148,348). Returns null when no entry matches, the entry is
     * unbound, or the button is fully hidden.
     */
    public Rect getRectOnScreenForToolType(String toolType) {
        for (GMToolInfo toolInfo:
             mDataSet) {
            if (!toolInfo.toolType.equals(toolType))
                continue;

            if (toolInfo.button != null) {
                Rect visibleRect = new Rect();
                if (!toolInfo.button.getLocalVisibleRect(visibleRect)) {
                    return null;
                }
                int location[] = new int[2];
                toolInfo.button.getLocationOnScreen(location);

                visibleRect.offset(location[0], location[1]);

                return visibleRect;
            }
        }

        return null;
    }
}
