/*
 * Contract for objects that carry a shape's drawing properties. These cover the transform,
 * black-and-white mode, geometry, fill, style, effect list, 3D scene, 3D shape settings, and
 * extension elements kept in an EndMarkerMap of DrawingElement values. Most properties come as a
 * getter and setter pair.
 */
package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.internal.EndMarkerMap;

/**
 * setFillFormat has no matching getter, and getShapeStyle has no setter. getBlackWhiteMode and
 * setBlackWhiteMode use a plain int.
 */
interface ShapePropertiesHolder {

	ShapeTransform getTransform();

	void setTransform(ShapeTransform value);

	int getBlackWhiteMode();

	void setBlackWhiteMode(int value);

	ShapeGeometry getGeometry();

	void setGeometry(ShapeGeometry value);

	void setFillFormat(FormatSource value);

	StyleProperties getShapeStyle();

	EffectList getEffectList();

	void setEffectList(EffectList value);

	Scene3D getScene3D();

	void setScene3D(Scene3D value);

	Shape3DProperties getShape3D();

	void setShape3D(Shape3DProperties value);

	EndMarkerMap<DrawingElement> getPropertyExtensions();

	void setPropertyExtensions(EndMarkerMap<DrawingElement> value);
}
