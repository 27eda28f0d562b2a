/*
 * Shared base for dividers. Subclasses call hasDivider for each row, both when reserving space and
 * when drawing, so a VisibilityProvider hides the same rows in both passes.
 */
package com.zalrabex.recyclyerview.flexibledivider;

import android.support.v7.widget.RecyclerView;

/**
 * A list divider whose visibility is decided per row.
 */
public abstract class FlexibleDividerDecoration extends RecyclerView.ItemDecoration {

    public interface VisibilityProvider {
        /** True to draw no divider below the row at this adapter position. */
        boolean shouldHideDivider(int position, RecyclerView parent);
    }

    /**
     * May be null, and is set once at construction.
     */
    protected final VisibilityProvider visibilityProvider;

    protected FlexibleDividerDecoration(VisibilityProvider visibilityProvider) {
        this.visibilityProvider = visibilityProvider;
    }

    /** False for a row that is being removed and for a row the provider hides. */
    protected boolean hasDivider(int position, RecyclerView parent) {
        // With no provider, every placed row gets a divider.
        return position != RecyclerView.NO_POSITION
                && (visibilityProvider == null || !visibilityProvider.shouldHideDivider(position, parent));
    }
}
