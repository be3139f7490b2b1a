/*
 * Holds the computed list-number label of one paragraph and serves as the formatting source for
 * the label's font. setLabelData fills either a primary set or a revision-view set of text, names
 * and counter, and the getters read back whichever set they name. Reading, writing and clearing
 * direct run attributes all go to the run attributes of the paragraph's current ListLevel, taken
 * from its ListFormat. Inherited attributes fall back through the paragraph-break run properties
 * and then the style fonts. buildRunAttrs assembles the run properties used to render the label
 * from the paragraph mark's properties.
 */
package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.internal.ArrayUtils;

public class ListLabel implements IFormattingSource
{
	ListLabel(Paragraph para)
	{
		paragraph = para;
		listFormat = para.getListFormat();
	}

	/**
	 * A revisionsViewValue of 0 fills the primary fields; any other value fills the revision
	 * fields, so the two sets are written independently. The arrays are stored by reference.
	 */
	final void setLabelData(String[] text, String[] names, ListCounter counters, int revisionsViewValue)
	{
		if (revisionsViewValue == 0)
		{
			labelText = text;
			labelNames = names;
			labelList = counters;
		}
		else
		{
			revisionLabelText = text;
			revisionLabelNames = names;
			revisionLabelList = counters;
		}
	}

	final ListCounter getLabelList()
	{
		return labelList;
	}

	final ListCounter getRevisionLabelList()
	{
		return revisionLabelList;
	}

	/** 
	 <summary>
	 Gets the font associated with this ListLabel.
	 </summary>
	 <remarks>
	 Use this font object to get or set the paragraph's label font formatting such as font name or size.
	 </remarks>
	*/
	public Font getFont()
	{
		// The font is created on first use and bound to this label, so its attribute reads and
		// writes come back through the IFormattingSource methods below.
		if (font == null)
		{
			font = new Font(this, paragraph.getDocument());
		}

		return font;
	}

	final boolean hasLabelText()
	{
		return com.drarorel.tika.asp.words.internal.ArrayUtils.hasText(labelText);
	}

	final boolean hasRevisionLabelText()
	{
		return com.drarorel.tika.asp.words.internal.ArrayUtils.hasText(revisionLabelText);
	}

	final String[] getLabelText()
	{
		return labelText;
	}

	/** 
	 <summary>
	 Returns the label text strings. Does not look at revisions.
	 </summary>
	*/
	final String[] getPrimaryLabelText()
	{
		return labelText;
	}

	final String[] getRevisionLabelText()
	{
		return revisionLabelText;
	}

	final String[] getLabelNames()
	{
		return labelNames;
	}

	final String[] getLabelNamesCopy()
	{
		return labelNames;
	}

	final String[] getRevisionLabelNames()
	{
		return revisionLabelNames;
	}

	/** 
	 <summary>
	 Returns the full text as it is used for the current number of the paragraph.
	 </summary>
	 */
	public String getLabelString()
	{
		Document doc;

		// Only a Document whose revisions view is 1 selects the revision text; any other owner or
		// view uses the primary text.
		if ((doc = NodeUtils.safeCast(paragraph.getDocument(), Document.class)) != null && doc.getRevisionsView() == 1)
		{
			return ArrayUtils.join(revisionLabelText);
		}
		else
		{
			return ArrayUtils.join(labelText);
		}
	}

	/**
	 Returns the current value of the list counter for the paragraph, or 0 if there is none.
	 */
	public int getLabelValue()
	{
		// A label without a counter reports 0.
		if (labelList == null)
		{
			return 0;
		}
		else
		{
			return labelList.getCurrentNumber();
		}
	}

	final int getRevisionLabelValue()
	{
		if (revisionLabelList == null)
		{
			return 0;
		}
		else
		{
			return revisionLabelList.getCurrentNumber();
		}
	}

	final String formatLabelText()
	{
		return ArrayUtils.join(labelText);
	}

	final String formatRevisionLabelText()
	{
		return ArrayUtils.join(revisionLabelText);
	}

	final int getTrailingCharacter()
	{
		// Without a counter the trailing-character code 2 is returned; otherwise the value comes
		// from the counter's list level.
		if (labelList == null)
		{
			return 2;
		}
		else
		{
			return labelList.getListLevel().getTrailingCharacter();
		}
	}

	final int getRevisionTrailingCharacter()
	{
		if (revisionLabelList == null)
		{
			return 2;
		}
		else
		{
			return revisionLabelList.getListLevel().getTrailingCharacter();
		}
	}

	/**
	 * The character set of the label's font, as the document's font table gives it; 0 (ANSI)
	 * when the table does not list the font.
	 */
	final int getCharset()
	{
		// The font table is looked up by the label font's name.
		FontInfo fontInfo = paragraph.getDocument().getFontInfos().get(getFont().getName());
		return (fontInfo != null) ? fontInfo.getCharset() : 0;
	}

	final ListLevel getListLevel()
	{
		return listFormat.getListLevel();
	}

	@Override
	@ReservedForInternalUse
	@Deprecated
	public Object getDirectRunAttr(int attrId)
	{
		ListLevel level;
		// Direct attributes exist only on the list level; this returns null when the paragraph has
		// no list level.
		return ((level = listFormat.getListLevel()) != null) ? level.getRunAttrs().get(attrId): null;
	}

	@Override
	@ReservedForInternalUse
	@Deprecated
	public Object fetchInheritedRunAttr(int key)
	{
		Object value;

		// Keys 140, 80 and 300 never read the paragraph-break run properties and go straight to
		// the style fallback below.
		if (key == 140 || key == 80 || key == 300)
		{
		}
		else
		{
			boolean skipParagraph = false;

			// For keys 60 and 70 the paragraph-break properties are also skipped when the level's
			// number style is 23. For example, key 60 on such a level is resolved from the style
			// fonts.
			if (key == 60 || key == 70)
			{
				ListLevel level;
				skipParagraph = (((level = listFormat.getListLevel()) != null) ? level.getNumberStyle(): 0) == 23;
			}

			if (!skipParagraph && (value = paragraph.getParagraphBreakRunProperties().get(key)) != null)
			{
				return resolveAttrValue(value, key);
			}
		}

		// The fallback order is the paragraph style's font (never used for key 140), then its base
		// style's font, then the font of the style with identifier 0.
		if (paragraph.getParagraphStyle(0).getFont() != null && key != 140)
		{
			return paragraph.getParagraphStyle(0).getFont().getRunAttr(key);
		}
		else if (paragraph.getDocument().getStyles().get(paragraph.getParagraphStyle(0).getBaseStyleName()) != null && paragraph.getDocument().getStyles().get(paragraph.getParagraphStyle(0).getBaseStyleName()).getFont() != null)
		{
			return paragraph.getDocument().getStyles().get(paragraph.getParagraphStyle(0).getBaseStyleName()).getFont().getRunAttr(key);
		}
		else
		{
			return paragraph.getDocument().getStyles().getByStyleIdentifier(0).getFont().getRunAttr(key);
		}
	}

	@Override
	@ReservedForInternalUse
	@Deprecated
	public void setRunAttr(int attrId, Object attrValue)
	{
		ListLevel listLevel;

		if ((listLevel = listFormat.getListLevel()) != null)
		{
			listLevel.getRunAttrs().set(attrId, attrValue);
		}
		else
		{
			// A paragraph that is not in a list cannot take label attributes, so this throws
			// IllegalStateException.
			throwNoList();
		}
	}

	@Override
	@ReservedForInternalUse
	@Deprecated
	public void removeRunAttr(int key)
	{
		ListLevel listLevel;

		if ((listLevel = listFormat.getListLevel()) != null)
		{
			listLevel.getRunAttrs().remove(key);
		}
		else
		{
			throwNoList();
		}
	}

	@Override
	@ReservedForInternalUse
	@Deprecated
	public void clearRunAttrs()
	{
		ListLevel listLevel;

		if ((listLevel = listFormat.getListLevel()) != null)
		{
			listLevel.getRunAttrs().clear();
		}
		else
		{
			throwNoList();
		}
	}

	final RunAttrCollection buildRunAttrs(boolean isForODT, int revisionsView)
	{
		// Attributes 140, 130 and 370 are always dropped from the paragraph-mark properties, and
		// 80 and 300 are dropped unless the output is ODT.
		RunAttrCollection build;
		(build = paragraph.buildParaMarkRunProps(revisionsView))
				.remove(140);

		build.remove(130);

		build.remove(370);

		if (!isForODT)
		{
			build.remove(80);
			build.remove(300);
		}

		ListLevel listLevel;

		// Bit 8 of revisionsView selects the revision view's list level.
		if ((listLevel = paragraph.getListLevel((revisionsView & 8)!= 0)) != null)
		{
			if (listLevel.getNumberStyle() == 23)
			{
				build.remove(70);
				build.remove(60);
			}

			// When the level sets attribute 50, attribute 190 is copied from the style with
			// identifier 0.
			if (listLevel.getRunAttrs().containsKey(50))
			{
				Style paraStyle;

				if ((paraStyle = paragraph.getDocument().getStyles().getByIdentifier(0, false)) != null)
				{
					paraStyle.getRunProps().copyAttrTo(build, 190);
				}
			}

			if (isForODT)
			{
				// For ODT, all of the level's run attributes are copied over the built set.
				listLevel.getRunAttrs().copyAllTo(build);
			}
		}

		return build;
	}

	private static void throwNoList()
	{
		throw new IllegalStateException("Cannot change direct attributes on a list label. Paragraph doesn't belong to a list.");
	}

	private Object resolveAttrValue(Object value, int key)
	{
		if (value instanceof BoolEx)
		{
			// BoolEx values are resolved against the paragraph style's font for the same key.
			return ((BoolEx)value).resolveFromFont(paragraph.getParagraphStyle(0).getFont(), key);
		}
		else
		{
			return value;
		}
	}

	private Font font;
	private Paragraph paragraph;
	private ListFormat listFormat;
	private String[] labelText;
	private String[] labelNames;
	private ListCounter labelList;
	private String[] revisionLabelText;
	private String[] revisionLabelNames;
	private ListCounter revisionLabelList;
}
