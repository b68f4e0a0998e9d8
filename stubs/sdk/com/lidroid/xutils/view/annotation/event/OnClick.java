/* Stand-in for the xUtils 2 library (not served): marks a method that ViewUtils.inject binds as click listener. */
package com.lidroid.xutils.view.annotation.event;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target(ElementType.METHOD)
@Retention(RetentionPolicy.RUNTIME)
public @interface OnClick {
	/** The ids of the views whose clicks call the method (with the View, or without arguments). */
	int[] value();
}
