/*
 * Writes a section's settings as a style:section-properties element with a style:columns child.
 * readProperties first turns the section's attribute collection into a SectionProperties2,
 * formatting measures and warning about attributes that are not exported. writeSection then emits
 * the element from those values. writeColumns reads props, so readProperties must run before it.
 */
package tika.words;

import tika.words.internal.MessageFormatter;

final class SectionWriter2
{
	SectionWriter2(ExportContext context)
	{
		this.context = context;
	}

	final void writeSection(Section section)
	{
		XmlWriter2 writer = context.getXmlWriter();

		readProperties(section.getSectionProps());
		// The second call starts from a fresh SectionProperties2, so when revision info exists the
		// written values come from its revision props alone.
		if (this.props.headerFooter != null)
			readProperties(this.props.headerFooter.getRevisionProps());

		if (this.props.count <= 0)
			return;

		writer.startElement("style:section-properties");
		writer.writeAttribute("text:dont-balance-text-columns", this.props.noColumnBalance);

		writeColumns();
		writer.endElement("style:section-properties");
	}

	final void writeColumns()
	{
		XmlWriter2 writer = context.getXmlWriter();
		ColumnList columns = props.columns;

		writer.startElement("style:columns");
		writer.writeAttribute("fo:column-count", Integer.toString(props.columnCount));
		// An explicit gap is written only when there is no column list to carry spacing, or when
		// gapOverride is set.
		if (columns == null || columns.getCount() == 0 || props.gapOverride)
			writer.writeAttribute("fo:column-gap", this.props.columnGap);

		if (props.columnSeparator)
			writer.writeEmptyElement("style:column-sep");

		if (columns != null)
		{
			for (int i = 0; i < this.props.columns.getCount(); i++)
				writeColumn(props.columns.get(i), i);
		}
		writer.endElement("style:columns");
	}

	/**
	 * Each column's relative width adds half of the space after the previous column and half of
	 * its own space after, except after the last column. With three 2000-twip columns and 400
	 * twips after each, the first is "2200*", the middle "2400*" and the last "2200*", with
	 * 200-twip indents on the inner sides. Halves use integer division, so 401 twips splits as
	 * 200.
	 */
	private void writeColumn(TextColumn column, int i)
	{
		int prevHalf = 0;
		int nextHalf = 0;

		if (i > 0)
			prevHalf = props.columns.get(i - 1).getSpaceAfterTwips() / 2;
		if (i < props.columns.getCount() - 1)
			nextHalf = column.getSpaceAfterTwips() / 2;

		context.getXmlWriter().writeElementWithAttributes("style:column", "style:rel-width",
				MessageFormatter.format("{0}*", Integer.valueOf(column.getWidthTwips() + prevHalf + nextHalf)), 
				"fo:start-indent",indentOf(prevHalf),  
				"fo:end-indent",indentOf(nextHalf));
	}

	/**
	 * Zero gives null instead of a formatted zero measure; an outer side of the first or last
	 * column gets this null.
	 */
	private String indentOf(int twips)
	{
		if (twips != 0)
			return context.formatMeasure(twips);
		return null;
	}

	/**
	 * Counts each non-null value it keeps or warns about; the default branch uncounts ids it does
	 * not recognise. Values are cast straight to the type each id expects, so a value of another
	 * type throws ClassCastException.
	 */
	final SectionProperties2 readProperties(WordAttrCollection collection)
	{
		this.props = new SectionProperties2();
		this.props.gapOverride = false;
		
		for (int i = 0; i < collection.getCount(); i++)
		{
			int attrId = collection.getAttrId(i);
			Object value;

			value = collection.getValue(i);

			if (value == null)
				continue;
			this.props.count++;

			switch (attrId)
			{
			case 2060: 
				this.props.columnSeparator = (Boolean)value;
				break;
			case 2070: 
			case 2080: 
			case 2090: 
			case 2100: 
			case 2170: 
			case 2190: 
			case 2220: 
			case 2230: 
			case 2312: 
			case 2340: 
			case 2410: 
			case 2420: 
			case 2430: 
			case 2600: 
			case 2610: 
			case 2620: 
			case 2630: 
				context.warnFormatting(attrId,"section",true,false); //$NON-NLS-1$
				break;
			case 2020:
				context.warnFormatting(attrId,"section",true,false); //$NON-NLS-1$
				break;
			case 2250:
				context.warnFormatting(attrId,"section",false,true); //$NON-NLS-1$
				break;
			case 2350: 
				this.props.columnCount = (int)(Integer)value;
				break;
			case 2360: 
				this.props.gapOverride = (Boolean)value;
				break;
			case 2370: 
				this.props.columnGap = context.formatMeasure((Integer)value);
				break;
			case 2380: 
				this.props.columns = (ColumnList)value;
				break;
			case 10010: 
				this.props.headerFooter = (RevisionInfo)value;
				break;
			default:
				this.props.count--;
				break;
			}
		}

		// When no gap is among the attributes, the SectionProperties default for id 2370 is
		// formatted instead and counted like a found value.
		if (this.props.columnGap == null)
		{
			this.props.columnGap = context.formatMeasure((int)(Integer)SectionProperties.getProperty(2370));
			this.props.count++;
		}

		// Column balancing comes from the document's compatibility options rather than the
		// section, and it is always counted.
		this.props.noColumnBalance = (context.getDocument().getCompatibilityOptions().getNoColumnBalance()) ? "true" : "false"; //$NON-NLS-1$ //$NON-NLS-2$
		this.props.count++;
		return this.props;
	}

	private SectionProperties2 props;
	private ExportContext context;
}
