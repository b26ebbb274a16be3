/*
 * A field annotation kept at runtime so it can be read by reflection; its one element, column, is
 * optional and defaults to an empty string.
 */
package com.ralnelin.jimihua.db.orm;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 与实体类的属性关系：一一对应
 */
@Retention(RetentionPolicy.RUNTIME)
@Target( { ElementType.FIELD }) 
public @interface Id_A {
    String column() default "";
}
