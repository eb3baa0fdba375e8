/*
 * Two RecyclerView decorations that turn dp spacing into px once, in their constructors, and then
 * apply it in getItemOffsets for each item.
 */
package com.valdelix.gxszxc.utils;

import android.content.Context;
import android.graphics.Rect;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

/**
 * RecyclerView 间距，参数单位均为 dp。
 */
public class ItemDecorationUtil {

    /**
     * 线性列表：相邻两项之间留 space（横向列表在左侧，纵向列表在上方），首项不留。
     */
    public static class LinearItemDecoration extends RecyclerView.ItemDecoration {
        private final int space;

        public LinearItemDecoration(Context context, float spaceDp) {
            space = PixelUtil.dip2px(context, spaceDp);
        }

        @Override
        public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent,
                                   @NonNull RecyclerView.State state) {
            // Position 0 gets no offset, so spacing only ever appears between items, never before
            // the first one.
            if (parent.getChildAdapterPosition(view) == 0) {
                return;
            }
            RecyclerView.LayoutManager lm = parent.getLayoutManager();
            // GridLayoutManager extends LinearLayoutManager, so a horizontal grid also takes this
            // branch. Any other layout manager gets top spacing.
            if (lm instanceof LinearLayoutManager
                    && ((LinearLayoutManager) lm).getOrientation() == RecyclerView.HORIZONTAL) {
                outRect.left = space;
            } else {
                outRect.top = space;
            }
        }
    }

    /**
     * 网格：第一行之后的每项上方留 top，每项左右各留 left / right。
     */
    public static class GridItemDecoration extends RecyclerView.ItemDecoration {
        private final int top;
        private final int left;
        private final int right;
        private final int spanCount;

        public GridItemDecoration(Context context, float topDp, float leftDp, float rightDp, int spanCount) {
            top = PixelUtil.dip2px(context, topDp);
            left = PixelUtil.dip2px(context, leftDp);
            right = PixelUtil.dip2px(context, rightDp);
            this.spanCount = spanCount;
        }

        @Override
        public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent,
                                   @NonNull RecyclerView.State state) {
            // With a spanCount of 3, positions 0 to 2 (the first row) get no top space and
            // position 3 onward does.
            if (parent.getChildAdapterPosition(view) >= spanCount) {
                outRect.top = top;
            }
            // Every item gets both side insets, so two neighbors are separated by left plus right.
            outRect.left = left;
            outRect.right = right;
        }
    }
}
