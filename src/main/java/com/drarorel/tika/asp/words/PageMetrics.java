/*
 * A mutable holder of page layout values: four margins, spacing, orientation, a multiple-pages
 * count and four flags. Callers read and write each value through its getter and setter pair and
 * can take an independent snapshot with copy, which relies on Object.clone through Cloneable. No
 * setter validates or derives anything, so related values are kept consistent only by the callers.
 */
package com.drarorel.tika.asp.words;

/**
 * Holds page margins, spacing and page flags. The setters store values without any checks.
 */
final class PageMetrics implements Cloneable {
	/**
	 * All members are values, so a field-by-field copy is independent of this instance.
	 */
	final PageMetrics copy() {
		try {
			// The class implements Cloneable, so clone does not throw here; the catch exists only
			// because the exception is checked.
			return (PageMetrics) this.clone();
		} catch (CloneNotSupportedException e) {
			// Wraps the checked exception so copy needs no throws clause.
			throw new IllegalStateException(e);
		}
	}

	final int getTop() {
		return this.top;
	}

	final void setTop(int top) {
		this.top = top;
	}

	final int getBottom() {
		return this.bottom;
	}

	final void setBottom(int bottom) {
		this.bottom = bottom;
	}

	final int getLeft() {
		return this.left;
	}

	final void setLeft(int left) {
		this.left = left;
	}

	final int getRight() {
		return this.right;
	}

	final void setRight(int right) {
		this.right = right;
	}

	final int getSpacing() {
		return this.spacing;
	}

	final void setSpacing(int spacing) {
		this.spacing = spacing;
	}

	final boolean isFirstPage() {
		return this.firstPage;
	}

	final void setFirstPage(boolean firstPage) {
		this.firstPage = firstPage;
	}

	final boolean isLastPage() {
		return this.lastPage;
	}

	final void setLastPage(boolean lastPage) {
		this.lastPage = lastPage;
	}

	final int getMultiplePages() {
		return this.multiplePages;
	}

	final void setMultiplePages(int value) {
		this.multiplePages = value;
	}

	final int getOrientation() {
		return this.orientation;
	}

	final void setOrientation(int value) {
		this.orientation = value;
	}

	/**
	 * portrait is stored apart from orientation; setting one never updates the other.
	 */
	final boolean isPortrait() {
		return this.portrait;
	}

	final void setPortrait(boolean portrait) {
		this.portrait = portrait;
	}

	final boolean isFitToPage() {
		return this.fitToPage;
	}

	final void setFitToPage(boolean fitToPage) {
		this.fitToPage = fitToPage;
	}

	private int top;

	private int bottom;

	private int left;

	private int right;

	private int spacing;

	/**
	 * Defaults are orientation 1 and portrait true; every other field starts at zero or false.
	 */
	private int orientation = 1;

	private boolean firstPage;

	private boolean lastPage;

	private boolean portrait = true;

	private boolean fitToPage;

	private int multiplePages;
}
