/*
 * Wraps add, replace, show and hide in a transaction that run() commits and executes at once.
 * Added and replaced fragments are tagged with their class name, so
 * findFragmentByTag(SomeFragment.class.getName()) finds them; two fragments of one class share a
 * tag.
 */
package com.zalrabex.common.util;

import android.support.annotation.IdRes;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

/**
 * Fragment transactions that take effect at once, so isAdded() and isHidden() are current when
 * the call returns.
 */
public final class FragmentUtils {
    private FragmentUtils() {
    }

    public static void addFragment(FragmentManager fm, Fragment fragment, @IdRes int containerId) {
        run(fm, fm.beginTransaction().add(containerId, fragment, fragment.getClass().getName()));
    }

    public static void replaceFragment(FragmentManager fm, Fragment fragment, @IdRes int containerId, boolean addToBackStack) {
        FragmentTransaction ft = fm.beginTransaction().replace(containerId, fragment, fragment.getClass().getName());
        if (addToBackStack) {
            // A null name puts an unnamed entry on the back stack, so the back key undoes the
            // replace.
            ft.addToBackStack(null);
        }
        run(fm, ft);
    }

    public static void showFragment(Fragment fragment) {
        FragmentManager fm = fragment.getFragmentManager();
        // A fragment that is not attached to a manager has none, and the call then does nothing.
        if (fm != null) {
            run(fm, fm.beginTransaction().show(fragment));
        }
    }

    public static void hideFragment(Fragment fragment) {
        FragmentManager fm = fragment.getFragmentManager();
        if (fm != null) {
            run(fm, fm.beginTransaction().hide(fragment));
        }
    }

    private static void run(FragmentManager fm, FragmentTransaction ft) {
        // commitAllowingStateLoss does not throw after the host has saved its state, but a change
        // made then can be lost when that state is restored.
        ft.commitAllowingStateLoss();
        // Executing now makes the change visible when the call returns; this must run on the main
        // thread and not from inside another transaction.
        fm.executePendingTransactions();
    }
}
