package com.drarorel.tika.asp.words;

/**
 * walk may throw any checked exception, so each caller must handle failure.
 */
interface NodeWalker4 {

	void walk(Node node) throws Exception;
}
