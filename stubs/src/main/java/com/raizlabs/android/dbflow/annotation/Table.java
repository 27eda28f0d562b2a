// Stand-in for DBFlow 4 (not served here): @Table marks a model class stored in a database.
package com.raizlabs.android.dbflow.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Kept at run time so this stub can read it by reflection; DBFlow reads it at compile time in its
 * annotation processor.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface Table {
    Class<?> database();

    /** Empty means the class's simple name. */
    String name() default "";
}
