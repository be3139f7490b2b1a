/*
 * Renumbers every style whose index is above 14 into a gap-free run that starts at 15, keeping
 * their relative order, and rewrites every stored style reference to match. Indices 0 to 14 pass
 * through unchanged. The static remap creates a fresh instance per document, and init runs the
 * steps in a fixed order. It first builds the old-to-new map, then walks the document through the
 * inherited process so the four apply hooks rewrite run, paragraph, row and section references.
 * After that it fixes list definitions and levels, and only last renumbers the styles and rebuilds
 * the collection index.
 */
package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.internal.IntMap;
import java.util.Iterator;

final class StyleIndexRemapper
	extends StyleApplyingVisitor
{
	private StyleIndexRemapper()
	{
		this.indexMap = new IntMap();
		// 15 is the first index to be renumbered. After buildStyleIndexMap, this field holds one
		// past the last index assigned.
		this.nextIndex = 15;
	}

	static void remap(DocumentBase document)
		throws Exception
	{
		StyleIndexRemapper remapper = new StyleIndexRemapper();
		remapper.init(document);
	}

	@Override
	final protected void applyCharacterProps(RunAttrCollection props)
	{
		// Each hook rewrites a style index only when its key (50, 1000 or 4005) is present, so
		// collections without that key are left untouched.
		if (props.containsKey(50)) {
			props.setStyleIndex(this.remapIndex(props.getStyleIndex()));
		}

	}

	@Override
	final protected void applyParagraphProps(ParagraphAttrCollection props)
	{
		if (props.containsKey(1000)) {
			props.setStyleIndex(this.remapIndex(props.getStyleIndex()));
		}

	}

	@Override
	final protected void applyRowProps(PropertyCollection props)
	{
		if (props.containsKey(4005)) {
			props.setStyleIndex(this.remapIndex(props.getStyleIndex()));
		}

	}

	@Override
	final protected void applySectionProps(DocumentSettings settings)
	{
		// Both document-wide defaults are remapped without any key check.
		settings.defaultParagraphStyleIndex = this.remapIndex(settings.defaultParagraphStyleIndex);
		settings.defaultCharacterStyleIndex = this.remapIndex(settings.defaultCharacterStyleIndex);
	}

	private void init(DocumentBase document)
		throws Exception
	{
		this.document = document;
		this.buildStyleIndexMap();
		this.process(document);
		// This runs before remapStyles, so the getByIndex lookups on old ids happen before the
		// styles are renumbered and rebuildIndex runs.
		this.remapListLevels();
		this.remapStyles();
	}

	private void buildStyleIndexMap()
	{
		// Placing styles into an array by index sorts them, so the loop below assigns new numbers
		// in ascending old-index order. If two styles share an index, only the last one seen keeps
		// the slot. For example, styles at 0, 3, 20 and 37 give the map 20→15 and 37→16, leaving
		// nextIndex at 17.
		Style[] array = new Style[this.document.getStyles().getMaxIndex() + 1];
		Iterator iterator = this.document.getStyles().iterator();

		while(true) {
			while(iterator.hasNext()) {
				Style style = (Style)iterator.next();
				array[style.getIndex()] = style;
			}

			int index = 0;

			for(int length = array.length; index < length; ++index) {
				Style arrayStyle = array[index];
				if (arrayStyle != null && arrayStyle.getIndex() > 14) {
					this.indexMap.set(arrayStyle.getIndex(), this.nextIndex);
					++this.nextIndex;
				}
			}

			return;
		}
	}

	private void remapStyles()
	{
		Iterator iterator = this.document.getStyles().iterator();

		while(true) {
			while(iterator.hasNext()) {
				Style style = (Style)iterator.next();
				int linkedStyleIndex = this.remapIndex(style.getLinkedStyleIndex());
				int basedOnIndex = this.remapIndex(style.getBasedOnIndex());
				// A next-style index that names no existing style is replaced by 12287 rather than
				// remapped. Linked and based-on indices are remapped without that existence check.
				int nextStyleIndex = 12287;
				if (this.document.getStyles().getByIndex(style.getNextStyleIndex(), false) != null) {
					nextStyleIndex = this.remapIndex(style.getNextStyleIndex());
				}

				// Low indices keep their slot. setIndex is called with false, and the collection's
				// lookup is refreshed once by rebuildIndex after the loop.
				if (style.getIndex() > 14) {
					style.setIndex(this.remapIndex(style.getIndex()), false);
				}

				style.setLinkedStyleIndex(linkedStyleIndex);
				style.setBasedOnIndex(basedOnIndex);
				style.setNextStyleIndex(nextStyleIndex);
			}

			this.document.getStyles().rebuildIndex();
			return;
		}
	}

	private void remapListLevels()
	{
		Iterator iterator = this.document.getLists().getDefinitions().iterator();

		while(true) {
			while(iterator.hasNext()) {
				ListDefinition definition = (ListDefinition)iterator.next();
				// The definition's own style id is remapped without an existence check. A level
				// whose linked id names no style gets 12287 instead.
				definition.setStyleId(this.remapIndex(definition.getStyleId()));
				Iterator it = definition.getLevelCollection().iterator();

				while(it.hasNext()) {
					ListLevel listLevel = (ListLevel)it.next();
					int lstId = listLevel.getLinkedStyleId();
					Style style = this.document.getStyles().getByIndex(lstId, false);
					if (style == null) {
						listLevel.setLinkedStyleId(12287);
					} else {
						listLevel.setLinkedStyleId(this.remapIndex(lstId));
					}
				}
			}

			return;
		}
	}

	/**
	 * Returns the index unchanged if it is 14 or below, and the mapped value if buildStyleIndexMap
	 * assigned one. Otherwise an unmapped index below nextIndex moves to nextIndex. For example,
	 * with the map 20→15, 37→16 and nextIndex 17, an unmapped 16 becomes 17 while an unmapped 40
	 * stays 40.
	 */
	private int remapIndex(int index)
	{
		if (index <= 14) {
			return index;
		} else {
			int mappedIndex = this.indexMap.get(index);
			if (mappedIndex < 0) {
				mappedIndex = index;
				if (index < this.nextIndex) {
					mappedIndex = this.nextIndex;
				}
			}

			return mappedIndex;
		}
	}

	private DocumentBase document;
	private IntMap indexMap;
	private int nextIndex;
}
