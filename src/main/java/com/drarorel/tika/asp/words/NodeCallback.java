/*
 * Callback handed one Node per call, with no result returned.
 */
package com.drarorel.tika.asp.words;

/**
 * walk may throw any checked exception, so each caller must handle failure.
 */
interface NodeCallback {

	void walk(Node node) throws Exception;
}
