/*
 * Builds a table cell's CSS from HTML table attributes in layers: shared cell defaults, then the
 * enclosing table's border, rules, color and padding attributes, then the row's attributes, then
 * the cell's own. Each layer replaces properties set by the one before, so the most specific
 * attribute wins. The row and the table are found by following getNext from the cell. The mode
 * given at construction only changes how nowrap combines with a width.
 */
package tika.words;

import tika.words.internal.ColorValue;
import tika.words.internal.KeywordTable;
import tika.words.internal.MessageFormatter;

final class TableCellStyle extends ElementStyleHandler
{
	/**
	 * mode is read only in applyCellStyles, where the value 2 lets a width of kind 4 override
	 * nowrap.
	 */
	TableCellStyle(int mode)
	{
		this.mode = mode;
	}

	@Override
	protected final boolean isApplicable()
	{
		return false;
	}
	@Override
	protected final void applyStyles(HtmlElement e, CopyOnWritePropertyMap styles)
	{
		// Start from the shared cellStyle defaults so that every later step only has to override
		// them.
		styles.replaceAll(cellStyle);
		if (e.resolveName("hidden")!=null)
			styles.replace(new Property("visibility",CssValue.VISIBILITY_HIDDEN));
		if ("th".equals(e.getPrefix()))
			styles.replace(new Property("font-weight",CssValue.FONT_WEIGHT_BOLD));

		// The order is table, then row, then cell; swapping these steps would let a table
		// attribute override a cell attribute.
		applyTableBorders(e,styles);
		applyRowStyles(e,styles);
		applyCellStyles(e,styles);
	}

	/**
	 * Applies the enclosing table's attributes and returns without changes when findTable finds no
	 * table.
	 */
	private static void applyTableBorders( HtmlElement e, CopyOnWritePropertyMap styles )
	{
		XmlNode table;
		if ((table = findTable(e))==null)
			return;
		applyCommon(table,styles);

		LengthValue2 width = new LengthValue2(1.0,6);
		CssValue color;

		String border;
		// A border attribute that parses to a nonzero integer gives all four sides the same width,
		// the opaque borderColor and outset style. For example, border="1" sets them, and
		// border="0" leaves them as they were.
		if ((border = table.resolveName("border"))!=null && CssUtils.parseIntStrict(border)!=0){
			styles.replace(new Property("border-top-width",width));
			styles.replace(new Property("border-right-width",width));
			styles.replace(new Property("border-bottom-width",width));
			styles.replace(new Property("border-left-width",width));

			styles.replace(new Property("border-top-color",borderColor));
			styles.replace(new Property("border-right-color",borderColor));
			styles.replace(new Property("border-bottom-color",borderColor));
			styles.replace(new Property("border-left-color",borderColor));

			styles.replace(new Property("border-top-style",CssValue.BORDER_STYLE_OUTSET));
			styles.replace(new Property("border-right-style",CssValue.BORDER_STYLE_OUTSET));
			styles.replace(new Property("border-bottom-style",CssValue.BORDER_STYLE_OUTSET));
			styles.replace(new Property("border-left-style",CssValue.BORDER_STYLE_OUTSET));
		}

		String rules;
		rules = MessageFormatter.normalizeValue(table.getAttributeValue("rules",""));
		// The case is chosen by the keyword's index in rulesLookup. none, groups and rows (0 to 2)
		// set every side to style none; cols (3) sets solid on the left and right only; all (4)
		// sets solid on every side. Any other index leaves the styles unchanged.
		switch (rulesLookup.indexOf(rules))
		{
		case 0:
		case 1:
		case 2:
			styles.replace(new Property("border-top-width",width));
			styles.replace(new Property("border-right-width",width));
			styles.replace(new Property("border-bottom-width",width));
			styles.replace(new Property("border-left-width",width));
			styles.replace(new Property("border-top-style",CssValue.BORDER_STYLE_NONE));
			styles.replace(new Property("border-right-style",CssValue.BORDER_STYLE_NONE));
			styles.replace(new Property("border-bottom-style",CssValue.BORDER_STYLE_NONE));
			styles.replace(new Property("border-left-style",CssValue.BORDER_STYLE_NONE));
			break;
		case 3:
			styles.replace(new Property("border-top-width",width));
			styles.replace(new Property("border-right-width",width));
			styles.replace(new Property("border-bottom-width",width));
			styles.replace(new Property("border-left-width",width));
			styles.replace(new Property("border-top-style",CssValue.BORDER_STYLE_NONE));
			styles.replace(new Property("border-right-style",CssValue.BORDER_STYLE_SOLID));
			styles.replace(new Property("border-bottom-style",CssValue.BORDER_STYLE_NONE));
			styles.replace(new Property("border-left-style",CssValue.BORDER_STYLE_SOLID));
			break;
		case 4:
			styles.replace(new Property("border-top-width",width));
			styles.replace(new Property("border-right-width",width));
			styles.replace(new Property("border-bottom-width",width));
			styles.replace(new Property("border-left-width",width));
			styles.replace(new Property("border-top-style",CssValue.BORDER_STYLE_SOLID));
			styles.replace(new Property("border-right-style",CssValue.BORDER_STYLE_SOLID));
			styles.replace(new Property("border-bottom-style",CssValue.BORDER_STYLE_SOLID));
			styles.replace(new Property("border-left-style",CssValue.BORDER_STYLE_SOLID));
			break;
		}

		color = CssValueParser.parseColor(table.resolveName("bordercolor"));
		// When rules names one of the keywords, every side gets bordercolor, or the default border
		// color if parseColor returns null. Otherwise the color is applied only when bordercolor
		// parses.
		if ("none".equals(rules) || "groups".equals(rules) || "rows".equals(rules) || "cols".equals(rules) || "all".equals(rules)){
			if (color == null)
				color = new ColorValue3(ColorValue.DEFAULT_BORDER_COLOR);
			styles.replace(new Property("border-top-color",color));
			styles.replace(new Property("border-right-color",color));
			styles.replace(new Property("border-bottom-color",color));
			styles.replace(new Property("border-left-color",color));
		} else if (color != null){
			styles.replace(new Property("border-top-color",color));
			styles.replace(new Property("border-right-color",color));
			styles.replace(new Property("border-bottom-color",color));
			styles.replace(new Property("border-left-color",color));
		}

		CssValue vcellpadding;
		// A table cellpadding that parses as an integer replaces all four default paddings from
		// cellStyle.
		if ((vcellpadding = CssValueParser.parseInteger(table.resolveName("cellpadding")))!=null){
			styles.replace(new Property("padding-top",vcellpadding));
			styles.replace(new Property("padding-right",vcellpadding));
			styles.replace(new Property("padding-bottom",vcellpadding));
			styles.replace(new Property("padding-left",vcellpadding));
		}

		// This reads the cell's nowrap, not the table's; applyCellStyles checks it again later and
		// decides the final white-space.
		if (e.resolveName("nowrap")!=null)
			styles.replace(new Property("white-space",CssValue.WHITE_SPACE_NOWRAP));
	}
	/**
	 * For td→tr→tbody→table, the tr and tbody steps are followed to reach the table. For
	 * td→tr→table, the condition has already advanced next to the table. A cell whose next node is
	 * not a tr is tested directly as the table.
	 */
	private static XmlNode findTable(XmlNode e)
	{
		XmlNode next;
		if ((next = e.getNext())!=null && "tr".equals(next.getPrefix()) && (next = next.getNext())!=null && ("thead".equals(next.getPrefix()) || "tbody".equals(next.getPrefix()) || "tfoot".equals(next.getPrefix())))
			next = next.getNext();
		if (next != null && "table".equals(next.getPrefix()))
			return next;
		return null;
	}
	/**
	 * Only a directly next tr contributes. Its settings are applied before the cell's own, so the
	 * cell overrides the row.
	 */
	private static void applyRowStyles(HtmlElement e, CopyOnWritePropertyMap styles)
	{
		XmlNode next, row;
		row = (next = e.getNext())!=null && "tr".equals(next.getPrefix()) ? next : null;
		if (row == null)
			return;
		applyCellAttributes(row,styles);
		applyCommon(row,styles);
		applyAlign(row,styles,true);
	}

	private void applyCellStyles( HtmlElement e, CopyOnWritePropertyMap styles )
	{
		applyCellAttributes((XmlNode)e,styles);
		applyCommon(e,styles);
		applyAlign(e,styles,true);
		applyHeight(e,styles);

		CssValue vno;
		if ((vno = CssValueParser.parseNumber(e.resolveName("width")))!=null)
			styles.replace(new Property("width",vno));

		if (e.resolveName("nowrap")!=null){
			// For a nowrap cell, mode 2 with a parsed width of kind 4 gives normal white-space;
			// every other case gives nowrap.
			if (mode == 2 && vno!=null && vno.getKind()==4)
				styles.replace(new Property("white-space",CssValue.WHITE_SPACE_NORMAL));
			else styles.replace(new Property("white-space",CssValue.WHITE_SPACE_NOWRAP));
		}
	}
	/**
	 * The keyword order fixes the case numbers in the switch in applyTableBorders.
	 */
	private static KeywordTable rulesLookup;
	/**
	 * The opaque color used on every side when the table's border attribute is nonzero.
	 */
	private static CssValue borderColor;
	private static CssValue cellPadding;
	/**
	 * The defaults written onto every cell first by replaceAll: table-cell display, cellPadding on
	 * all sides and middle vertical alignment.
	 */
	private static CssDeclarations cellStyle;
	private int mode;
	static
	{
		rulesLookup = new KeywordTable(
			"none",
			"groups",
			"rows",
			"cols",
			"all"
			);
		borderColor = new ColorValue3(ColorValue.OPAQUE);
		cellPadding = new LengthValue2(1.0, 6);
		cellStyle = new CssDeclarations(
			new Property("display",CssValue.DISPLAY_TABLE_CELL),
			new Property("padding-top",cellPadding),
			new Property("padding-right",cellPadding),
			new Property("padding-bottom",cellPadding),
			new Property("padding-left",cellPadding),
			new Property("vertical-align",CssValue.VERTICAL_ALIGN_MIDDLE)
			);
	}
}
