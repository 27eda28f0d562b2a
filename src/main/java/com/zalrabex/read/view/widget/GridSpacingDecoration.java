/*
 * Gives each grid cell left, right and top offsets from its adapter position alone. It assumes
 * every item fills one span, so position % spanCount is its column.
 */
package com.zalrabex.read.view.widget;

import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Even gaps in a grid: spacing between columns and between rows, firstRowTop above the first
 * row, and with includeEdge also spacing at the left and right edges.
 */
public class GridSpacingDecoration extends RecyclerView.ItemDecoration {

    private final int spanCount;
    private final int spacing;
    private final int firstRowTop;
    private final boolean includeEdge;

    public GridSpacingDecoration(int spanCount, int spacing, int firstRowTop, boolean includeEdge) {
        this.spanCount = spanCount;
        this.spacing = spacing;
        this.firstRowTop = firstRowTop;
        this.includeEdge = includeEdge;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        int position = parent.getChildAdapterPosition(view);
        if (position < 0) {
            return;
        }
        int column = position % spanCount;
        if (includeEdge) {
            // With spanCount 3 and spacing 30, the columns get left/right offsets of 30/10, 20/20
            // and 10/30, so the outer edges and each gap between columns come to 30.
            outRect.left = spacing - column * spacing / spanCount;
            outRect.right = (column + 1) * spacing / spanCount;
        } else {
            // Without edges the same case gives 0/20, 10/10 and 20/0, so each gap is 30 and each
            // edge 0.
            outRect.left = column * spacing / spanCount;
            outRect.right = spacing - (column + 1) * spacing / spanCount;
        }
        // The first spanCount positions form the first row.
        outRect.top = position < spanCount ? firstRowTop : spacing;
    }
}
