// Stand-in for DBFlow 4 (not served here): @Database names the SQLite file and its version.
package com.raizlabs.android.dbflow.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface Database {
    /** File name without ".db"; empty means the class's simple name. */
    String name() default "";

    int version() default 1;
}
