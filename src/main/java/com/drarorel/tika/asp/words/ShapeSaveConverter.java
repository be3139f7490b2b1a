/*
 * Declares the steps a shape converter offers: a render check per shape, conversion of one shape
 * into another, list handling, per-shape processing, a closing finish call, and a map between
 * nodes.
 */
package com.drarorel.tika.asp.words;

import java.util.HashMap;

/**
 * getNodeMap exposes a HashMap from Node to Node.
 */
interface ShapeSaveConverter {

	boolean shouldRender(ShapeBase node, boolean isHeaderFooter) throws Exception;

	Shape convertShape(DocumentBase context, Shape source) throws Exception;

	void processLists(ListCollection listCollection) throws Exception;

	void processShape(ShapeBase shape) throws Exception;

	void finish() throws Exception;

	HashMap<Node, Node> getNodeMap();
}
