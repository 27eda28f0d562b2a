/*
 * Pairs each scroll direction with the RecyclerView orientation constant that
 * DiscreteScrollView.setOrientation passes to its LinearLayoutManager.
 */
package com.zalrabex.read.view.widget.discretescrollview;

import android.support.v7.widget.RecyclerView;

/**
 * The scroll direction of a DiscreteScrollView.
 */
public enum DSVOrientation {
    HORIZONTAL(RecyclerView.HORIZONTAL),
    VERTICAL(RecyclerView.VERTICAL);

    final int recyclerOrientation;

    DSVOrientation(int recyclerOrientation) {
        this.recyclerOrientation = recyclerOrientation;
    }
}
