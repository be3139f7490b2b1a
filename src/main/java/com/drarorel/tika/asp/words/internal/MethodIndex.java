/*
 * Runtime-visible, inheritable method annotation carrying an index and an optional fallback index
 * that defaults to -1.
 */
package com.drarorel.tika.asp.words.internal;

import java.lang.annotation.ElementType;
import java.lang.annotation.Inherited;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.METHOD})
@Inherited
public @interface MethodIndex
{
    int index();

    int fallbackIndex() default -1;
}
