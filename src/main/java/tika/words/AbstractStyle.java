/*
 * Base for one CSS property, holding its name and whether it is inherited. resolve wraps a raw
 * value in a TermList and passes it to the subclass's resolveValue. The apply hooks do nothing
 * here, so a subclass overrides only the targets it affects. applyToValue turns a lone
 * font-relative length into an absolute one.
 */
package tika.words;

import tika.words.internal.MathUtil;
import tika.words.internal.MessageFormatter;

abstract class AbstractStyle
{
	protected AbstractStyle(String name, boolean isInherited)
	{
		MessageFormatter.requireNonNull(name, MessageFormatter.describe(name));
		
		this.name = name;
		this.inherited = isInherited;
	}
	
	/**
	 * The parentStyle argument is not used; resolveValue is always called with false.
	 */
	final CssDeclarations resolve(CssValue cssValue, boolean parentStyle)
	{		
		TermList termList = new TermList(cssValue);
		return resolveValue(termList, false);
	}

	abstract CssDeclarations resolveValue(TermList termList, boolean declareWithinParentThrow);

	/**
	 * Only a one-term value whose term has type 4 and is font-relative is converted. When
	 * computeLength returns the most negative double, no length was computed and the original
	 * value is returned unchanged.
	 */
	PropertyValue applyToValue(PropertyValue propVal, MatchResult matchResult)
	{	
		PropertyValue newVal = propVal;
		LengthValue2 lenVal;
		
		// a single font-relative length is converted to an absolute length of type 4
		if ((propVal.getCount() == 1)
			&& (propVal.getFirstTerm().getType() == 4)
			&& (lenVal = (LengthValue2)propVal.getFirstTerm()).isFontRelative())
		{
			double value = CssValueUtils.computeLength(lenVal, matchResult.getOtherRules(), matchResult.getWeight());
			if (!MathUtil.isEqual(value, -1.7976931348623157E308))
				newVal = new PropertyValue(CssValueParser.unitNumberTerm(value, 4));
		}
		return newVal;
	}

	void applyToTable(PropertyValue value, Table table) throws Exception 
	{}

	void applyToRow(PropertyValue value, Row row) throws Exception 
	{}

	void applyToCellFormat(PropertyValue value, CellFormat format) throws Exception 
	{}

	void applyToDocument(PropertyValue value, Document document) 
	{}

	void applyToShape(PropertyValue value, Shape shape) throws Exception
	{}

	void finishShape(PropertyValue value, Shape shape) throws Exception 
	{}

	void applyToPageSetup(PropertyValue value, PageSetup pageSetup) 
	{}

	final String getName()
	{
		return name;
	}

	final boolean isInherited()
	{
		return inherited;
	}

	/**
	 * Null means the property has no default value.
	 */
	PropertyValue getDefaultValue()
	{
		return null;
	}

	private String name;
	private boolean inherited;
}
