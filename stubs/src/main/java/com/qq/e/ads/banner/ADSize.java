// Stand-in for GDT ads (com.qq.e, not served here): the size of a banner.
package com.qq.e.ads.banner;

public class ADSize {
    public static final ADSize BANNER = new ADSize(-1, 50);

    /**
     * Width and height are dropped here; GDT's ADSize keeps them.
     */
    public ADSize(int width, int height) {
    }
}
