// Stand-in for DBFlow 4 (not served here): tells the listeners of a model class, on the saving
// thread, about every save, update and delete of that class.
package com.raizlabs.android.dbflow.runtime;

import com.raizlabs.android.dbflow.structure.BaseModel;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public final class DirectModelNotifier {
    private static final DirectModelNotifier INSTANCE = new DirectModelNotifier();

    private final Map<Class<?>, List<ModelChangedListener<?>>> listeners = new ConcurrentHashMap<>();

    public interface ModelChangedListener<T> {
        void onModelChanged(T model, BaseModel.Action action);

        void onTableChanged(Class<?> tableChanged, BaseModel.Action action);
    }

    public static DirectModelNotifier get() {
        return INSTANCE;
    }

    public <T> void registerForModelChanges(Class<T> table, ModelChangedListener<T> listener) {
        List<ModelChangedListener<?>> list = listeners.computeIfAbsent(table, k -> new CopyOnWriteArrayList<>());
        if (!list.contains(listener)) {
            list.add(listener);
        }
    }

    public <T> void unregisterForModelChanges(Class<T> table, ModelChangedListener<T> listener) {
        List<ModelChangedListener<?>> list = listeners.get(table);
        if (list != null) {
            list.remove(listener);
        }
    }

    @SuppressWarnings("unchecked")
    public <T> void notifyModelChanged(T model, BaseModel.Action action) {
        List<ModelChangedListener<?>> list = listeners.get(model.getClass());
        if (list == null) {
            return;
        }
        for (ModelChangedListener<?> listener : list) {
            ((ModelChangedListener<T>) listener).onModelChanged(model, action);
            // Each listener also gets onTableChanged for every model change here; DBFlow's
            // notifier calls onTableChanged only for table-wide changes.
            listener.onTableChanged(model.getClass(), action);
        }
    }
}
