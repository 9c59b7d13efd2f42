/*
 * Runtime-retained method annotation that names a path parameter, "app_id" unless set otherwise,
 * for reflective readers.
 */
package com.me.mdm.server.apps.api.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target(ElementType.METHOD)
@Retention(value = RetentionPolicy.RUNTIME)
public @interface ValidInventoryApp {
    String pathParam() default "app_id";
}
