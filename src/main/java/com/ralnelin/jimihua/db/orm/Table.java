/*
 * A class-level annotation kept at runtime, whose required name element must be given on every
 * class that carries it.
 */
package com.ralnelin.jimihua.db.orm;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 修饰实体类：实体类表明（表名）
 */
@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.TYPE})
public @interface Table {
	String name();
}
