/*
 * NodeBase specialised to RedBlackNode, adding no members of its own.
 */
package com.drarorel.tika.asp.words.internal;

final class RedBlackTree extends NodeBase<RedBlackNode>
{ }
