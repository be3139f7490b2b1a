/*
 * A path segment that can copy itself, render into a PathWriter and write itself as XML.
 */
package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.internal.Subpath;

interface PathSegment {

	PathSegment duplicate();

	void render(PathWriter target, Subpath context);

	void visit(XmlWriter target);
}
