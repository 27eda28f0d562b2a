/*
 * Draws a coloured bar under each row of a vertical list. getItemOffsets reserves the bar's height
 * below a row, and onDraw paints into that gap; both ask hasDivider, so the space and the paint
 * always agree. A Builder gathers the size, colour, margins and an optional VisibilityProvider,
 * and build turns them into one decoration with a single shared Paint.
 */
package com.zalrabex.recyclyerview.flexibledivider;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.support.annotation.ColorRes;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * A divider of a given height and colour below each row of a vertical list, inset by the left
 * and right margins.
 */
public class HorizontalDividerDecoration extends FlexibleDividerDecoration {
    private final int size;
    private final int marginLeft;
    private final int marginRight;
    private final Paint paint = new Paint();

    private HorizontalDividerDecoration(Builder builder) {
        super(builder.visibilityProvider);
        size = builder.size;
        marginLeft = builder.marginLeft;
        marginRight = builder.marginRight;
        // The colour is resolved once here with the builder's context, and the Paint is then
        // reused for every row.
        paint.setColor(ContextCompat.getColor(builder.context, builder.colorRes));
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        int position = parent.getChildAdapterPosition(view);
        // A hidden row gets no extra bottom space, so it sits flush against the next row.
        outRect.set(0, 0, 0, hasDivider(position, parent) ? size : 0);
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        // Every divider spans the same width. In a 400-pixel-wide list with 16 of padding on each
        // side, marginLeft 8 and marginRight 8, each bar runs from 24 to 400-16-8 = 376.
        int left = parent.getPaddingLeft() + marginLeft;
        int right = parent.getWidth() - parent.getPaddingRight() - marginRight;
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            if (!hasDivider(parent.getChildAdapterPosition(child), parent)) {
                continue;
            }
            RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();
            // The bar starts below the child's bottom margin and adds translationY, so it moves
            // with a row while that row is animated.
            float top = child.getBottom() + params.bottomMargin + child.getTranslationY();
            c.drawRect(left, top, right, top + size, paint);
        }
    }

    public static class Builder {
        private final Context context;
        /**
         * The defaults are a 1-pixel bar in the platform's darker grey, no insets and no provider.
         */
        private int size = 1;
        private int colorRes = android.R.color.darker_gray;
        private int marginLeft;
        private int marginRight;
        private VisibilityProvider visibilityProvider;

        public Builder(Context context) {
            this.context = context;
        }

        /** The divider height in pixels. */
        public Builder setDividerSize(int size) {
            this.size = size;
            return this;
        }

        /** A colour resource id. */
        public Builder setDividerColor(@ColorRes int colorRes) {
            this.colorRes = colorRes;
            return this;
        }

        /** The insets in pixels from the list's left and right edges. */
        public Builder setMargin(int left, int right) {
            marginLeft = left;
            marginRight = right;
            return this;
        }

        public Builder setVisibilityProvider(VisibilityProvider provider) {
            visibilityProvider = provider;
            return this;
        }

        public HorizontalDividerDecoration build() {
            return new HorizontalDividerDecoration(this);
        }
    }
}
