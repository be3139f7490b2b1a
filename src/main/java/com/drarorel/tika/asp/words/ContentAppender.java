/*
 * Callback used while building shapes. append takes a source shape node, a contour, a 3D transform
 * and the page bounds, and returns a shape node. visitStyle and visitSection receive fill and
 * stroke styles.
 */
package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.internal.ContourShape;
import com.drarorel.tika.asp.words.internal.FillFormat2;
import com.drarorel.tika.asp.words.internal.RectF;
import com.drarorel.tika.asp.words.internal.ShapeNode;
import com.drarorel.tika.asp.words.internal.StrokeStyle;
import com.drarorel.tika.asp.words.internal.Transform3D;

interface ContentAppender {

	ShapeNode append(ShapeNode source, ContourShape shape, Transform3D matrix, RectF pageBounds) throws Exception;

	void visitStyle(FillFormat2 style) throws Exception;

	void visitSection(StrokeStyle section) throws Exception;
}
