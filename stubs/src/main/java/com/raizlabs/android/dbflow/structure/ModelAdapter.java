// Stand-in for DBFlow 4 (not served here): reads a @Table class's annotated fields (superclasses
// included) and saves, updates, deletes and queries its rows through android.database.sqlite,
// every value bound as a parameter.
package com.raizlabs.android.dbflow.structure;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.raizlabs.android.dbflow.annotation.Column;
import com.raizlabs.android.dbflow.annotation.PrimaryKey;
import com.raizlabs.android.dbflow.annotation.Table;
import com.raizlabs.android.dbflow.config.DatabaseDefinition;
import com.raizlabs.android.dbflow.config.FlowManager;
import com.raizlabs.android.dbflow.runtime.DirectModelNotifier;
import com.raizlabs.android.dbflow.sql.language.Operator;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Built at run time by reflection in this stub; DBFlow generates a ModelAdapter subclass for each
 * table at compile time.
 */
public final class ModelAdapter<T> {
    private static final Map<Class<?>, ModelAdapter<?>> adapters = new HashMap<>();

    private final Class<T> modelClass;
    private final String table;
    private final List<Field> fields = new ArrayList<>();
    private final List<String> names = new ArrayList<>();
    private final List<Integer> keys = new ArrayList<>();
    private final String createSql;

    @SuppressWarnings("unchecked")
    public static synchronized <T> ModelAdapter<T> get(Class<T> modelClass) {
        ModelAdapter<T> adapter = (ModelAdapter<T>) adapters.get(modelClass);
        if (adapter == null) {
            adapter = new ModelAdapter<>(modelClass);
            adapters.put(modelClass, adapter);
        }
        return adapter;
    }

    private ModelAdapter(Class<T> modelClass) {
        Table annotation = modelClass.getAnnotation(Table.class);
        if (annotation == null) {
            throw new IllegalArgumentException(modelClass.getName() + " has no @Table");
        }
        this.modelClass = modelClass;
        table = annotation.name().isEmpty() ? modelClass.getSimpleName() : annotation.name();
        StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS ").append(quote(table)).append(" (");
        for (Class<?> c = modelClass; c != null && c != Object.class; c = c.getSuperclass()) {
            for (Field field : c.getDeclaredFields()) {
                Column column = field.getAnnotation(Column.class);
                boolean key = field.isAnnotationPresent(PrimaryKey.class);
                if ((column == null && !key) || Modifier.isStatic(field.getModifiers())) {
                    continue;
                }
                String name = column != null && !column.name().isEmpty() ? column.name() : field.getName();
                if (names.contains(name)) {
                    continue;
                }
                field.setAccessible(true);
                if (key) {
                    keys.add(fields.size());
                }
                sql.append(names.isEmpty() ? "" : ", ").append(quote(name)).append(' ').append(sqlType(field));
                fields.add(field);
                names.add(name);
            }
        }
        // With no @PrimaryKey every column becomes the key for update, delete and exists, and no
        // PRIMARY KEY clause is written; DBFlow's processor rejects a table without a primary key.
        if (keys.isEmpty()) {
            for (int i = 0; i < fields.size(); i++) {
                keys.add(i);
            }
        } else {
            sql.append(", PRIMARY KEY(");
            for (int i = 0; i < keys.size(); i++) {
                sql.append(i == 0 ? "" : ", ").append(quote(names.get(keys.get(i))));
            }
            sql.append(')');
        }
        createSql = sql.append(')').toString();
    }

    private static String sqlType(Field field) {
        Class<?> type = field.getType();
        if (type == String.class) {
            return "TEXT";
        }
        if (type == int.class || type == Integer.class || type == long.class || type == Long.class
                || type == boolean.class || type == Boolean.class) {
            return "INTEGER";
        }
        if (type == float.class || type == Float.class || type == double.class || type == Double.class) {
            return "REAL";
        }
        // Only types that map to TEXT, INTEGER or REAL are accepted here, and any other type
        // throws; DBFlow also stores types such as Date and enums.
        throw new IllegalArgumentException("Unsupported column type " + type.getName() + " of " + field);
    }

    private static String quote(String name) {
        return "`" + name + "`";
    }

    private SQLiteDatabase database() {
        DatabaseDefinition definition = FlowManager.getDatabaseForTable(modelClass);
        definition.ensureTable(table, createSql);
        return definition.getWritableDatabase();
    }

    private Object value(T model, int index) {
        try {
            return fields.get(index).get(model);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    private ContentValues contentValues(T model) {
        ContentValues values = new ContentValues();
        for (int i = 0; i < fields.size(); i++) {
            Object v = value(model, i);
            String name = names.get(i);
            if (v == null) {
                values.putNull(name);
            } else if (v instanceof String) {
                values.put(name, (String) v);
            } else if (v instanceof Boolean) {
                values.put(name, (Boolean) v ? 1 : 0);
            } else if (v instanceof Float || v instanceof Double) {
                values.put(name, ((Number) v).doubleValue());
            } else {
                values.put(name, ((Number) v).longValue());
            }
        }
        return values;
    }

    /** Appends the key condition of model to sql and its values to args. */
    private String keyCondition(T model, List<String> args) {
        StringBuilder sql = new StringBuilder();
        for (int i = 0; i < keys.size(); i++) {
            if (i > 0) {
                sql.append(" AND ");
            }
            new Operator<>(names.get(keys.get(i)), value(model, keys.get(i))).appendCondition(sql, args);
        }
        return sql.toString();
    }

    /** Inserts the row, or replaces the row with the same key. */
    public boolean save(T model) {
        long id = database().insertWithOnConflict(quote(table), null, contentValues(model), SQLiteDatabase.CONFLICT_REPLACE);
        DirectModelNotifier.get().notifyModelChanged(model, BaseModel.Action.SAVE);
        return id != -1;
    }

    public boolean update(T model) {
        List<String> args = new ArrayList<>();
        String where = keyCondition(model, args);
        int rows = database().update(quote(table), contentValues(model), where, args.toArray(new String[0]));
        DirectModelNotifier.get().notifyModelChanged(model, BaseModel.Action.UPDATE);
        return rows > 0;
    }

    public boolean delete(T model) {
        List<String> args = new ArrayList<>();
        String where = keyCondition(model, args);
        int rows = database().delete(quote(table), where, args.toArray(new String[0]));
        DirectModelNotifier.get().notifyModelChanged(model, BaseModel.Action.DELETE);
        return rows > 0;
    }

    public boolean exists(T model) {
        List<String> args = new ArrayList<>();
        String where = keyCondition(model, args);
        try (Cursor cursor = database().rawQuery("SELECT 1 FROM " + quote(table) + " WHERE " + where + " LIMIT 1",
                args.toArray(new String[0]))) {
            return cursor.moveToFirst();
        }
    }

    /** Rows matching where (may be empty for all rows), at most limit of them when limit > 0. */
    public List<T> query(String where, List<String> args, int limit) {
        String sql = "SELECT * FROM " + quote(table) + (where.isEmpty() ? "" : " WHERE " + where)
                + (limit > 0 ? " LIMIT " + limit : "");
        List<T> result = new ArrayList<>();
        try (Cursor cursor = database().rawQuery(sql, args.toArray(new String[0]))) {
            while (cursor.moveToNext()) {
                result.add(read(cursor));
            }
        }
        return result;
    }

    private T read(Cursor cursor) {
        try {
            Constructor<T> constructor = modelClass.getDeclaredConstructor();
            constructor.setAccessible(true);
            T model = constructor.newInstance();
            for (int i = 0; i < fields.size(); i++) {
                int index = cursor.getColumnIndex(names.get(i));
                if (index < 0 || cursor.isNull(index)) {
                    continue;
                }
                Field field = fields.get(i);
                Class<?> type = field.getType();
                if (type == String.class) {
                    field.set(model, cursor.getString(index));
                } else if (type == int.class || type == Integer.class) {
                    field.set(model, cursor.getInt(index));
                } else if (type == long.class || type == Long.class) {
                    field.set(model, cursor.getLong(index));
                } else if (type == boolean.class || type == Boolean.class) {
                    field.set(model, cursor.getInt(index) != 0);
                } else if (type == float.class || type == Float.class) {
                    field.set(model, cursor.getFloat(index));
                } else {
                    field.set(model, cursor.getDouble(index));
                }
            }
            return model;
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("Cannot read a " + modelClass.getName(), e);
        }
    }
}
