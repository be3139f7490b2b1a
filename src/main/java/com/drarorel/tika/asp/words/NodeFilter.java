/*
 * Declares two abstract checks: matches tests one node, and shouldStop reports a stop condition.
 */
package com.drarorel.tika.asp.words;

abstract class NodeFilter {
    abstract boolean shouldStop();

    abstract boolean matches(Node node) throws Exception;
}
