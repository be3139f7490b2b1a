/*
 * Marks members for internal use; runtime retention lets reflection read it.
 */
package tika.words;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.RUNTIME)
public @interface ReservedForInternalUse {
	 boolean isExplicitInerfaceImplementation() default false;
}
