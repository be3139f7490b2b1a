/*
 * Writes the table, table-exception and row property elements of a table row, with nested change
 * records for tracked formatting. writeTable builds a TableProperties2 from a copy of the
 * collection whose attributes are cleared. It also derives, through prepareTableProps, a
 * collection that holds only the attribute formatting and revisions. With remove set it writes
 * w:tblPr; otherwise it writes the rsid attributes and then w:tblPrEx and w:trPr. Each of these
 * writers ends with writeChangeRecord, which builds a second TableProperties2 from that collection
 * and calls the matching writer again with a null collection, so the nesting stops after one
 * level.
 */
package tika.words;

import tika.words.internal.KeywordTable;
import tika.words.internal.MessageFormatter;
import tika.words.internal.NumberParser;

final class TablePropertiesWriter {

	static void writeTable(PropertyCollection collection, boolean remove, boolean isInHeaderNode, WriterContext ctx) throws Exception {
		// A null collection writes nothing.
		if (collection == null) return;

		XmlWriter3 writer = ctx.getXmlWriter();
		TableProperties2 props = new TableProperties2(cloneAsTableProps(collection), isInHeaderNode, ctx);

		// The prepared collection is null when there is neither attribute formatting nor a
		// revision. When it exists, a true auto-fit from the current properties is copied into it,
		// so the TableProperties2 built from it in writeChangeRecord sees it.
		if ((collection = prepareTableProps(collection))!= null) {
			if (props.allowAutoFit != null && (Boolean)props.allowAutoFit)
				collection.setAllowAutoFit(true);
		}

		if (remove) {
			writeTableProperties(props, collection, writer, isInHeaderNode, ctx, true);
		} else {
			// The rsid attributes go on the element that is already open, which is why they come
			// before any child element is started.
			if (props.transitional) {
				writer.writeAttribute("w:rsidR", null);
				writer.writeAttribute("w:rsidTr", props.rsidTr);
			}
			writeTableExceptionProperties(props, collection, writer, isInHeaderNode, ctx, true);
			writeRowProperties(props, collection, writer, isInHeaderNode, ctx, true);
		}
	}

	/**
	 * Works on the result of deepClone, so clearing attributes is applied to the copy and not to
	 * the argument.
	 */
	private static PropertyCollection cloneAsTableProps(PropertyCollection collection) {
		collection = (PropertyCollection) collection.deepClone();
		collection.clearAttributes();
		return collection;
	}

	/**
	 * Keeps only the entries that are not in the cleared copy, and drops key 10010. If nothing is
	 * left it returns null. The result keeps the original attribute collection so the change
	 * record can carry it.
	 */
	private static PropertyCollection prepareTableProps(PropertyCollection collection) {
		if (collection.hasAttributes()) {
			WordAttrCollection attrs = (WordAttrCollection) collection.deepClone();
			attrs.excludeAll(cloneAsTableProps(collection));
			attrs.remove(10010);

			// 1 attribute in a collection is still a valid collection
			if (attrs.getCount() > 0) {
				attrs.setAttrCollection(collection.getAttrCollection());
				return (PropertyCollection) attrs;
			}

		} else {
			// collection has no attributes, i.e. no formatting, but could be deleted or inserted
			if (collection.hasDeleteRevision() || collection.hasInsertRevision())
				return collection;
		}
		return null;
	}

	private static void writeTableProperties(TableProperties2 props, PropertyCollection collection, XmlWriter3 writer, boolean isInHeaderNode, WriterContext ctx, boolean isOpen) throws Exception {
		// A false isOpen writes the children without the wrapper element, as happens for change
		// records outside transitional mode.
		if (isOpen) writer.writeStartElement("w:tblPr");

		writeTableStyleAndCaption(props, writer, ctx.getCompliance());

		// Style, caption and positioning are always attempted; geometry is written only when
		// table-level settings were counted.
		if (props.tablePropertyCount > 0)
			writeTableGeometry(props, writer, isInHeaderNode);

		writeChangeRecord("w:tblPrChange", collection, writer, isInHeaderNode, ctx, ctx.isTransitional());

		if (isOpen) writer.writeEndElement();
	}

	private static void writeRowProperties(TableProperties2 props, PropertyCollection collection, XmlWriter3 writer, boolean isInHeaderNode, WriterContext ctx, boolean isOpen) throws Exception {
		// A collection with an insert or delete revision forces w:trPr even when no row settings
		// were counted, so the revision marks have an element to sit in.
		if (props.rowPropertyCount > 0 || (collection != null && (collection.hasDeleteRevision() || collection.hasInsertRevision()))) {
			// Here the percentage choice depends only on compliance 2, while writeTableGeometry
			// also requires transitional mode.
			boolean usePct = ctx.getCompliance() == 2;

			if (isOpen) writer.writeStartElement("w:trPr");

			writer.writeValueElement("w:divId", props.divId);
			if (props.gridBefore != 0)
				writer.writeValueElement("w:gridBefore", NumberParser.formatInt(props.gridBefore));
			if (props.gridAfter > 0)
				writer.writeValueElement("w:gridAfter", NumberParser.formatInt(props.gridAfter));

			if (props.wBefore > 0)
				writer.writeTwipsWidth("w:wBefore", props.wBefore, usePct);
			if (props.wAfter > 0)
				writer.writeTwipsWidth("w:wAfter", props.wAfter, usePct);

			if (props.hidden)
				writer.writeEmptyElement("w:hidden");
			if (props.cantSplit != null) {
				if ((Boolean)props.cantSplit )
					writer.writeIntValueElement("w:cantSplit", 0);
				else
					writer.writeEmptyElement("w:cantSplit");
			}

			// The height-rule attribute name depends on the mode: w:hRule when transitional,
			// w:h-rule otherwise.
			writer.writeElementWithAttributes("w:trHeight", props.transitional?"w:hRule":"w:h-rule",
					props.rowHeightRule, "w:val", props.rowHeight);

			if (props.tableHeader != null) {
				if ((Boolean)props.tableHeader)
					writer.writeEmptyElement("w:tblHeader");
				else
					writer.writeIntValueElement("w:tblHeader", 0);
			}

			writer.writePreferredWidth("w:tblCellSpacing", props.cellSpacing, usePct);
			writer.writeValueElement("w:jc", props.alignment);

			// The change record is written before the delete and insert revision marks.
			writeChangeRecord("w:trPrChange", collection, writer, isInHeaderNode, ctx, ctx.isTransitional());

			if (collection != null) {
				if (collection.hasDeleteRevision()) {
					writer.writeRevisionStart(collection.getDeleteRevision(), ctx.getRevisionContext());
					writer.writeRevisionEnd();
				}

				if (collection.hasInsertRevision()) {
					writer.writeRevisionStart(collection.getInsertRevision(), ctx.getRevisionContext());
					writer.writeRevisionEnd();
				}
			}

			if (isOpen) writer.writeEndElement();
		}
	}

	private static void writeTableExceptionProperties(TableProperties2 props, PropertyCollection collection, XmlWriter3 writer, boolean isInHeaderNode, WriterContext ctx, boolean isOpen) throws Exception {
		// Header nodes never get w:tblPrEx, and it needs at least one counted table setting.
		if (isInHeaderNode || props.tablePropertyCount <= 0) return;

		if (isOpen) writer.writeStartElement("w:tblPrEx");

		writeTableGeometry(props, writer, isInHeaderNode);

		writeChangeRecord("w:tblPrExChange", collection, writer, isInHeaderNode, ctx, ctx.isTransitional());

		if (isOpen) writer.writeEndElement();
	}

	/**
	 * The order of these names fixes the switch cases in writeChangeRecord: 0 tblPrChange, 1
	 * tblPrExChange, 2 trPrChange.
	 */
	private static final KeywordTable tagNames = new KeywordTable("w:tblPrChange",
			"w:tblPrExChange", "w:trPrChange");

	private static void writeChangeRecord(String tagName, PropertyCollection collection, XmlWriter3 writer, boolean isInHeaderNode, WriterContext ctx, boolean isOpen) throws Exception {
		if (collection == null || !collection.hasAttributes()) return;

		// The counters come from the collection passed in, not from the caller's props, so a
		// change record is written only when that collection holds matching settings.
		TableProperties2 props = new TableProperties2(collection, isInHeaderNode, ctx);

		// The nested writers get a null collection, so they write no revision marks and do not
		// start another change record. A tag missing from tagNames throws.
		switch (tagNames.indexOf(tagName)) {
		case 0:
			if (props.tablePropertyCount > 0) {
				writer.writeChangeStart(collection.getAttrCollection(), tagName, ctx.getRevisionContext());
				writeTableProperties(props, null, writer, isInHeaderNode, ctx, isOpen);
				writer.writeRevisionEnd();
			}
			break;

		case 1:
			if (props.tablePropertyCount > 0) {
				writer.writeChangeStart(collection.getAttrCollection(), tagName, ctx.getRevisionContext());
				writeTableExceptionProperties(props, null, writer, isInHeaderNode, ctx, isOpen);
				writer.writeRevisionEnd();
			}
			break;

		case 2:
			if (props.rowPropertyCount > 0) {
				writer.writeChangeStart(collection.getAttrCollection(), tagName, ctx.getRevisionContext());
				writeRowProperties(props, null, writer, isInHeaderNode, ctx, isOpen);
				writer.writeRevisionEnd();
			}
			break;

		default:
			throw new IllegalArgumentException("Unexpected tag name.");
		}
	}

	private static void writeTableStyleAndCaption(TableProperties2 props, XmlWriter3 writer, int compliance) {
		writer.writeValueElement("w:tblStyle", props.styleName);

		writer.writeValueElement("w:tblStyleRowBandSize", props.styleRowBandSize);
		writer.writeValueElement("w:tblStyleColBandSize", props.styleColBandSize);

		// Caption and description are written only in transitional mode with non-zero compliance.
		// The w:tblOverlap value is spelled in lower case when transitional and capitalised
		// otherwise.
		if (props.transitional && compliance != 0) {
			writer.writeValueElement("w:tblCaption", props.caption);
			writer.writeValueElement("w:tblDescription", props.description);
		}

		writer.writeElementWithAttributes("w:tblpPr", "w:leftFromText", props.leftFromText,
				"w:rightFromText", props.rightFromText, "w:topFromText",
				props.topFromText, "w:bottomFromText", props.bottomFromText,
				"w:vertAnchor", props.vertAnchor, "w:horzAnchor",
				props.horzAnchor, "w:tblpXSpec", props.tblpXSpec, "w:tblpX",
				props.tblpX, "w:tblpYSpec", props.tblpYSpec, "w:tblpY",
				props.tblpY);

		if (!props.overlapAllowed)
			writer.writeValueElement("w:tblOverlap", props.transitional ? "never" : "Never");

		if (props.bidiVisual)
			writer.writeEmptyElement("w:bidiVisual");
	}

	private static void writeTableGeometry(TableProperties2 props, XmlWriter3 writer, boolean isInHeaderNode) throws Exception {
		// usePct needs transitional mode and compliance 2; it also renames the left and right
		// borders to w:start and w:end.
		boolean usePct = props.transitional && props.compliance == 2;

		writer.writePreferredWidth("w:tblW", props.tableWidth, usePct);
		writer.writeValueElement("w:jc", props.alignment);

		writer.writePreferredWidth("w:tblCellSpacing", props.cellSpacing, usePct);

		writer.writePreferredWidth("w:tblInd", props.indent, usePct);

		writer.writeBorders("w:tblBorders",
				"w:top", props.topBorder, usePct ? "w:start" : "w:left", props.leftBorder,
				"w:bottom", props.bottomBorder, usePct ? "w:end" : "w:right", props.rightBorder,
				"w:insideH", props.insideHBorder, "w:insideV", props.insideVBorder);

		writer.writeShading(props.shading);

		// The header check comes first so the cast is never reached in header nodes, where the
		// constructor leaves allowAutoFit unset.
		if (!isInHeaderNode && !(Boolean)props.allowAutoFit)
			writer.writeElementWithAttributes("w:tblLayout", "w:type", props.transitional ? "fixed" : "Fixed");

		writer.writeCellMargins("w:tblCellMar", props.marginTop, props.marginLeft,
				props.marginBottom, props.marginRight, usePct);

		writeTableLook(props, writer, isInHeaderNode);
	}

	private static void writeTableLook(TableProperties2 props, XmlWriter3 writer, boolean isInHeaderNode) {
		// Outside transitional mode and header nodes, a missing look writes the value converted
		// from 0x2A0, and a look equal to the converted 0x600 writes nothing. Otherwise a missing
		// look writes nothing, and transitional compliance 2 writes separate flag attributes.
		if (!props.transitional && !isInHeaderNode) {
			if (props.look == null) {
				writer.writeValueElement("w:tblLook", NumberParser.formatHex(PropertyCollection.convertLookFlags(0x2A0)));
				return;
			}
			// the default look value is not written
			if (MessageFormatter.areEqual(props.look, NumberParser.formatHex(PropertyCollection.convertLookFlags(0x600)))) {
				return;
			}
		} else {
			if (props.look == null) {
				return;
			}
			if (props.transitional && props.compliance == 2) {
				// look flags are written as separate attributes
				int look = PropertyCollection.convertLookFlags(HexConverter.parseHexValue(props.look));
				writeTableLookFlags(look, writer);
				return;
			}
		}

		writer.writeValueElement("w:tblLook", props.look);
	}

	private static void writeTableLookFlags(int look, XmlWriter3 writer) {
		// A zero look writes nothing. The band attributes are inverted: noHBand and noVBand are
		// true when their bit is clear. Example: 0x220 gives firstRow true, noHBand false, noVBand
		// true.
		if (look == 0) return;

		writer.writeStartElement("w:tblLook");
		writer.writeBoolAttribute("w:firstColumn", (look & 0x80) != 0);
		writer.writeBoolAttribute("w:firstRow", (look & 0x20) != 0);
		writer.writeBoolAttribute("w:lastColumn", (look & 0x100) != 0);
		writer.writeBoolAttribute("w:lastRow", (look & 0x40) != 0);
		writer.writeBoolAttribute("w:noHBand", (look & 0x200) == 0);
		writer.writeBoolAttribute("w:noVBand", (look & 0x400) == 0);
		writer.writeEndElement();
	}
}
