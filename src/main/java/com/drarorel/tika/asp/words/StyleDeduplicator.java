/*
 * dedupe pairs duplicates with the styles they are kept as, and runs merge only when there is at
 * least one. merge uses the StyleApplyingVisitor traversal to rewrite every style index in the
 * document's properties. It then rewrites the links between styles and in list definitions, and
 * removes the duplicates last. The replacements map and the duplicates list are shared by all
 * these steps.
 */
package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.internal.IntMap;

import java.util.ArrayList;

/**
 * Removes duplicate styles (CleanupOptions.getDuplicateStyle): a style that is not built in and is
 * equivalent to an earlier style (Style.equals: same type and formatting, equivalent based-on,
 * linked and next styles) is merged into that earlier one. Every use of the duplicate, in the
 * document's run, paragraph and table properties, the other styles and the list definitions, is
 * pointed at the style that is kept, and the duplicate is then removed. StyleIndexRemapper
 * renumbers the styles afterwards.
 */
final class StyleDeduplicator extends StyleApplyingVisitor
{
	private StyleDeduplicator()
	{
	}

	static void dedupe(DocumentBase document) throws Exception
	{
		StyleDeduplicator deduplicator = new StyleDeduplicator();
		deduplicator.document = document;
		if (deduplicator.findDuplicates())
			deduplicator.merge();
	}

	/**
	 * Pairs every duplicate with the first earlier style it is equivalent to; true when there is
	 * one at least.
	 */
	private boolean findDuplicates()
	{
		ArrayList<Style> kept = new ArrayList<Style>();
		StyleCollection styles = document.getStyles();
		for (int i = 0; i < styles.getCount(); i++)
		{
			Style style = styles.get(i);
			Style original = null;
			// Built-in styles are never treated as duplicates, but a built-in style can be the one
			// kept for a later duplicate.
			if (!style.getBuiltIn())
			{
				for (Style candidate : kept)
				{
					// Only styles that were kept are candidates, so each duplicate maps straight
					// to a style that stays. The search is linear, so the whole pass is quadratic
					// in the number of styles.
					if (candidate.getType() == style.getType() && candidate.equals(style))
					{
						original = candidate;
						break;
					}
				}
			}

			if (original == null)
			{
				kept.add(style);
			}
			else
			{
				// Maps index to index; for example a duplicate at 12 equal to the style at 5 gives
				// 12 to 5.
				replacements.set(style.getIndex(), original.getIndex());
				duplicates.add(style);
			}
		}
		return duplicates.size() > 0;
	}

	private void merge() throws Exception
	{
		// Rewrites the style indexes in the run, paragraph and row properties and in the document
		// settings, through the hooks below.
		process(document);

		for (Style style : document.getStyles())
		{
			// Duplicates are skipped because they are removed below.
			if (duplicates.contains(style))
				continue;
			style.setBasedOnIndex(replace(style.getBasedOnIndex()));
			style.setLinkedStyleIndex(replace(style.getLinkedStyleIndex()));
			style.setNextStyleIndex(replace(style.getNextStyleIndex()));
		}

		for (ListDefinition definition : document.getLists().getDefinitions())
		{
			definition.setStyleId(replace(definition.getStyleId()));
			for (Object level : definition.getLevelCollection())
				((ListLevel) level).setLinkedStyleId(replace(((ListLevel) level).getLinkedStyleId()));
		}

		// Removal comes last, after every reference has been redirected, so that no index still
		// points at a removed style.
		for (Style duplicate : duplicates)
			duplicate.remove();
	}

	/** The index of the style kept for a duplicate; any other index as it is. */
	private int replace(int index)
	{
		// With the map 12 to 5, replace(12) gives 5 and replace(7) gives 7.
		return replacements.containsKey(index) ? replacements.get(index) : index;
	}

	@Override
	protected final void applyCharacterProps(RunAttrCollection props)
	{
		// Only a collection that already holds the style key is changed, so no style index is
		// added where none was set.
		if (props.containsKey(50))
			props.setStyleIndex(replace(props.getStyleIndex()));
	}

	@Override
	protected final void applyParagraphProps(ParagraphAttrCollection props)
	{
		if (props.containsKey(1000))
			props.setStyleIndex(replace(props.getStyleIndex()));
	}

	@Override
	protected final void applyRowProps(PropertyCollection props)
	{
		if (props.containsKey(4005))
			props.setStyleIndex(replace(props.getStyleIndex()));
	}

	@Override
	protected final void applySectionProps(DocumentSettings settings)
	{
		settings.defaultParagraphStyleIndex = replace(settings.defaultParagraphStyleIndex);
		settings.defaultCharacterStyleIndex = replace(settings.defaultCharacterStyleIndex);
	}

	private DocumentBase document;
	private final IntMap replacements = new IntMap();
	private final ArrayList<Style> duplicates = new ArrayList<Style>();
}
