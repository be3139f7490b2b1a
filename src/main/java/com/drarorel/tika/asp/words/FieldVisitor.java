/*
 * A single-method contract for running a field action that may throw.
 */
package com.drarorel.tika.asp.words;

interface FieldVisitor {

	void execute() throws Exception;
}
