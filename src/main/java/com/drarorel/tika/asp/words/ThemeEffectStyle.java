/*
 * Groups a theme effect style's three optional parts behind getters and setters. deepCopy gives a
 * new style whose parts are made by each part's own copy method.
 */
package com.drarorel.tika.asp.words;

/**
 * One theme effect style: optional scene3D, shape3D and effect list parts; any of them may be
 * null.
 */
final class ThemeEffectStyle
{
	private Scene3D scene3D;
	private Shape3DProperties shape3D;
	private EffectList effectList;
	
	final Scene3D getScene3D() {
		return scene3D;
	}
	/**
	 * Stores the reference as given, so two styles set from one object share that part until one
	 * of them is replaced or deep-copied.
	 */
	final void setScene3D(Scene3D scene3d) {
		scene3D = scene3d;
	}
	final Shape3DProperties getShape3D() {
		return shape3D;
	}
	final void setShape3D(Shape3DProperties shape3dProperties) {
		shape3D = shape3dProperties;
	}
	final EffectList getEffectList() {
		return effectList;
	}
	final void setEffectList(EffectList effectList) {
		this.effectList = effectList;
	}
	/**
	 * Null fields stay null in the copy; each non-null field is replaced by the result of its own
	 * copy method.
	 */
	final ThemeEffectStyle deepCopy()
	{
		ThemeEffectStyle attrbundle = new ThemeEffectStyle();
		if(scene3D != null) {
			attrbundle.scene3D = scene3D.copy();
		}
		if(shape3D != null) {
			attrbundle.shape3D = shape3D.copy();
		}
		if(effectList != null) {
			// The effect list is copied through copyList, unlike the other two parts.
			attrbundle.effectList = effectList.copyList();
		}
		return attrbundle;
	}
}
