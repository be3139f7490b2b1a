package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.internal.DrawCanvas;
import com.drarorel.tika.asp.words.internal.RectF;

/**
 * 
 * Holds a drawing source together with the bounds state computed for it
 * and pending wrap points.
 * 
 */
final class ParseContext {
	
	/**
	 * Creates a context for the given source with an empty state.
	 */
	ParseContext(DrawCanvas g) {
		source = g;
		// state stays RectF.EMPTY until updateState or setState runs. pending stays null until
		// setPending is called.
		state = RectF.EMPTY;
	}

	void updateState(ShapeLayoutData layout) throws Exception {
		state = FieldBookmarkHelper.computeShapeBounds(layout, source);		
	}

	DrawCanvas getSource() {
		return source;
	}

	WrapPoints getPending() {
		return pending;
	}

	void setPending(WrapPoints pending) {
		this.pending = pending;
	}

	RectF getState() {
		return state;
	}

	void setState(RectF state) {
		this.state = state;
	}

	private DrawCanvas source;
	private RectF state;
	private WrapPoints pending;
}
