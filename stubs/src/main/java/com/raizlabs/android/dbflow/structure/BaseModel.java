// Stand-in for DBFlow 4 (not served here): a @Table model that saves, updates and deletes itself.
package com.raizlabs.android.dbflow.structure;

public class BaseModel {

    public enum Action {
        SAVE, INSERT, UPDATE, DELETE, CHANGE
    }

    @SuppressWarnings("unchecked")
    private ModelAdapter<BaseModel> adapter() {
        return (ModelAdapter<BaseModel>) ModelAdapter.get(getClass());
    }

    /** Inserts this row or replaces the row with the same primary key. */
    public boolean save() {
        // One INSERT OR REPLACE in this stub; DBFlow's save() checks exists() and then updates or
        // inserts.
        return adapter().save(this);
    }

    public boolean update() {
        return adapter().update(this);
    }

    public boolean delete() {
        return adapter().delete(this);
    }

    public boolean exists() {
        return adapter().exists(this);
    }
}
