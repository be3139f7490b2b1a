/*
 * Writes a table's properties as WordprocessingML through the context's WordXmlWriter, either as
 * the table properties element alone or as a table property exception followed by row properties.
 * writeTable builds a TableProperties from a revision-free clone of the collection and separately
 * works out which attributes a tracked change altered. Each writer method appends its matching
 * change element last. writeChangeTag rebuilds a TableProperties from the change collection and
 * calls the same writer methods with a null change, so change markup nests only one level deep.
 * The writeStartElement flags decide whether a method opens and closes its own element or writes
 * into one that is already open.
 */
package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.internal.IntParser;
import com.drarorel.tika.asp.words.internal.KeywordTable;
import com.drarorel.tika.asp.words.internal.MessageFormatter;

final class TablePropertiesWriter
{
	/**
	 * writeProperties selects the table properties element alone; otherwise the exception block
	 * and the row properties are written. A null collection writes nothing.
	 */
	static void writeTable(PropertyCollection props, boolean writeProperties, boolean tablePropException, DocumentWriterContext context) throws Exception
	{
		if (props == null)
			return;

		// com reflects the current state with revisions cleared, while changeAttrCollection keeps
		// what a tracked change altered, so both can be written from one source collection.
		WordXmlWriter writer = context.getWriter();

		// Prepare the table props.
		TableProperties com = new TableProperties(copyAndResetAttributes(props), tablePropException, context);

		// Get only the attributes that have changed, if there are any.
        PropertyCollection changeAttrCollection = extractTableChange(props);
        // A true auto fit on the current properties is copied into the change. The null check
        // matters because autoFit stays null for an exception and would fail to unbox.
        if (changeAttrCollection != null &&
                com.autoFit != null && ((Boolean) (com.autoFit)))
        {
            // When auto fit is set, the change is also written with auto fit allowed.
            changeAttrCollection.setAllowAutoFit(true);
        }

		// Only the table properties will be written.
		if (writeProperties)
		{
			writeTableProperties(com, changeAttrCollection, writer, tablePropException, context, true);
			return;
		}

		// In strict output the revision attributes go out before writeTablePropertiesException
		// opens a child element, because attributes must precede child content in the element that
		// is already open.
		if (com.strict)
		{
			writer.writeAttributeIfNotEmpty("w:rsidR", null);
			writer.writeAttributeIfNotEmpty("w:rsidTr", com.rsidTr);
		}

		// The exception block comes before the row properties; each one checks its own counter to
		// decide whether to write anything.
		writeTablePropertiesException(com, changeAttrCollection, writer, tablePropException, context, true);
		writeRowProperties(com, changeAttrCollection, writer, tablePropException, context, true);
	}
	
	private static PropertyCollection copyAndResetAttributes(PropertyCollection attr)
	{
		// Revisions are cleared on the clone returned by deepClone rather than on attr, so
		// extractTableChange can still read the revision data of the collection that was passed
		// in.
		PropertyCollection newCollection = (PropertyCollection)((attr).deepClone());
		newCollection.clearRevisions();
		return newCollection;
	}
	
	/// <summary>
    /// Returns the properties changed by the format revision of the passed in table properties,
    /// the properties themselves when they carry an insert or delete revision, or null otherwise.
    /// </summary>
	private static PropertyCollection extractTableChange(PropertyCollection attr)
	{
		// With a change record, the result is the clone minus every attribute equal to the current
		// state and minus key 10010, so only altered attributes remain. If nothing remains, null
		// is returned even though a record exists.
		if (attr.hasAttrCollection())
        {
            WordAttrCollection newCollection = (WordAttrCollection)((attr).deepClone());
            newCollection.removeEqualTo(copyAndResetAttributes(attr));
            newCollection.remove(10010);

            if (newCollection.getCount() > 0)
            {
                // Ensure this contains the reference to the change record.
                newCollection.setAttrCollection(attr.getAttrCollection());
                return (PropertyCollection) newCollection;
            }
        } else if (attr.hasDeleteRevision() || attr.hasInsertRevision())
		{
			// Without a change record, an insert or delete revision returns the collection itself
			// so that writeRowProperties can emit the row revision marks.
			return attr;
		}
		return null;
	}
	
	/// <summary>
	/// Write out the provided table properties. To support change tracking on table properties
	/// this is abstracted out of the main TableProperties logic.
	/// </summary>
	private static void writeTableProperties(TableProperties com, PropertyCollection changeAttr, WordXmlWriter writer, boolean tablePropException, DocumentWriterContext context, boolean writeStartElement) throws Exception
	{
		// writeStartElement is true when called from writeTable; inside a change it is whatever
		// writeChangeTag received as isParent, which is true only under strict compliance.
		if (writeStartElement)
			writer.writeStartElement("w:tblPr");
			
		// Style, caption and floating position are written regardless of the counter, but the
		// width, border and layout block needs at least one counted property; a table whose only
		// counted property was a true auto fit has a count of 0 and gets no such block.
		writeTableStyle(com, writer, context.getCompliance());
		
		if (com.tablePropCount > 0)
			writeTableWidthAndBorders(com, writer, tablePropException);
			
		// This must be last.
		writeChangeTag("w:tblPrChange", changeAttr, writer, tablePropException, context, (context.getCompliance() == OoxmlCompliance.ISO_29500_2008_STRICT));

		if (writeStartElement)
			writer.endElement();
	}
	
	/// <summary>
    /// Outputs the row properties. Can be written to support row style change
    /// tracking.
    /// </summary>
    private static void writeRowProperties(TableProperties com, PropertyCollection changeAttr, WordXmlWriter writer, boolean tablePropException, DocumentWriterContext context, boolean writeStartElement) throws Exception
	{
		// A row with no counted row property still gets the element when its change carries an
		// insert or delete revision, so that the revision marks have a parent element.
		if (com.rowPropCount > 0 || (changeAttr != null && (changeAttr.hasDeleteRevision() || changeAttr.hasInsertRevision())))
		{
			// Row measures use the compliance level on its own, whereas the table block also
			// requires the strict dialect.
			boolean isStrict = context.getCompliance() == OoxmlCompliance.ISO_29500_2008_STRICT;
			
			if (writeStartElement)
			{
				writer.writeStartElement("w:trPr");
			}
				
			writer.writeStringValue("w:divId", com.divId);
			// gridBefore is written for any nonzero value, while gridAfter and the widths are
			// written only when they are positive.
			if (com.gridBefore != 0)
				writer.writeStringValue("w:gridBefore", IntParser.toDecimalString(com.gridBefore));
			if (com.gridAfter > 0)
				writer.writeStringValue("w:gridAfter", IntParser.toDecimalString(com.gridAfter));
			if (com.wBefore > 0)
				writer.writeMeasure("w:wBefore", com.wBefore, isStrict);
			if (com.wAfter > 0)
				writer.writeMeasure("w:wAfter", com.wAfter, isStrict);
			if (com.hidden)
				writer.writeEmptyElement("w:hidden");
			if (com.cantSplit != null)
			{
				if (((Boolean) com.cantSplit))
				{
					writer.writeIntValue("w:cantSplit", 0);
				}
				else
				{
					writer.writeEmptyElement("w:cantSplit");
				}
			}
			
            // The height rule attribute name follows the dialect: hRule in strict output and
            // h-rule otherwise.
            writer.writeElementWithAttrs("w:trHeight",
                    com.strict ? "w:hRule" : "w:h-rule", com.heightRule,
                    "w:val", com.rowHeight);

			if (com.tblHeader != null)
			{
				if (((Boolean) com.tblHeader))
				{
					writer.writeEmptyElement("w:tblHeader");
				}
				else
				{
					writer.writeIntValue("w:tblHeader", 0);
				}
			}

			writer.writePreferredWidth("w:tblCellSpacing", com.cellSpacing, isStrict);
			writer.writeStringValue("w:jc", com.justification);
			
			// The change tag comes before the row insert and delete revisions.
			writeChangeTag("w:trPrChange", changeAttr, writer, tablePropException, context, (context.getCompliance() == OoxmlCompliance.ISO_29500_2008_STRICT));
			
			// Row insert and delete revisions.
			if (changeAttr != null)
			{
				if (changeAttr.hasDeleteRevision())
				{
					// Each revision mark draws its own id from the context, delete first and then
					// insert.
					writer.writeInsertDeleteStart(changeAttr.getDeleteRevision(), context.nextRevisionId());
					writer.writeRevisionEnd();
				}
					
				if (changeAttr.hasInsertRevision())
				{
					writer.writeInsertDeleteStart(changeAttr.getInsertRevision(), context.nextRevisionId());
					writer.writeRevisionEnd();
				}
			}
			
			if (writeStartElement)
				writer.endElement();
		}
	}
	
	/// <summary>
    /// Writes the table property exceptions (tblPrEx) element with the table
    /// width, border and layout properties.
    /// </summary>
	private static void writeTablePropertiesException(TableProperties com, PropertyCollection changeAttr, WordXmlWriter writer, boolean tablePropException, DocumentWriterContext context, boolean writeStartElement) throws Exception
	{
		// This element does not get written where it is actually the exception element.
		if (tablePropException || com.tablePropCount <= 0)
		{
			return;
		}
			
		if (writeStartElement)
			writer.writeStartElement("w:tblPrEx");
			
		writeTableWidthAndBorders(com, writer, tablePropException);
		writeChangeTag("w:tblPrExChange", changeAttr, writer, tablePropException, context, (context.getCompliance() == OoxmlCompliance.ISO_29500_2008_STRICT));
		
		if (writeStartElement)
			writer.endElement();
	}
	
	private static void writeChangeTag(String tagName, PropertyCollection changeAttr,
			WordXmlWriter writer, boolean tablePropException, DocumentWriterContext context, boolean isParent) throws Exception
	{
		// Nothing is written without a change record; the insert or delete only case is handled by
		// writeRowProperties itself.
		if (changeAttr == null || !changeAttr.hasAttrCollection())
			return;

		// Prepare the table props.
		TableProperties com = new TableProperties(changeAttr, tablePropException, context);
		// The keyword table maps the three tag names to 0, 1 and 2 in declaration order; any other
		// name throws IllegalArgumentException.
		switch (changeTagKeywords.indexOf(tagName))
		{
			case 0: // "w:tblPrChange":
				if (com.tablePropCount > 0)
				{
					// The revision element wraps the earlier properties rebuilt from the change
					// collection. They are written with a null change, so the recursion stops at
					// this level.
					writer.writeRevisionStart(changeAttr.getAttrCollection(), tagName, context.nextRevisionId());
					writeTableProperties(com, null, writer, tablePropException, context, isParent);
					writer.writeRevisionEnd();
				}
				break;
			case 1: // "w:tblPrExChange":
				if (com.tablePropCount > 0)
				{
					writer.writeRevisionStart(changeAttr.getAttrCollection(), tagName, context.nextRevisionId());
					writeTablePropertiesException(com, null, writer, tablePropException, context, isParent);
					writer.writeRevisionEnd();
				}
				break;
			case 2: // "w:trPrChange":
				if (com.rowPropCount > 0)
				{
					// Row changes are gated by the change collection's rowPropCount, not by its
					// table counter.
					writer.writeRevisionStart(changeAttr.getAttrCollection(), tagName, context.nextRevisionId());
					writeRowProperties(com, null, writer, tablePropException, context, isParent);
					writer.writeRevisionEnd();
				}
				break;
			default:
				throw new IllegalArgumentException("Unexpected tag name.");
		}
	}
	
	private static final KeywordTable changeTagKeywords = new KeywordTable(
        "w:tblPrChange", "w:tblPrExChange", "w:trPrChange");

	
	/// <summary>
	/// Writes the table style, caption, floating position, overlap and bidi properties.
	/// </summary>
	private static void writeTableStyle(TableProperties com, WordXmlWriter writer, int compliance)
	{
		writer.writeStringValue("w:tblStyle", com.tableStyle);
		
		writer.writeStringValue("w:tblStyleRowBandSize", com.styleRowBandSize);
		writer.writeStringValue("w:tblStyleColBandSize", com.styleColBandSize);
		
		// Caption and description need both the strict dialect and a nonzero compliance level.
		if (com.strict && compliance != 0)
		{
			writer.writeStringValue("w:tblCaption", com.tableCaption);
			writer.writeStringValue("w:tblDescription", com.tableDescription);
		}
		
		// Floating table positioning.
		writer.writeElementWithAttrs("w:tblpPr",
                "w:leftFromText", com.leftFromText,
                "w:rightFromText", com.rightFromText,
                "w:topFromText", com.topFromText,
                "w:bottomFromText", com.bottomFromText,
                "w:vertAnchor", com.vertAnchor,
                "w:horzAnchor", com.horzAnchor,
                "w:tblpXSpec", com.tblpXSpec,
                "w:tblpX", com.tblpX,
                "w:tblpYSpec", com.tblpYSpec,
                "w:tblpY", com.tblpY);
         
		// Only an explicit false writes a tblOverlap element, with the value spelled according to
		// the dialect.
		if (com.allowOverlap == false)
		{
			writer.writeStringValue("w:tblOverlap", (com.strict) ? "never" : "Never");
		}
		
		if (com.bidiVisual)
			writer.writeEmptyElement("w:bidiVisual");
	}
	
	private static void writeTableWidthAndBorders(TableProperties com, WordXmlWriter writer, boolean tablePropException) throws Exception
	{
		// The border names start and end replace left and right only when the dialect is strict
		// and compliance equals 2.
		boolean isStrict = com.strict && com.compliance == 2;
		
		writer.writePreferredWidth("w:tblW", com.tableWidth, isStrict);
		writer.writeStringValue("w:jc", com.justification);
		writer.writePreferredWidth("w:tblCellSpacing", com.cellSpacing, isStrict);
		writer.writePreferredWidth("w:tblInd", com.tableIndent, isStrict);

		writer.writeBorders("w:tblBorders",
				"w:top", com.topBorder,
				isStrict ? "w:start" : "w:left", com.leftBorder,
				"w:bottom", com.bottomBorder,
				isStrict ? "w:end" : "w:right", com.rightBorder,
				"w:insideH", com.insideHBorder,
				"w:insideV",com.insideVBorder);
				
		writer.writeShading(com.shading);
		
		// A false auto fit on a non exception table writes a fixed layout, and true writes
		// nothing. The short circuit keeps an exception's null autoFit from being unboxed.
		if (tablePropException == false && ((Boolean) com.autoFit) == false)
			writer.writeElementWithAttrs("w:tblLayout", "w:type", (com.strict) ? "fixed" : "Fixed");

		writer.writePreferredWidths("w:tblCellMar",  com.cellMarTop, com.cellMarLeft, com.cellMarBottom,com.cellMarRight, isStrict);
	
		writeTableLook(com, writer, tablePropException);
	}
	
	/// <summary>
    /// Writes out the table look property.
    /// </summary>
	private static void writeTableLook(TableProperties com, WordXmlWriter writer, boolean tablePropException)
	{
		// When not strict and not an exception, a missing value is written as the default
		// look, and a value equal to 0x600 is not written at all.
        if (com.strict == false && tablePropException == false)
        {
			if (com.tableLook == null)
			{
				writer.writeStringValue("w:tblLook", MessageFormatter.format("{0:X4}", 
							PropertyCollection.convertTableLook(Tck_MSBuiltIn)));
			}
            else if (!MessageFormatter.areEqual(com.tableLook, MessageFormatter.format("{0:X4}", PropertyCollection.convertTableLook(Tck_MsReserved4))))
            {
            	writer.writeStringValue("w:tblLook", com.tableLook);
            }
            
            return;
        }

        // From here on the output is strict or an exception, so a missing look writes nothing and
        // no default is used.
        if (com.tableLook == null)
            return;
            
        // Outside the strict dialect, or at any compliance other than 2, the hex string is written
        // as a single value; only strict output at compliance 2 splits it into flag attributes.
        if (com.strict == false || com.compliance != 2)
        {
            writer.writeStringValue("w:tblLook", com.tableLook);
            return;
        }

        // The stored hex string is parsed back to an int and passed through convertTableLook again
        // before its bits are read.
        int lookValue = SdtLockMode.parseHexInt(com.tableLook);
		WriteTableLookFlags(PropertyCollection.convertTableLook(lookValue), writer);
	}

	/**
	 * The first value is formatted as the default look when none is given; a stored look that
	 * equals the formatted second value is left out.
	 */
	private static final int Tck_MSBuiltIn = 0x2A0;
    private static final int Tck_MsReserved4 = 0x600;

	/// <summary>
    /// Writes out the table look as separate flag attributes.
    /// </summary>
	private static void WriteTableLookFlags(int lookFlags, WordXmlWriter writer)
	{
		// A zero value writes no element at all.
		if (lookFlags == 0) return;
			
		writer.writeStartElement("w:tblLook");
		// For example, flags 0xA0 give firstColumn and firstRow true and lastColumn and lastRow
		// false, and because bits 0x200 and 0x400 are clear, noHBand and noVBand are both true.
		writer.writeBooleanAttribute("w:firstColumn", (lookFlags & 0x80) != 0);
		writer.writeBooleanAttribute("w:firstRow", (lookFlags & 0x20) != 0);
        writer.writeBooleanAttribute("w:lastColumn", (lookFlags & 0x100) != 0);
        writer.writeBooleanAttribute("w:lastRow", (lookFlags & 0x40) != 0);
        
        // The banding flags are stored inverted.
        writer.writeBooleanAttribute("w:noHBand", (lookFlags & 0x200) == 0);
        writer.writeBooleanAttribute("w:noVBand", (lookFlags & 0x400) == 0);
        writer.endElement();
	}
}
