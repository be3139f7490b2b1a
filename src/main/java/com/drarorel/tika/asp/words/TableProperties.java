/*
 * Flattens a PropertyCollection of table and row attributes into plain fields, turning each known
 * integer key into the string, width, border or flag that TablePropertiesWriter later writes. The
 * constructor walks the collection once and keeps two counters. tablePropCount decides whether the
 * table width, border and layout block is written, and rowPropCount decides whether the row
 * properties element is written. Some keys feed both counters and some feed neither. The strict
 * flag taken from the writer context chooses the markup dialect for values such as justification
 * and height rules.
 */
package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.internal.IntParser;
import com.drarorel.tika.asp.words.internal.MessageFormatter;

final class TableProperties
{
	/**
	 * tablePropEx marks the collection as a table property exception. It makes key 4240 be ignored
	 * and skips the auto fit fallback at the end, so autoFit stays null for an exception.
	 */
	TableProperties(PropertyCollection attributes, boolean tablePropEx, DocumentWriterContext context)
	{
		// These come from the context, not from the collection. strict selects the OOXML names
		// and values (w:hRule, "atLeast", "fixed", "never") over the WordML 2003 ones.
		this.strict = context instanceof OoxmlExportVisitor;
        this.compliance = context.getCompliance();

		// Keys the switch does not handle are ignored. Each case casts the value to the type it
		// expects, so a value of another type, or a null unboxed to int, throws.
		for (int i = 0; i < attributes.getCount(); i++)
		{
			int key = attributes.keyAt(i);
			Object value = attributes.valueAt(i);
			
			switch (key)
			{
                case 4400:
                    // The row revision id is stored in hex form and counts toward neither counter.
                    rsidTr = SdtLockMode.objectToHex((Integer)value);
                    break;
                    
                case 4020:
                    // Each cell margin is converted from raw points and counts as a table
                    // property; the writer emits the four margins together as w:tblCellMar.
                    cellMarLeft = PreferredWidth.fromRawPoints((int)value);
                    tablePropCount++;
                    break;
                case 4300:
                    cellMarTop = PreferredWidth.fromRawPoints((int)value);
                    tablePropCount++;
                    break;
                case 4310:
                    cellMarBottom = PreferredWidth.fromRawPoints((int)value);
                    tablePropCount++;
                    break;
                case 4320:
                    cellMarRight = PreferredWidth.fromRawPoints((int)value);
                    tablePropCount++;
                    break;
                case 4005:
                    // Style index 0 is skipped and leaves tableStyle null; any other index is
                    // resolved to a style id through the context.
                    if ((int)value != 0)
                    {
                        tableStyle = context.getStyleIdByIndex((int)value);
                    }
                    break;
                case 4500:
                    styleRowBandSize = IntParser.toDecimalString((int)value);
                    break;
                case 4510:
                    styleColBandSize = IntParser.toDecimalString((int)value);
                    break;
                case 5000:
                    tableCaption = (String)value;
                    break;
                case 5010:
                    tableDescription = (String)value;
                    break;
                    
                case 5015:
                    // divId counts only as a row property, so on its own it brings up the row
                    // properties element but not the table block.
                    divId = IntParser.toDecimalString((int)value);
                    rowPropCount++;
                    break;
                    
                case 4240:
                    // For a non exception collection an explicit auto fit value counts once here;
                    // the end of the constructor takes that count back when the value is true.
                    if (tablePropEx == false)
                    {
                        autoFit = value;
                        tablePropCount++;
                    }
                    break;
                    
                case 4210:
                    leftFromText = IntParser.toDecimalString((int)value);
                    break;
                case 4270:
                    rightFromText = IntParser.toDecimalString((int)value);
                    break;
                case 4220:
                    topFromText = IntParser.toDecimalString((int)value);
                    break;
                case 4280:
                    bottomFromText = IntParser.toDecimalString((int)value);
                    break;
                    
                case 4150:
                {
                    int horzValue = (int)value;
                    // A value of 2 leaves horzAnchor null, while the vertical anchor and the X and
                    // Y specs below skip 0 instead; other values are formatted by
                    // TablePositionFormatter.
                    if (horzValue != 2)
                        horzAnchor = TablePositionFormatter.formatHorizontalAnchor(horzValue);
                    break;
                }
                case 4160:
                {
                    int vertValue = (int)value;
                    if (vertValue != 0)
                        vertAnchor = TablePositionFormatter.formatVerticalAnchor(vertValue);
                    break;
                }
                case 4170:
                    // The stored position is offset by one before formatting, so a stored 99
                    // becomes "100"; tblpY below does the same.
                    tblpX = IntParser.toDecimalString((int)value + 1);
                    break;
                case 4180:
                {
                    int xSpecValue = (int)value;
                    if (xSpecValue != 0)
                        tblpXSpec = TablePositionFormatter.formatHorizontalPosition(xSpecValue);
                    break;
                }
                case 4190:
                    tblpY = IntParser.toDecimalString((int)value + 1);
                    break;
                case 4200:
                {
                    int ySpecValue = (int)value;
                    if (ySpecValue != 0)
                        tblpYSpec = TablePositionFormatter.formatVerticalPosition(ySpecValue);
                    break;
                }
                    
                case 4250:
                    wBefore = (int)value;
                    // The before and after widths are always stored but count as row properties
                    // only when positive, and the writer likewise skips them unless they are
                    // positive.
                    if (wBefore > 0)
                        rowPropCount++;
                    break;
                    
                    // Table cellSpacing.
                case 4290:
                    // Cell spacing is written both in the table block and in the row properties,
                    // so it adds to both counters.
                    cellSpacing = (PreferredWidth)value;
                    tablePropCount++;
                    rowPropCount++;
                    break;
                    
                case 4260:
                    wAfter = (int)value;
                    if (wAfter > 0)
                        rowPropCount++;
                    break;
                    
                case 5104:
                    // Grid before and after add to neither counter, so they reach the output only
                    // when some other row property brings up the row properties element.
                    gridBefore = (int)value;
                    break;
                    
                case 5105:
                    gridAfter = (int)value;
                    break;

                case 4230:
                    tableWidth = (PreferredWidth)value;
                    // Table width counts as a table property only in the strict dialect; otherwise
                    // it is kept and written only when other counted properties bring up the table
                    // block.
                    if (strict)
                        tablePropCount++;
                    break;
                    
                case 4330:
                    shading = (Shading)value;
                    tablePropCount++;
                    break;
                    
                case 4340:
                    tableIndent = PreferredWidth.fromRawPoints((int)value);
                    tablePropCount++;
                    break;
                    
                case 4350:
                    allowOverlap = (boolean)value;
                    break;
                case 4360:
                    cantSplit = (boolean)value;
                    rowPropCount++;
                    break;
                case 4520:
                    // hidden is set only under ISO 29500 strict compliance, and the entry's value
                    // is not read.
                    if ((context.getCompliance() == OoxmlCompliance.ISO_29500_2008_STRICT))
                    {
	                    hidden = true;
	                    rowPropCount++;
                    }
                    break;
                case 4380:
                    bidiVisual = (boolean)value;
                    break;

                case 4070:
                    bottomBorder = (Border)value;
                    tablePropCount++;
                    break;
                case 4060:
                    leftBorder = (Border)value;
                    tablePropCount++;
                    break;
                case 4080:
                    rightBorder = (Border)value;
                    tablePropCount++;
                    break;
                case 4050:
                    topBorder = (Border)value;
                    tablePropCount++;
                    break;
                case 4090:
                    insideHBorder = (Border)value;
                    tablePropCount++;
                    break;
                case 4100:
                    insideVBorder = (Border)value;
                    tablePropCount++;
                    break;
                    
                case 4010:
                    // The justification string depends on both the dialect and the context's
                    // compliance level.
                    justification = AlignmentParser.formatJustification((int)value, strict, context.getCompliance());
                    // Counts as both a table and a row property.
                    tablePropCount++;
                    rowPropCount++;
                    break;
                    
                case 4140:
                    // The look is converted through PropertyCollection.convertTableLook and kept
                    // as a hex string made with the {0:X4} pattern; writeTableLook may parse it
                    // back with SdtLockMode.parseHexInt.
                    tableLook = MessageFormatter.format("{0:X4}", PropertyCollection.convertTableLook((int)value));
                    tablePropCount++;
                    break;
                    
                case 4120:
                    rowPropCount++;
                    // Height and rule come from dedicated collection getters rather than from this
                    // entry's value; the entry only triggers reading them.
                    rowHeight = IntParser.toDecimalString(attributes.getHeight());
                    
                    int heightRuleValue = attributes.getHeightRule();
                    // An at least rule leaves heightRule null, so only the height value is passed
                    // on.
                    if (heightRuleValue != HeightRule.AT_LEAST)
                    {
                        heightRule = AlignmentParser.formatLineRule(heightRuleValue, strict);
                    }
                    	
                    break;
                    
                case 4040:
                    tblHeader = (boolean)value;
                    rowPropCount++;
                    break;
            }
		}
		
		// After this block every non exception table holds a Boolean autoFit, which the writer
		// unboxes. For example, a collection with no key 4240 whose getAllowAutoFit is false ends
		// with a count of 1, so the table block is written with a fixed layout; if it is true, the
		// count is added and taken back, netting 0.
		if (tablePropEx == false)
        {
            // Auto fit is always taken into account, falling back to the collection's value.
            if (autoFit == null)
            {
                autoFit = attributes.getAllowAutoFit();
                tablePropCount++;
            }
                
            // Allowed auto fit alone does not require writing the table properties.
            if (((Boolean)autoFit) == true)
                tablePropCount--;
        }

	}
	
    /**
     * Style id resolved through the context; null when the index was 0 or the key was absent.
     */
    String tableStyle;
    String divId;
    String styleRowBandSize;
    String styleColBandSize;
    String tableCaption;
    String tableDescription;
    
    ///<summary>
    /// These correspond to the properties contained in the
    /// tblpPr element.
    ///</summary>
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

	PreferredWidth tableWidth;
	String justification;

	Border bottomBorder;
    Border insideHBorder;
    Border leftBorder;
    Border rightBorder;
    Border topBorder;
    Border insideVBorder;

    Shading shading;
    
    /**
     * Defaults to true, so only an explicit false from key 4350 produces a tblOverlap element.
     */
    boolean allowOverlap = true;
    /// <summary>
    /// Number of table properties.
    /// </summary>
    int tablePropCount;
    boolean bidiVisual;
    
	String defaultRevision = null;
    
    /**
     * strict is set in the constructor from the context type; compliance holds the raw level that
     * the writer combines with strict to pick attribute names and look output.
     */
    boolean strict;
    int compliance;

	PreferredWidth cellMarTop;
    PreferredWidth cellMarLeft;
    PreferredWidth cellMarBottom; 
    PreferredWidth cellMarRight; 
    PreferredWidth cellSpacing;
    PreferredWidth tableIndent;

    String tableLook;
    
    /// Heights.
    String rowHeight;
    String heightRule;

    /// Number of row properties.
    int rowPropCount;
    
    /**
     * tblHeader, cantSplit and autoFit are held as Object so that null can mean the key was
     * absent; the writer checks tblHeader and cantSplit for null before unboxing them.
     */
    Object tblHeader;

    Object cantSplit;
    Object autoFit ;
    /**
     * These stay 0 when absent, and the writer emits none of them while they are 0.
     */
    int gridBefore;
    int wBefore;
    int gridAfter;
    int wAfter;
    boolean hidden;
    
    /// <summary>
	/// The row revision identifier in hex form.
	/// </summary>
	String rsidTr;
}
