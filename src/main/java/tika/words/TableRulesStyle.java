/*
 * Styles an element as a table and hides it when a hidden attribute resolves. When the next node
 * is a table whose normalized rules attribute is groups, it also gives the element solid left and
 * right borders.
 */
package tika.words;

import tika.words.internal.MessageFormatter;

final class TableRulesStyle extends ElementStyleHandler
{
	@Override
	protected final boolean isApplicable()
	{
		return false;
	}
	@Override
	protected final void applyStyles(HtmlElement e, CopyOnWritePropertyMap styles)
	{
		styles.replace(new Property("display",CssValue.DISPLAY_TABLE));
		XmlNode next;
		if (e.resolveName("hidden")!=null)
			styles.replace(new Property("visibility",CssValue.VISIBILITY_HIDDEN));
		// Only the directly next node is checked. No table there, or any other rules value, leaves
		// the borders unchanged.
		if ((next = e.getNext())!=null && "table".equals(next.getPrefix()) && "groups".equals(MessageFormatter.normalizeValue(next.getAttributeValue("rules","")))){
			LengthValue2 width = new LengthValue2(1.0,6);
			styles.replace(new Property("border-right-width",width));
			styles.replace(new Property("border-left-width",width));
			styles.replace(new Property("border-right-style",CssValue.BORDER_STYLE_SOLID));
			styles.replace(new Property("border-left-style",CssValue.BORDER_STYLE_SOLID));
			
		}
	}
}
