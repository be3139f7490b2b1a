/*
 * Runs an initialization step and reports the class it targets.
 */
package com.drarorel.tika.asp.words;

interface TypedInitializer {

	void initialize() throws Exception;

	Class getTargetType();
}
