/*
 * Runtime-visible method annotation carrying a required order number and a priority that defaults
 * to -1 when omitted.
 */
package tika.words.internal;

import java.lang.annotation.ElementType;
import java.lang.annotation.Inherited;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
@Inherited
public @interface MethodOrder {
    public abstract int order();

    public abstract int priority() default -1;
}
