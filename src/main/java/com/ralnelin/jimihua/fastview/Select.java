/*
 * Runtime-retained field annotation that lets reflection read a field's selected value and an
 * optional value for the unselected state.
 */
package com.ralnelin.jimihua.fastview;

import static java.lang.annotation.ElementType.FIELD;
import static java.lang.annotation.RetentionPolicy.RUNTIME;

import java.lang.annotation.Retention;
import java.lang.annotation.Target;

@Target({ FIELD })
@Retention(RUNTIME)
public @interface Select {
	String selected();
	
	/**
	 * 不选择时的值
	 */
	String noSelected() default "";
	
}
