/*
 * Items implement this so MultiItemAdapter can choose each row's layout.
 */
package com.zalrabex.recyclyerview;

/** An item that names the view type of its row. */
public interface MultiItemEntity {
    int getItemType();
}
