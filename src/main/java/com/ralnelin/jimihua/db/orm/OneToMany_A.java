/*
 * A field annotation kept at runtime, whose only element, manyColumn, has no default, so every use
 * of the annotation must give it explicitly.
 */
package com.ralnelin.jimihua.db.orm;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 与实体类的属性关系：一对多的关系
 */
@Retention(RetentionPolicy.RUNTIME)
@Target( { ElementType.FIELD })
public @interface OneToMany_A {
    String manyColumn();

}
