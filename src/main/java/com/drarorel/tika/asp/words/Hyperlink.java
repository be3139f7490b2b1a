/*
 * Holds a hyperlink's id, target frame and tooltip strings on top of BaseNode, and copies itself
 * through a field-by-field clone.
 */
package com.drarorel.tika.asp.words;

final class Hyperlink extends BaseNode implements Cloneable {

	public final Hyperlink copy() {
		Hyperlink result;
		(result = (Hyperlink)this.memberwiseClone()).setExtensions(result.copyExtensions());
		return result;
	}

	public final String getId() {
		return this.id;
	}

	public final void setId(String value) {
		this.id = value;
	}

	private String id;

	public final String getTgtFrame() {
		return this.tgtFrame;
	}

	public final void setTgtFrame(String tgtFrame) {
		this.tgtFrame = tgtFrame;
	}

	private String tgtFrame;

	public final String getTooltip() {
		return this.tooltip;
	}

	public final void setTooltip(String value) {
		this.tooltip = value;
	}

	private String tooltip;

	private Object memberwiseClone() {
		try {
			return clone();
		} catch (CloneNotSupportedException e) {
			throw new IllegalStateException(e);
		}
	}

}
