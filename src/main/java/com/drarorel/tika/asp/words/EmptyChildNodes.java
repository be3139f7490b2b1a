/*
 * Holds one shared child collection taken from an EmptyCompositeNode, which accepts no children.
 */
package com.drarorel.tika.asp.words;

final class EmptyChildNodes {
	static NodeCollection childNodes =
			new EmptyCompositeNode().getChildNodes();
}
