/*
 * Runtime retention lets FinalActivity read the annotation by reflection; it applies to fields
 * only.
 */
package com.ralnelin.jimihua.fastview;

import static java.lang.annotation.ElementType.FIELD;
import static java.lang.annotation.RetentionPolicy.RUNTIME;

import java.lang.annotation.Retention;
import java.lang.annotation.Target;

/**
 * Marks a view field for FinalActivity.initInjectedView, which finds the view by id, assigns it,
 * and wires the named handler methods of the object that owns the field.
 */
@Target({ FIELD })
@Retention(RUNTIME)
public @interface ViewInject {
	/**
	 * Means "leave the visibility from the layout as it is".
	 */
	int VISIBILITY_UNSET = -1;

	// Resource id looked up under the root view; there is no default, so it is required.
	int id();

	/**
	 * Name of a method (View) on the owner, called when the view is clicked.
	 */
	String click() default "";

	/**
	 * Name of a method (AdapterView, View, int, long) on the owner, called when an item of the
	 * AdapterView is clicked.
	 */
	String itemClick() default "";

	/**
	 * View.VISIBLE, View.INVISIBLE or View.GONE, set when the view is bound.
	 */
	int visibility() default VISIBILITY_UNSET;
}
