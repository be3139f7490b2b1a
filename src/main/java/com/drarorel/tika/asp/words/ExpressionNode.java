/*
 * Base for expression nodes, each able to return an unwrapped node.
 */
package com.drarorel.tika.asp.words;

abstract class ExpressionNode {
    abstract ExpressionNode unwrap();
}
