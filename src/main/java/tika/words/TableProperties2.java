/*
 * Flattens a table/row PropertyCollection into plain fields ready for XML output, turning numeric
 * codes into strings through helper parsers. The constructor walks each key/value pair once, casts
 * each value by its key, and ignores keys it does not handle. Two counters record how many
 * row-level and table-level settings were found. The writer uses them to decide whether trPr,
 * tblPrEx, geometry or a change record is written at all. Transitional mode and compliance are
 * read from the context first, because several conversions here and later output choices depend on
 * them.
 */
package tika.words;

import tika.words.internal.NumberParser;

final class TableProperties2 {
	/**
	 * Starts true, so w:tblOverlap is written only when a property turns overlap off.
	 */
	boolean overlapAllowed = true;
	boolean bidiVisual;
	PreferredWidth tableWidth;
	String alignment;
	PreferredWidth cellSpacing;
	PreferredWidth indent;
	Border bottomBorder;
	Border insideHBorder;
	Border leftBorder;
	Border rightBorder;
	Border topBorder;
	Border insideVBorder;
	Shading shading;
	PreferredWidth marginTop;
	PreferredWidth marginLeft;
	PreferredWidth marginBottom;
	PreferredWidth marginRight;
	String look;
	String rowHeight;
	String rowHeightRule;
	/**
	 * Boolean or null; null means the key was absent and w:tblHeader is not written.
	 */
	Object tableHeader;
	Object cantSplit; // boolean or null
	Object allowAutoFit; // boolean or null
	boolean hidden;

	String caption;
	String description;
	String rsidTr;
	String spare = null;

	String styleName;
	String divId;
	String styleRowBandSize;
	String styleColBandSize;
	String topFromText;
	String leftFromText;
	String bottomFromText;
	String rightFromText;
	String vertAnchor;
	String horzAnchor;
	String tblpXSpec;
	String tblpX;
	String tblpYSpec;
	String tblpY;

	/**
	 * A non-zero rowPropertyCount, or a revision on the collection, makes the writer emit w:trPr.
	 * tablePropertyCount gates table geometry, w:tblPrEx and the table change records.
	 */
	int rowPropertyCount;
	int tablePropertyCount;
	int gridBefore;
	int wBefore;
	int gridAfter;
	int wAfter;

	boolean transitional;
	int compliance;

	/**
	 * Values are cast by key, so a value whose type does not match its key throws
	 * ClassCastException, and a null Integer fails on unboxing.
	 */
	TableProperties2(PropertyCollection tableProps, boolean isInHeader, WriterContext writerCtx) {
		transitional = writerCtx.isTransitional();
		compliance = writerCtx.getCompliance();

		for (int i = 0; i < tableProps.getCount(); i++) {
			int id = tableProps.getKeyAt(i);
			Object val = tableProps.getValueAt(i);

			switch (id) {
			case 5104: gridBefore = (Integer)val; break;
			case 5105: gridAfter = (Integer)val; break;
			case 4005:
				// A style index of zero leaves styleName null, so no w:tblStyle is written.
				if ((Integer)val != 0)
					styleName = writerCtx.getStyleName((Integer)val);
				break;

			case 4350: overlapAllowed = (Boolean)val; break;
			case 4380: bidiVisual = (Boolean)val; break;
			// Before and after widths are counted only when positive, which matches the writer
			// skipping widths that are not positive.
			case 4250: wBefore = (Integer)val;
			if (wBefore > 0) rowPropertyCount++;
			break;
			case 4260: wAfter = (Integer)val;
			if (wAfter > 0) rowPropertyCount++; break;
			case 4360: cantSplit = (Boolean)val; rowPropertyCount++; break;
			case 5015: divId = NumberParser.formatInt((Integer)val); rowPropertyCount++; break;

			// Alignment counts toward both counters because it is written both in w:trPr and in
			// table geometry as w:jc.
			case 4010: alignment = AlignmentParser.tableAlignmentToString((Integer)val, transitional, writerCtx.getCompliance());
			rowPropertyCount++; tablePropertyCount++; break;
			case 4290: cellSpacing = (PreferredWidth) val; rowPropertyCount++; tablePropertyCount++; break;

			case 4040: tableHeader = (Boolean)val; rowPropertyCount++; break;
			case 4120:
				rowPropertyCount++;
				rowHeight = NumberParser.formatInt(tableProps.getRowHeight());
				int rowHeightRuleVal = tableProps.getHeightRule();
				if (rowHeightRuleVal != 0)
					rowHeightRule = AlignmentParser.heightRuleToString(rowHeightRuleVal, transitional);
				break;

			// Honoured only in transitional mode; otherwise the key is dropped and not counted.
			case 4520: // vanish
			{
				if(transitional) {
					hidden = true;
					rowPropertyCount++;
				}
				break;
			}
			case 4020: marginLeft = PreferredWidth.fromRawPoints((Integer)val); tablePropertyCount++; break;
			case 4300: marginTop = PreferredWidth.fromRawPoints((Integer)val); tablePropertyCount++; break;
			case 4310: marginBottom = PreferredWidth.fromRawPoints((Integer)val); tablePropertyCount++; break;
			case 4320: marginRight = PreferredWidth.fromRawPoints((Integer)val); tablePropertyCount++; break;

			case 4330: shading = (Shading)val; tablePropertyCount++; break;
			case 4340: indent = PreferredWidth.fromRawPoints((Integer)val); tablePropertyCount++; break;

			case 4150: {
				// An anchor id of 2 leaves horzAnchor null; vertical anchor and X/Y spec ids of
				// zero are likewise skipped, so those attributes are left out of w:tblpPr.
				int horzAnchorId = (Integer)val;
				if (horzAnchorId != 2)
					horzAnchor = ValueParser.horzAnchorToString(horzAnchorId);
				break;
			}

			case 4160: {
				int vertAnchorId = (Integer)val;
				if (vertAnchorId != 0)
					vertAnchor = ValueParser.vertAnchorToString(vertAnchorId);
				break;
			}

			case 4170: val = NumberParser.formatInt((Integer)val + 1); tblpX = (String)val; break;

			case 4180: {
				int xSpecId = (Integer)val;
				if (xSpecId != 0)
					tblpXSpec = ValueParser.positionXSpecToString(xSpecId);
				break;
			}

			case 4190: val = NumberParser.formatInt((Integer)val + 1); tblpY = (String)val; break;

			case 4200: {
				int ySpecId = (Integer)val;
				if (ySpecId != 0)
					tblpYSpec = ValueParser.positionYSpecToString(ySpecId);
				break;
			}

			case 4210: leftFromText = NumberParser.formatInt((Integer)val); break;
			case 4220: topFromText = NumberParser.formatInt((Integer)val); break;
			case 4270: rightFromText = NumberParser.formatInt((Integer)val); break;
			case 4280: bottomFromText = NumberParser.formatInt((Integer)val); break;

			case 4230:
			{
				// Width is counted only in transitional mode, so elsewhere a width on its own does
				// not trigger geometry output.
				tableWidth = (PreferredWidth)val;
				if (transitional)
					tablePropertyCount++;
			}
			break;

			case 4240:
				// In header nodes the value is neither kept nor counted.
				if (!isInHeader) {
					allowAutoFit = val;
					tablePropertyCount++;
				}
				break;

			case 4500: // styleRowBandSize
				styleRowBandSize = NumberParser.formatInt((Integer)val); break;
			case 4510: // styleColBandSize
				styleColBandSize = NumberParser.formatInt((Integer)val); break;

			case 5000: caption = (String) val; break;
			case 5010: description = (String) val; break;

			case 4400: // 0x1130
				rsidTr = HexConverter.integerToHex((Integer)val);
				break;

			case 4070: bottomBorder = (Border)val; tablePropertyCount++; break;
			case 4050: topBorder = (Border)val; tablePropertyCount++; break;
			case 4060: leftBorder = (Border)val; tablePropertyCount++; break;
			case 4080: rightBorder = (Border)val; tablePropertyCount++; break;
			case 4100: insideVBorder = (Border)val; tablePropertyCount++; break;
			case 4090: insideHBorder = (Border)val; tablePropertyCount++; break;

			case 4140:
				look = NumberParser.formatHex(PropertyCollection.convertLookFlags((Integer)val));
				tablePropertyCount++; break;

			default:
				break;
			}
		}

		// Outside header nodes a missing auto-fit value is read from the collection and counted,
		// and a true value is then uncounted, because only false produces output (w:tblLayout).
		// Example: no key and getAllowAutoFit() true gives +1 then -1, net 0; false leaves +1.
		if(!isInHeader) {
			if(allowAutoFit == null) {
				allowAutoFit = tableProps.getAllowAutoFit();
				tablePropertyCount++;
			}

			if ((Boolean)allowAutoFit) tablePropertyCount--;
		}
	}
}
