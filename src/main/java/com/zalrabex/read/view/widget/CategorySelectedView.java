/*
 * Builds two rows of text tags, each in its own horizontal scroller: the top categories, and the
 * children of the selected top category. All selection goes through select, which stores the
 * parent and child and calls refresh. refresh rebuilds both rows from scratch, highlights the
 * selected tags and hides the child row when the parent has no children. setData resets the
 * selection, and the set... methods look categories up by id in the current data.
 */
package com.zalrabex.read.view.widget;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalrabex.read.R;
import com.zalrabex.read.model.bean.Category;

import java.util.ArrayList;
import java.util.List;

/**
 * Tags of the top categories in one row and, under it, the children of the selected one. A tap
 * selects a tag and tells the listener; the set... methods select without telling it.
 */
public class CategorySelectedView extends LinearLayout {

    public interface SelectListener {
        void onSelected(Category item);
    }

    private final LinearLayout parentRow;
    private final LinearLayout childRow;
    private final HorizontalScrollView childScroll;
    private List<Category> data = new ArrayList<>();
    private Category selectedParent;
    private Category selectedChild;
    private SelectListener listener;

    public CategorySelectedView(Context context) {
        this(context, null);
    }

    public CategorySelectedView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        parentRow = addRow();
        childRow = addRow();
        // addRow wraps each row in a HorizontalScrollView, so the row's parent is the scroller
        // that is hidden and shown as a whole.
        childScroll = (HorizontalScrollView) childRow.getParent();
        childScroll.setVisibility(GONE);
    }

    private LinearLayout addRow() {
        HorizontalScrollView scroll = new HorizontalScrollView(getContext());
        scroll.setHorizontalScrollBarEnabled(false);
        LinearLayout row = new LinearLayout(getContext());
        row.setOrientation(HORIZONTAL);
        scroll.addView(row);
        addView(scroll, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        return row;
    }

    public void setSelectListener(SelectListener listener) {
        this.listener = listener;
    }

    public void setData(List<Category> categories) {
        // A null list is kept as an empty one, so lookups and refresh need no null checks.
        data = categories != null ? categories : new ArrayList<>();
        selectedParent = null;
        selectedChild = null;
        refresh();
    }

    /** Selects the category with this id, a top one or a child (with its parent). */
    public void setSelectTabByCid(int cid) {
        // Each top category is checked before its children, and the first match in list order
        // wins; an id that is not found leaves the selection as it was.
        for (Category parent : data) {
            if (sameId(parent, cid)) {
                select(parent, null);
                return;
            }
            if (parent.getChildren() != null) {
                for (Category child : parent.getChildren()) {
                    if (sameId(child, cid)) {
                        select(parent, child);
                        return;
                    }
                }
            }
        }
    }

    /** Selects the top category with this id. */
    public void setParentTagSelectedbyCategoryId(int id) {
        for (Category parent : data) {
            if (sameId(parent, id)) {
                select(parent, null);
                return;
            }
        }
    }

    private static boolean sameId(Category category, int id) {
        // Compares string forms, so the ids match when getId() prints the same digits as the int,
        // e.g. 12 and 12.
        return String.valueOf(category.getId()).equals(String.valueOf(id));
    }

    private void select(Category parent, Category child) {
        selectedParent = parent;
        selectedChild = child;
        refresh();
    }

    private void refresh() {
        fillRow(parentRow, data, selectedParent, true);
        // A parent with a null or empty child list hides the child row without clearing the tags
        // already in it.
        List<Category> children = selectedParent != null ? selectedParent.getChildren() : null;
        if (children == null || children.isEmpty()) {
            childScroll.setVisibility(GONE);
        } else {
            fillRow(childRow, children, selectedChild, false);
            childScroll.setVisibility(VISIBLE);
        }
    }

    private void fillRow(LinearLayout row, List<Category> items, Category selected, boolean isParent) {
        row.removeAllViews();
        int pad = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 8, getResources().getDisplayMetrics());
        for (final Category item : items) {
            TextView tag = new TextView(getContext());
            tag.setText(item.getName());
            tag.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
            tag.setPadding(pad, pad, pad, pad);
            // Highlighting compares by reference, so only the object stored as selected is
            // coloured with the accent.
            tag.setTextColor(ContextCompat.getColor(getContext(), item == selected ? R.color.colorAccent : R.color.textColor));
            tag.setOnClickListener((View v) -> {
                // A parent tap clears the child, so the child row shows with none highlighted; a
                // child tap keeps the current parent. Either way the listener gets the tapped
                // category.
                if (isParent) {
                    select(item, null);
                } else {
                    select(selectedParent, item);
                }
                if (listener != null) {
                    listener.onSelected(item);
                }
            });
            row.addView(tag);
        }
    }
}
