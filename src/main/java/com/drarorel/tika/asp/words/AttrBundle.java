package com.drarorel.tika.asp.words;

/**
 * Holds three optional attribute objects under font, border and frame names; any of them may be
 * null.
 */
final class AttrBundle
{
	private Scene3D fontAttr;
	private Shape3DProperties borderAttr;
	private EffectList frameAttr;
	
	final Scene3D getFontAttr() {
		return fontAttr;
	}
	final void setFontAttr(Scene3D scene3d) {
		fontAttr = scene3d;
	}
	final Shape3DProperties getBorderAttr() {
		return borderAttr;
	}
	final void setBorderAttr(Shape3DProperties shape3dProperties) {
		borderAttr = shape3dProperties;
	}
	final EffectList getFrameAttr() {
		return frameAttr;
	}
	final void setFrameAttr(EffectList effectList) {
		frameAttr = effectList;
	}
	/**
	 * Null fields stay null in the copy; each non-null field is replaced by the result of its own
	 * copy method.
	 */
	final AttrBundle deepCopy()
	{
		AttrBundle attrbundle = new AttrBundle();
		if(fontAttr != null) {
			attrbundle.fontAttr = fontAttr.copy();
		}
		if(borderAttr != null) {
			attrbundle.borderAttr = borderAttr.copy();
		}
		if(frameAttr != null) {
			attrbundle.frameAttr = frameAttr.copyList();
		}
		return attrbundle;
	}
}
