package com.drarorel.tika.asp.words;

/**
 * Style that keeps run properties, paragraph properties, rotation, text
 * orientation and a visibility flag.
 */
class TextBoxProperties extends FamilyStyle {
	private double rotation;
	private RunAttrCollection style;
	private ParagraphAttrCollection extraProperties;
	private int textOrientation;
	private boolean visible;

	TextBoxProperties() {
		// Before any setter is called, text orientation is 0 and visible is false. The paragraph
		// properties start non-null, but the setter accepts null.
		this.rotation = 0.0;
		this.extraProperties = new ParagraphAttrCollection();
	}

	/**
	 * Returns a clone of the given run properties with this style's run
	 * properties copied into it, a clone of this style's run properties if none
	 * are given, or new run properties if there are neither.
	 */
	final RunAttrCollection resolveStyle(RunAttrCollection props) {
		// The result is never null and is never the caller's instance or this style's instance; it
		// is always a clone or a new object.
		RunAttrCollection merge = null;
		
		if (null != props) {
			merge = (RunAttrCollection) props.deepClone();
		}

		if (this.style != null) {
			if (merge == null) {
				merge = (RunAttrCollection) this.style.deepClone();				
			} else {
				// The copy goes into the clone, so the caller's properties stay unchanged.
				style.copyAllWithDefaultsTo(merge);
			}
		}
		
		if (null == merge) {
			merge = new RunAttrCollection();
		}
		
		return merge;
	}

	final RunAttrCollection getStyle() {
		return style;
	}

	final void setStyle(RunAttrCollection props) {
		this.style = props;
	}

	final ParagraphAttrCollection getExtraProperties() {
		return extraProperties;
	}

	final void setExtraProperties(ParagraphAttrCollection paragraphProperties) {
		this.extraProperties = paragraphProperties;
	}

	final double getRotation() {
		return rotation;
	}

	final void setRotation(double rotationAngle) {
		this.rotation = rotationAngle;
	}

	final int getTextOrientation() {
		return textOrientation;
	}

	final void setTextOrientation(int taValue) {
		this.textOrientation = taValue;
	}

	final boolean isVisible() {
		return visible;
	}

	final void setVisible(boolean isVisible) {
		this.visible = isVisible;
	}
}
