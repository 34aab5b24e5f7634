/*
 * Adds horizontal gaps to grid items that take a single span, using the span sizes from the lookup
 * passed in; items spanning more columns get no offset.
 */
package com.ralnerex.everyonewitnessed.widget;

import android.graphics.Rect;
import android.support.annotation.NonNull;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

public class PostItemDecoration extends RecyclerView.ItemDecoration {

    private int space;
    @NonNull
    private GridLayoutManager.SpanSizeLookup spanSizeLookup;

    public PostItemDecoration(int space, @NonNull GridLayoutManager.SpanSizeLookup spanSizeLookup) {
        this.space = space;
        this.spanSizeLookup = spanSizeLookup;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        int currentPosition = parent.getChildLayoutPosition(view);
        if (spanSizeLookup.getSpanSize(currentPosition)==1) { // item占据列数1列的才进行操作
            outRect.left = space;//设置左侧偏移
            // Even positions also get a right gap, so position 4 gets space on both sides and
            // position 5 only on its left.
            if (currentPosition % 2 == 0) {
                outRect.right = space;
            }
        }
    }
}
