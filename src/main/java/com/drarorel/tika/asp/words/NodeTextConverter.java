/*
 * Single-method converter from one Node to its text, allowed to fail.
 */
package com.drarorel.tika.asp.words;

/**
 * Extracts a node's text as one String and may throw.
 */
interface NodeTextConverter {

	String extractText(Node node) throws Exception;
}
