/*
 * Turns a distance in item sizes into a uniform X and Y scale, interpolated linearly between
 * minScale and 1.
 */
package com.zalrabex.read.view.widget.discretescrollview.transform;

import android.view.View;

/**
 * Shrinks items by their distance from the centre: full size at the centre, minScale one item
 * away or further.
 */
public class ScaleTransformer {

    private float minScale = 0.8f;

    /**
     * @param position the item's distance from the centre in item widths, negative to the left
     */
    public void transformItem(View item, float position) {
        float closeness = 1f - Math.min(1f, Math.abs(position));
        // With minScale 0.8, a distance of 0.5 gives a closeness of 0.5 and a scale of 0.8 + 0.2 *
        // 0.5 = 0.9.
        float scale = minScale + (1f - minScale) * closeness;
        item.setScaleX(scale);
        item.setScaleY(scale);
    }

    public static class Builder {
        /**
         * build() returns this same instance, so calling setMinScale after build still changes the
         * built transformer.
         */
        private final ScaleTransformer transformer = new ScaleTransformer();

        public Builder setMinScale(float scale) {
            transformer.minScale = scale;
            return this;
        }

        public ScaleTransformer build() {
            return transformer;
        }
    }
}
