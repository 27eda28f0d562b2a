// Stand-in for DBFlow 4 (not served here): holds the app context and one DatabaseDefinition per @Database class.
package com.raizlabs.android.dbflow.config;

import android.content.Context;

import com.raizlabs.android.dbflow.annotation.Table;

import java.util.HashMap;
import java.util.Map;

public final class FlowManager {
    private static Context context;
    private static final Map<Class<?>, DatabaseDefinition> databases = new HashMap<>();

    private FlowManager() {
    }

    /** Stores the application context; databases opened for an earlier context are closed. */
    public static synchronized void init(Context ctx) {
        context = ctx.getApplicationContext() != null ? ctx.getApplicationContext() : ctx;
        for (DatabaseDefinition definition : databases.values()) {
            definition.close();
        }
        databases.clear();
    }

    public static synchronized Context getContext() {
        if (context == null) {
            throw new IllegalStateException("FlowManager.init(Context) was not called");
        }
        return context;
    }

    public static synchronized DatabaseDefinition getDatabase(Class<?> databaseClass) {
        DatabaseDefinition definition = databases.get(databaseClass);
        // Any class gets a new definition here, while DBFlow throws for a class it has not
        // registered as a database.
        if (definition == null) {
            definition = new DatabaseDefinition(databaseClass);
            databases.put(databaseClass, definition);
        }
        return definition;
    }

    public static DatabaseDefinition getDatabaseForTable(Class<?> table) {
        Table annotation = table.getAnnotation(Table.class);
        if (annotation == null) {
            throw new IllegalArgumentException(table.getName() + " has no @Table");
        }
        return getDatabase(annotation.database());
    }
}
