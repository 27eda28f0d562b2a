/*
 * Wraps greenrobot's default EventBus in one shared instance. register and unregister are
 * annotated for the ON_CREATE and ON_DESTROY lifecycle events and skip null subscribers and
 * repeated calls. postSticky drops null events, while post forwards whatever it receives.
 */
package com.zalrabex.read.event;

import android.arch.lifecycle.Lifecycle;
import android.arch.lifecycle.LifecycleObserver;
import android.arch.lifecycle.OnLifecycleEvent;

public class EventDispatcher implements LifecycleObserver {

    private final org.greenrobot.eventbus.EventBus eventBus;
    /**
     * Created on the first getInstance call around EventBus.getDefault() and reused after that.
     */
    private static EventDispatcher instance;

    private EventDispatcher(org.greenrobot.eventbus.EventBus eventBus) {
        this.eventBus = eventBus;
    }

    public static EventDispatcher getInstance() {
        if (instance == null) {
            instance = new EventDispatcher(org.greenrobot.eventbus.EventBus.getDefault());
        }
        return instance;
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_CREATE)
    public void register(Object subscribe) {
        // A null subscriber is ignored. The isRegistered check makes a repeated register a no-op, and
        // unregister below does the same for repeats.
        if (subscribe != null && !eventBus.isRegistered(subscribe)) {
            eventBus.register(subscribe);
        }
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    public void unregister(Object subscribe) {
        if (subscribe != null && eventBus.isRegistered(subscribe)) {
            eventBus.unregister(subscribe);
        }
    }

    /**
     * Null events stop here; post below passes its argument on with no check.
     */
    public <T> void postSticky(Event<T> event) {
        if (event != null) {
            eventBus.postSticky(event);
        }
    }

    public void post(Object event) {
        eventBus.post(event);
    }
}
