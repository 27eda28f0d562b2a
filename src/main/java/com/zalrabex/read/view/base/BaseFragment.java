/*
 * Every visibility source leads into dispatchVisibility. onResume and onPause pass isInit true;
 * onHiddenChanged and setUserVisibleHint pass false and act only while the fragment is resumed.
 * dispatchVisibility keeps mVisibleToUser and mFirstVisible, so subclasses hear only real changes
 * and get isFirst at most once. Overriding two boolean hooks turns on event bus registration in
 * onCreate and the immersion bar in onActivityCreated, and onDestroy undoes both.
 */
package com.zalrabex.read.view.base;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zalrabex.common.bar.ImmersionBar;
import com.zalrabex.read.event.EventDispatcher;

/**
 * Base of the app's fragments: the view comes from inflate, the host activity is kept as
 * attachActivity, and onVisibilityChangedToUser reports when the fragment becomes visible to
 * the user or stops being so (resume/pause, hide/show, a ViewPager's user visible hint).
 */
public abstract class BaseFragment extends Fragment {

    /**
     * Set by initImmersionBar when isImmersionBarEnabled returns true; onDestroy destroys it.
     */
    protected ImmersionBar mImmersionBar;
    private FragmentActivity attachActivity;
    /**
     * The last visibility reported to onVisibilityChangedToUser. It starts false, so the first
     * visible dispatch always goes through.
     */
    private boolean mVisibleToUser;
    /**
     * Cleared on the first visible dispatch and never set again, so isFirst is true at most once
     * per instance.
     */
    private boolean mFirstVisible = true;

    /**
     * Builds a fragment by reflection with its no-argument constructor, which the fragment manager
     * also uses on restore. Arguments are set only when args is not null.
     */
    public static <T extends BaseFragment> T newInstance(Class<T> clazz, Bundle args) {
        try {
            T fragment = clazz.newInstance();
            if (args != null) {
                fragment.setArguments(args);
            }
            return fragment;
        } catch (Exception e) {
            // A class without an accessible no-argument constructor, or an abstract one, fails
            // here with an IllegalArgumentException that wraps the cause.
            throw new IllegalArgumentException("cannot create " + clazz.getName(), e);
        }
    }

    protected abstract View inflate(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState);

    public FragmentActivity getAttachActivity() {
        return attachActivity;
    }

    public boolean isAttach() {
        // True only when the fragment is added and also has an activity.
        return isAdded() && getActivity() != null;
    }

    public boolean isFragmentVisible() {
        return mVisibleToUser;
    }

    protected boolean isRegisterEventBus() {
        return false;
    }

    protected boolean isImmersionBarEnabled() {
        return false;
    }

    protected void initImmersionBar() {
        mImmersionBar = ImmersionBar.with(this);
        mImmersionBar.init();
    }

    /**
     * @param isVisibleToUser the new state
     * @param isInit          true when the change comes from the lifecycle (resume or pause)
     * @param isFirst         true the first time the fragment becomes visible
     */
    protected void onVisibilityChangedToUser(boolean isVisibleToUser, boolean isInit, boolean isFirst) {
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // getActivity is already set when super.onAttach returns, so the field holds the host from
        // attach on; it is never cleared.
        attachActivity = getActivity();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (isRegisterEventBus()) {
            // Paired with unregister in onDestroy. Both read isRegisterEventBus, so an override
            // must return the same value each time.
            EventDispatcher.getInstance().register(this);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflate(inflater, container, savedInstanceState);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (isImmersionBarEnabled()) {
            // Runs after the host activity's onCreate, so the window exists for the status bar
            // setup.
            initImmersionBar();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // A fragment that resumes while hidden, or off-screen in a ViewPager, is not reported
        // visible. onHiddenChanged or setUserVisibleHint reports it later.
        if (getUserVisibleHint() && !isHidden()) {
            dispatchVisibility(true, true);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Pause always reports invisible; if the fragment was already invisible,
        // dispatchVisibility drops the call.
        dispatchVisibility(false, true);
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Before resume, these changes are left for onResume, which checks both the hint and the
        // hidden state itself.
        if (isResumed()) {
            // Visible only when shown and hinted; for example, a hidden fragment whose ViewPager
            // page is selected stays invisible.
            dispatchVisibility(!hidden && getUserVisibleHint(), false);
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isResumed()) {
            // This can be called before the fragment is attached. isResumed is false then, so only
            // the stored hint changes.
            dispatchVisibility(isVisibleToUser && !isHidden(), false);
        }
    }

    private void dispatchVisibility(boolean visible, boolean isInit) {
        // Repeated states are dropped; for example, onResume followed by a visible hint reports
        // only once.
        if (visible == mVisibleToUser) {
            return;
        }
        mVisibleToUser = visible;
        // For example, the first visible change reports (true, isInit, true), a later visible
        // change has isFirst false, and an invisible change always has isFirst false.
        boolean first = visible && mFirstVisible;
        if (first) {
            mFirstVisible = false;
        }
        onVisibilityChangedToUser(visible, isInit, first);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mImmersionBar != null) {
            mImmersionBar.destroy();
        }
        if (isRegisterEventBus()) {
            // Undoes the registration made in onCreate under the same isRegisterEventBus
            // condition.
            EventDispatcher.getInstance().unregister(this);
        }
    }
}
