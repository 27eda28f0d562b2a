/*
 * Supplies the bookstore pager with one page per TabChannel, keeping the given list by reference
 * so the pager follows its size and order.
 */
package com.zalrabex.read.view.bookstore;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.zalrabex.read.model.bean.TabChannel;
import com.zalrabex.read.view.fragment.BookstoreSubFragment;

import java.util.List;

/**
 * One BookstoreSubFragment per bookstore tab; the tab's title is the channel's name.
 */
public class BookstorePageAdapter extends FragmentPagerAdapter {

    private final List<TabChannel> tabs;

    public BookstorePageAdapter(FragmentManager fm, List<TabChannel> tabs) {
        super(fm);
        this.tabs = tabs;
    }

    @Override
    public Fragment getItem(int position) {
        // The tab's typeId is passed to the page as a string, e.g. typeId 7 becomes "7".
        return BookstoreSubFragment.Companion.createWithType(String.valueOf(tabs.get(position).getTypeId()));
    }

    @Override
    public int getCount() {
        return tabs.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return tabs.get(position).getName();
    }
}
