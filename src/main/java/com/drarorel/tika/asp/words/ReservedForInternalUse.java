/*
 * A marker annotation kept at runtime so it can be read by reflection, with one boolean element
 * that defaults to false.
 */
package com.drarorel.tika.asp.words;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

// 指示成员是保留的，仅用于内部使用。
@Retention(RetentionPolicy.RUNTIME)
public @interface ReservedForInternalUse
{
	boolean isExplicitInerfaceImplementation() default false;
}
