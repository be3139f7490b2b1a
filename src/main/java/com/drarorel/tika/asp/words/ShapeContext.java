/*
 * Bundles what shape rendering reads from its surroundings: two DML effect rendering modes, a
 * resource sink, a color-scheme accessor and a cache of drawables per shape.
 */
package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.internal.Drawable;
import com.drarorel.tika.asp.words.internal.ShapeSink;

import java.util.Map;

interface ShapeContext {

	/**
	 * 获取Dml效果渲染模式。
	 */
	int getDmlEffectsRenderingMode();

	/**
	 * 获取Dml3D效果渲染模式。
	 */
	int getDml3DEffectsRenderingMode();

	ShapeSink getResources();

	TextBoxRenderer getColorScheme();

	Map<ShapeBase, Drawable> getShapeCache();
}
