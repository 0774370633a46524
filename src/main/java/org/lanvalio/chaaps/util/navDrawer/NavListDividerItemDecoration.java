/*
 * Draws a divider drawable under each visible RecyclerView child, spanning the list width inside
 * its horizontal padding. The constructor picks the drawable. onDrawOver then paints it after the
 * children, so it lies over row content.
 */
package org.lanvalio.chaaps.util.navDrawer;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.view.View;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import org.doctome.telemed.R;
import org.lanvalio.chaaps.util.Logger;

public class NavListDividerItemDecoration extends RecyclerView.ItemDecoration {
    private Drawable mDivider;

    public NavListDividerItemDecoration(Context context, boolean useLineDivider) {
        if(context != null )
        {
            try {
                mDivider = ContextCompat.getDrawable(context, R.drawable.small_line_divider);
                // The small divider is loaded first and replaced by the full line divider when
                // useLineDivider is true; a null context, or a failure logged through Logger,
                // leaves mDivider unset.
                if (useLineDivider)
                    mDivider = ContextCompat.getDrawable(context, R.drawable.line_divider);
            }
            catch (Exception e) {
                Logger.logException(e);
            }
        }
    }

    @Override
    public void onDrawOver(Canvas c, RecyclerView parent, RecyclerView.State state) {
        int left = parent.getPaddingLeft();
        int right = parent.getWidth() - parent.getPaddingRight();

        // Only attached children are visited, so each on-screen row, including the last, gets one
        // divider.
        int childCount = parent.getChildCount();
        for (int i = 0; i < childCount; i++) {
            View child = parent.getChildAt(i);

            RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();

            // The divider starts below the child's bottom margin and is as tall as the drawable's
            // intrinsic height. For example, bottom 120, margin 4 and height 2 give the band from
            // 124 to 126.
            int top = child.getBottom() + params.bottomMargin;
            int bottom = top + mDivider.getIntrinsicHeight();


            mDivider.setBounds(left, top, right, bottom);
            mDivider.draw(c);
        }
    }
}
