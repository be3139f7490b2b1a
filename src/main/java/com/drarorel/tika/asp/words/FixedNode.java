/*
 * Version subclass that passes the area id to its parent, with the other two arguments as zero.
 */
package com.drarorel.tika.asp.words;

final class FixedNode extends AbstractVersion {
	FixedNode(int areaId, int macroId, int pageId) {
		super(areaId, 0, 0);
	}
}
