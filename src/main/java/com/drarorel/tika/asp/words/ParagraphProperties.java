/*
 * Stores paragraph-level settings as numbered entries in a property list whose head is a modifier
 * chain: a default table at first, later a level-selected style or another paragraph's list. Typed
 * getters and setters map names onto fixed ids: 0 to 10 for numbers and flags, 11 for tab size, 12
 * to 19 for object values and 20 for extensions. A separate lazily created RunProperties is kept
 * outside the list. copy() gives a clone whose list, run properties and object-valued entries are
 * copies rather than shared references.
 */
package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.internal.EndMarkerMap;

final class ParagraphProperties extends BaseNode implements Cloneable {

	/**
	 * Modifier that takes the property list of the BorderSet edge selected by the paragraph's
	 * level.
	 */
	final static class LevelStyleRef implements ListNode, Cloneable {
		public LevelStyleRef(ParagraphProperties paths, BorderSet desc) {
			// The level is read once, here, so a later setLevel does not change which edge this
			// modifier refers to.
			this.style = desc.getEdge(paths.getLevel()).properties;
		}

		@Override
		public final NodeArrayList getList() {
			return this.style;
		}

		@Override
		public final ListNode getNextNode() {
			// The shallow clone would share the style list, so it is replaced by clone2() to keep
			// the returned node independent of this one.
			LevelStyleRef red = (LevelStyleRef) this.memberwiseClone();
			if (this.style != null) {
				red.style = this.style.clone2();
			}
			return red;
		}

		private NodeArrayList style;

		private Object memberwiseClone() {
			try {
				return super.clone();
			} catch (CloneNotSupportedException ex) {
				throw new IllegalStateException(ex);
			}
		}
	}

	ParagraphProperties() {
		// The field initializers, including the static default modifier and the property list,
		// have already run at this point, so setHead has a list to act on.
		this.properties.setHead(defaultModifier);
	}

	final ParagraphProperties copy() {
		// A shallow clone shares every field with this object, so the steps below replace the
		// list, the run properties and each object value that must not be shared.
		ParagraphProperties paraProps = (ParagraphProperties) this.memberwiseClone();
		if (this.properties != null) {
			paraProps.properties = this.properties.clone2();
		}
		if (this.tabList != null) {
			paraProps.tabList = this.tabList.cloneDeep();
		}

		TargetReference target;
		// Ids 15 to 18 are copied, ids 12 to 14 are replaced by unwrap(), and id 19 by TabStopCollection.copy().
		// Nothing is written for ids whose value is null.
		if ((target = (TargetReference) getProperty(15)) != null) {
			paraProps.setProperty(15, target.copy());
		}

		FontHolder font;
		if ((font = (FontHolder) getProperty(17)) != null) {
			paraProps.setProperty(17, font.copy());
		}

		LengthValue length;
		if ((length = (LengthValue) getProperty(16)) != null) {
			paraProps.setProperty(16, length.copy());
		}

		PropertyHolder prop;
		if ((prop = (PropertyHolder) getProperty(18)) != null) {
			paraProps.setProperty(18, prop.copy());
		}

		ExpressionNode expr;
		if ((expr = (ExpressionNode) getProperty(12)) != null) {
			paraProps.setProperty(12, expr.unwrap());
		}
		if ((expr = (ExpressionNode) getProperty(13)) != null) {
			paraProps.setProperty(13, expr.unwrap());
		}
		if ((expr = (ExpressionNode) getProperty(14)) != null) {
			paraProps.setProperty(14, expr.unwrap());
		}

		TabStopCollection tabStops;
		if ((tabStops = (TabStopCollection) getProperty(19)) != null) {
			paraProps.setProperty(19, tabStops.copy());
		}
		// The extensions are held as property 20, not in the base class field.
		if (this.getExtensions() != null) {
			// The copy passes through setExtensions, so it lands as id 20 in the cloned list.
			paraProps.setExtensions(cloneExtensions(getExtensions()));
		}

		return paraProps;
	}

	final Object getProperty(int id) {
		// Reads through getRawItem, while the typed getters use getItem; copy() relies on this
		// reader to decide which ids to copy.
		return this.properties.getRawItem(id);
	}

	final void applyStyle(BorderSet set) {
		// The edge is chosen by the current level, which must therefore be set before this call.
		this.applyModifier(new LevelStyleRef(this, set));
	}

	final void applyProperties(ParagraphProperties paths) {
		// Wraps the other paragraph's property list in a StyleRef and makes it the head modifier
		// of this list.
		this.applyModifier(new StyleRef(paths.properties));
	}

	final void applyModifier(ListNode node) {
		// Both apply methods end here, so any change to how heads are installed affects both of
		// them.
		this.properties.setHead(node);
	}

	private int getCount() {
		return this.properties.getCount();	
	}

	private void setProperty(int index, Object item) {
		this.properties.setItem(index, item);
	}

	private Object getRawProperty(int index) {
		return this.properties.getItem(index);
	}

	@Override
	public final EndMarkerMap<DrawingElement> getExtensions() {
		// Unchecked cast: whatever object sits at id 20 is returned as an extension map.
		return (EndMarkerMap<DrawingElement>) this.getRawProperty(20);
	}

	@Override
	public final void setExtensions(EndMarkerMap<DrawingElement> value) {
		this.setProperty(20, value);
	}

	final TargetReference getBulletFormat() {
		return (TargetReference) this.getRawProperty(15);
	}

	final void setBulletFormat(TargetReference value) {
		this.setProperty(15, value);
	}

	final FontHolder getHighlight() {
		return (FontHolder) this.getRawProperty(17);
	}

	final void setHighlight(FontHolder value) {
		this.setProperty(17, value);
	}

	final LengthValue getRunFormat() {
		return (LengthValue) this.getRawProperty(16);
	}

	final void setRunFormat(LengthValue value) {
		this.setProperty(16, value);
	}

	final PropertyHolder getShadow() {
		return (PropertyHolder) this.getRawProperty(18);
	}

	final void setShadow(PropertyHolder value) {
		this.setProperty(18, value);
	}

	final int getLevel() {
		// Unboxing throws NullPointerException if getItem returns null for id 0; the same holds
		// for every other int and boolean getter here.
		return (Integer) this.getRawProperty(0);
	}

	final void setLevel(int value) {
		this.setProperty(0, value);
	}

	final int getAlignment() {
		return (Integer) this.getRawProperty(1);
	}

	final void setAlignment(int value) {
		this.setProperty(1, value);
	}

	final int getLeftMargin() {
		return (Integer) this.getRawProperty(2);
	}

	final void setLeftMargin(int value) {
		this.setProperty(2, value);
	}

	final void setKeepNext(boolean value) {
		this.setProperty(3, value);
	}

	final int getSpaceBefore() {
		return (Integer) this.getRawProperty(4);
	}

	final void setSpaceBefore(int value) {
		this.setProperty(4, value);
	}

	final void setJustified(boolean value) {
		this.setProperty(5, value);
	}

	final int getTabIndex() {
		return (Integer) this.getRawProperty(6);
	}

	final void setTabIndex(int value) {
		this.setProperty(6, value);
	}

	final void setRtl(boolean value) {
		this.setProperty(7, value);
	}

	final int getIndentFirst() {
		return (Integer) this.getRawProperty(8);
	}

	final void setIndentFirst(int value) {
		this.setProperty(8, value);
	}

	final int getIndentHanging() {
		return (Integer) this.getRawProperty(9);
	}

	final void setIndentHanging(int value) {
		this.setProperty(9, value);
	}

	final boolean isOverflow() {
		return (Boolean) this.getRawProperty(10);
	}

	final void setOverflow(boolean value) {
		this.setProperty(10, value);
	}

	/**
	 * Kept outside the property list, so copy() deep-clones it separately and isEmpty() checks it
	 * on its own.
	 */
	private RunProperties tabList;

	final RunProperties getTabList() {
		// Created on first access, so any caller of this getter, isEmpty() included, allocates an
		// empty RunProperties if none exists.
		if (this.tabList == null) {
			this.tabList = new RunProperties();
		}
		return this.tabList;
	}

	final void setTabList(RunProperties value) {
		this.tabList = value;
	}

	final ExpressionNode getLineSpacing() {
		return (ExpressionNode) this.getRawProperty(12);
	}

	final void setLineSpacing(ExpressionNode value) {
		this.setProperty(12, value);
	}

	final ExpressionNode getSpaceAfter() {
		return (ExpressionNode) this.getRawProperty(13);
	}

	final void setSpaceAfter(ExpressionNode value) {
		this.setProperty(13, value);
	}

	final ExpressionNode getBulletSize() {
		return (ExpressionNode) this.getRawProperty(14);
	}

	final void setBulletSize(ExpressionNode value) {
		this.setProperty(14, value);
	}

	final void setTabStops(TabStopCollection value) {
		this.setProperty(19, value);
	}

	final boolean hasBulletFormat() {
		// A bullet format that is present but has type 0 counts as absent.
		return this.getBulletFormat() != null && this.getBulletFormat().getType() != 0;
	}

	/**
	 * The default tab size of the paragraph (defTabSz).
	 */
	final void setDefaultTabSize(int value) {
		this.setProperty(11, value);
	}

	/**
	 * True when the paragraph carries default run properties of its own.
	 */
	final boolean isDefined() {
		// Unlike isEmpty(), this reads the field directly and never creates a RunProperties.
		return this.tabList != null && !this.tabList.isEmpty();
	}

	final boolean isDirty() {
		return this.dirty;
	}

	final void markDirty(boolean dirty) {
		this.dirty = dirty;
	}

	final boolean isEmpty() {
		// All three must hold: the list count is zero, the dirty flag is clear and the run
		// properties hold no items.
		return (this.getCount() == 0) && !this.dirty && this.getTabList().getCount() == 0;
	}

	private Object memberwiseClone() {
		try {
			return super.clone();
		} catch (CloneNotSupportedException ex) {
			throw new IllegalStateException(ex);
		}
	}

	/**
	 * One instance is shared by every paragraph, and each new list starts with it as its head.
	 */
	private static ListNode defaultModifier = new StyleRef(DefaultPropertyTable.getInstance());
	private boolean dirty;
	private NodeArrayList properties = new PropertyMap();
}
