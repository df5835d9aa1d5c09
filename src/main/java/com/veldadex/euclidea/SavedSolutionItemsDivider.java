/*
 * Draws a themed divider drawable under every visible row of a RecyclerView. It is drawn in
 * onDrawOver, so it is painted on top of the child views rather than beneath them.
 */
package com.veldadex.euclidea;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.veldadex.euclidea.utils.ThemeUtils;

public class SavedSolutionItemsDivider extends RecyclerView.ItemDecoration {
    private Drawable mDivider;

    public SavedSolutionItemsDivider(Context context) {
        // The drawable is resolved from the theme attribute once, when the decoration is built; a
        // theme change afterwards needs a new decoration.
        mDivider = context.getResources().getDrawable(ThemeUtils.getCurrentResId(context,R.attr.saved_solution_items_decorator));
    }

    @Override
    public void onDrawOver(Canvas c, RecyclerView parent, RecyclerView.State state) {
        // Each divider spans the parent's padded width, not the child's width.
        int left = parent.getPaddingLeft();
        int right = parent.getWidth() - parent.getPaddingRight();

        int childCount = parent.getChildCount();
        for (int i = 0; i < childCount; i++) {
            View child = parent.getChildAt(i);

            RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();

            // The divider sits just below the child's bottom margin and is as tall as the
            // drawable. A child with bottom 200, margin 8 and intrinsic height 2 gets bounds from
            // 208 to 210. The last visible row gets a divider too.
            int top = child.getBottom() + params.bottomMargin;
            int bottom = top + mDivider.getIntrinsicHeight();

            mDivider.setBounds(left, top, right, bottom);
            mDivider.draw(c);
        }
    }

}
