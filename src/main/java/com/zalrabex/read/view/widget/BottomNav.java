/*
 * Extends BottomNavigationView with helpers that reach into its menu view to tint single icons and
 * resize every label. It also maps the selected item id to and from a menu index. The shifting and
 * animation switches translate into the design library's label visibility, horizontal translation
 * and text appearance settings.
 */
package com.zalrabex.read.view.widget;

import android.content.Context;
import android.content.res.ColorStateList;
import android.support.design.bottomnavigation.LabelVisibilityMode;
import android.support.design.internal.BottomNavigationItemView;
import android.support.design.internal.BottomNavigationMenuView;
import android.support.design.widget.BottomNavigationView;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zalrabex.read.R;

/**
 * The main screen's bottom navigation, with per-item icon tint, one label size and the current
 * item as an index.
 */
public class BottomNav extends BottomNavigationView {

    public BottomNav(Context context) {
        super(context);
    }

    public BottomNav(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BottomNav(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    private BottomNavigationMenuView getMenuView() {
        // The first child is taken to be the menu view, which holds one BottomNavigationItemView
        // per menu item in menu order.
        return (BottomNavigationMenuView) getChildAt(0);
    }

    /** Shifting mode shows the label of the selected item only. */
    public void setShiftingMode(boolean enabled) {
        setLabelVisibilityMode(enabled ? LabelVisibilityMode.LABEL_VISIBILITY_SELECTED
                : LabelVisibilityMode.LABEL_VISIBILITY_LABELED);
    }

    /** Item shifting moves the items sideways when the selection changes. */
    public void setItemShiftingMode(boolean enabled) {
        setItemHorizontalTranslationEnabled(enabled);
    }

    /** Without animation the selected label keeps the size of the others. */
    public void setAnimationEnabled(boolean enabled) {
        // Passing true changes nothing; false gives active and inactive labels the same style.
        if (!enabled) {
            setItemTextAppearanceActive(R.style.BottomNavLabel);
            setItemTextAppearanceInactive(R.style.BottomNavLabel);
        }
    }

    /** Tints the icon of one item; null shows the icon's own colours. */
    public void setItemIconTint(int index, ColorStateList tint) {
        View item = getMenuView().getChildAt(index);
        // An index with no item view is ignored.
        if (item instanceof BottomNavigationItemView) {
            ((BottomNavigationItemView) item).setIconTintList(tint);
        }
    }

    /** The size in sp of every label. */
    public void setTextSize(float sp) {
        BottomNavigationMenuView menuView = getMenuView();
        for (int i = 0; i < menuView.getChildCount(); i++) {
            // Each item view is searched recursively, so every TextView inside it, the selected
            // and unselected label alike, gets the size.
            setLabelSize(menuView.getChildAt(i), sp);
        }
    }

    private static void setLabelSize(View view, float sp) {
        if (view instanceof TextView) {
            ((TextView) view).setTextSize(TypedValue.COMPLEX_UNIT_SP, sp);
        } else if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                setLabelSize(group.getChildAt(i), sp);
            }
        }
    }

    public int getCurrentItem() {
        for (int i = 0; i < getMenu().size(); i++) {
            // Compares the selected item's id with each menu item in order and returns the
            // matching index, or -1 when none matches.
            if (getMenu().getItem(i).getItemId() == getSelectedItemId()) {
                return i;
            }
        }
        return -1;
    }

    /** Selects the item at index, telling the selection listener as a tap would. */
    public void setCurrentItem(int index) {
        // The index is a menu position, e.g. 0 for the first item, and is turned into that item's
        // id.
        setSelectedItemId(getMenu().getItem(index).getItemId());
    }
}
