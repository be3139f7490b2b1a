package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.internal.Color2;
import com.drarorel.tika.asp.words.internal.DoubleUtil;
import com.drarorel.tika.asp.words.internal.KeywordTable;
import com.drarorel.tika.asp.words.internal.StringUtil2;
import java.util.ArrayList;

/**
 * 接收从属性集继承的元素堆栈以及这些元素的特有样式，并返回需要设置的样式
 *
 */
final class CssStyleResolver
{
	/**
	 * Taken from HtmlSaveOptions.getExportRelativeFontSize(). When set, font sizes are written
	 * relative to the parent font size.
	 */
	private boolean relativeFontSize;

	/**
	 * HTML version code 0 selects factory mode 2; any other code selects mode 0.
	 */
	CssStyleResolver(CssNaming cssNaming, HtmlSaveOptions options)
	{
		this.relativeFontSize = options.getExportRelativeFontSize();
		
		StylesheetFactory tempVar2 = new StylesheetFactory(
				options.getHtmlVersionCode() == 0 ? 2 : 0);
		ruleSet = tempVar2.getConfig();
		styleStack = tempVar2.createContext(cssNaming.getRuleSources());
	}

	/// <summary>
	/// Resolves the style of the element against its ancestors and returns
	/// only the properties that need to be written.
	/// </summary>
	/// <param name="element"></param>
	/// <param name="style"></param>
	/// <returns></returns>
	final PropertySet resolveStyle(Element element, StyleBlock style)
	{
		//No properties reported: return an empty collection.
		if (style == null)
			return PropertySet.EMPTY;

		// The element's own declared properties. A resolved value is written only if it differs
		// from the inherited value or is declared here.
		PropertySet builderEmpty = style.build();
		element.getAttributes().remove("style");

		//将元素的祖先同步到元素栈中
		syncElementStack(element);
		// parentStyle is the computed style of the nearest ancestor; ancestors stay on the stack
		// between calls.
		PropertySet parentStyle = styleStack.currentStyle();

		//该元素占栈位置但没有CSS样式可提供给它，得到继承样式
		this.pushElement(element, null);
		// Pushing with a null style yields what the element inherits, including rule-source
		// styles, without its own declarations.
		PropertySet inheritedStyle = styleStack.currentStyle();
		this.popElement();

		//重新压入该元素对象且携带其自身的样式信息
		this.pushElement(element, builderEmpty);

		PropertySet ownStyle = styleStack.currentStyle();
		PropertyMapBuilder builder = new PropertyMapBuilder();
		for (CssDeclaration resolvedProperty : ownStyle)
		{
			boolean sameValue = false;
			// This property is present in the rule set. Compare it with the inherited or default value.
			Property property;
			// Only properties known as attributes are compared with inherited or default values;
			// all others count as different and are written.
			if ((property = this.ruleSet.getOrCreateProperty(resolvedProperty.getName())) instanceof AttributeDefinition)
			{
				CssPropertyValue inheritedValue = null;
				CssDeclaration tempVar = inheritedStyle.get(resolvedProperty.getName());
				if (tempVar != null)
				{
					inheritedValue = tempVar.getValue();
				}
				else
				{
					// 如果此属性未被继承，则使用默认值比较。
					inheritedValue = property.getDefaultValue();
				}

				sameValue = isComparableValue(resolvedProperty.getValue(), inheritedValue, parentStyle, ownStyle);
			}
				
			if (!sameValue)
			{

				CssDeclaration valueToWrite;
				CssPropertyValue resolveOwnValue;
				// When keyword resolution leaves the value unchanged, only an own declaration is
				// written. A value that comes only from the cascade is dropped.
				if ((resolveOwnValue = resolveKeyword(resolvedProperty.getValue(), parentStyle, ownStyle)).sameAs(resolvedProperty.getValue()))
				{
					// The value is unchanged. Use the value declared in the element's own style, if any.
					valueToWrite = builderEmpty.get(resolvedProperty.getName());
				}
				else
				{
					// The keyword was resolved. Use the resolved value.
					valueToWrite = new StyleProperty(resolvedProperty.getName(), resolveOwnValue);
				}

				if (valueToWrite != null)
					builder.add(valueToWrite);
			}
		}

		CssDeclaration secondProperty;
		// For ins and del, an own text-decoration of none is always written, even when it equals
		// the inherited value.
		if (("ins".equals(element.getName()) || "del".equals(element.getName()))
				&& (secondProperty = ownStyle.get("text-decoration")) != null
				&& secondProperty.getValue().sameAs(NoneValueList.NONE)
				&& builder.get("text-decoration") == null)
			builder.add(new StyleProperty("text-decoration", NoneValueList.NONE));

		// For tables, keep the border colors.
		if ("table".equals(element.getName()))
		{
			// Table border colors are re-added even when they equal the inherited value;
			// addIfAbsent keeps any value already chosen.
			builder.addIfAbsent(ownStyle.get("border-top-color"));
			builder.addIfAbsent(ownStyle.get("border-right-color"));
			builder.addIfAbsent(ownStyle.get("border-bottom-color"));
			builder.addIfAbsent(ownStyle.get("border-left-color"));
		}

		// The border step runs last, so it can still remove widths and colors added by the table
		// and hr steps.
		addBoxMargins(element, builder, inheritedStyle);

		// Add CSS styles for the <hr> tag, if they are missing.
		addHrDefaults(element, builder, ownStyle);

		// Get relative font size.
		applyRelativeFontSize(builder, ownStyle, parentStyle);

		// Drop width and color of missing or none borders.
		addBorderStyles(builder, ownStyle);

		element.getAttributes().remove("style");
		// Only the element itself is popped; its ancestors remain for the next call.
		this.popElement();
		return builder.build();
	}

	///<summary>
	///Removes width and color of each border side whose style is missing or none.
	///</summary>
	private void addBorderStyles(PropertyMapBuilder builder, PropertySet properties)
	{
		applyBorderSide(builder, properties, "border-top-style", "border-top-width", "border-top-color");
		applyBorderSide(builder, properties, "border-right-style", "border-right-width", "border-right-color");
		applyBorderSide(builder, properties, "border-bottom-style", "border-bottom-width", "border-bottom-color");
		applyBorderSide(builder, properties, "border-left-style", "border-left-width", "border-left-color");
	}

	private void applyBorderSide(PropertyMapBuilder builder, PropertySet properties, String styleName, String widthName, String colorName)
	{
		CssDeclaration tempVar;
		CssDeclaration style;
		// A missing style counts like none: width and color are removed.
		if ((style = properties.get(styleName)) == null || style.getValue().getFirstTerm().matches(CssValue.NONE))
		{
			// For an img inside a link or with usemap, the style is written explicitly, as none
			// when it is missing.
			builder.remove(widthName);
			builder.remove(colorName);

			// Images inside links or with an image map get the border style written explicitly.
			if (imageFlag)
				builder.replace((tempVar = style) != null ? tempVar : new StyleProperty(styleName, CssValue.NONE));
		}
	}

	private static void addBoxMargins(Element element, PropertyMapBuilder builder, PropertySet inheritedStyle)
	{
		// Set missing block margins to 0pt.
		if (BlockSpacingUtil.hasNonZeroSpacing(element) && !"hr".equals(element.getName()))
		{
			// Zero margins are added only on the block axis, and only where neither the element
			// nor its ancestors set them.
			boolean verticalLayout;
			CssDeclaration tempVar;

			// Vertical writing modes get left and right margins instead of top and bottom.
			verticalLayout = (tempVar = inheritedStyle.get("writing-mode")) != null
				 && (tempVar.getValue().matchesSingle(CssValue.VERTICAL_RL)
				 || tempVar.getValue().matchesSingle(CssValue.VERTICAL_LR));

			// 0.0 with unit 4 is the 0pt margin.
			CssLength zero = new CssLength(0.0, 4);

			if (verticalLayout)
			{
				if (builder.get("margin-left") == null && inheritedStyle.get("margin-left") == null)
					builder.add(new StyleProperty("margin-left", zero));
				if (builder.get("margin-right") == null && inheritedStyle.get("margin-right") == null)
					builder.add(new StyleProperty("margin-right", zero));
			}
			else
			{
				if (builder.get("margin-top") == null && inheritedStyle.get("margin-top") == null)
					builder.add(new StyleProperty("margin-top", zero));
				if (builder.get("margin-bottom") == null && inheritedStyle.get("margin-bottom") == null)
					builder.add(new StyleProperty("margin-bottom", zero));
			}
		}

		// Lists get missing left and right margins set to 0pt.
		if ("ol".equals(element.getName()) || "ul".equals(element.getName()))
		{
			// ol and ul always get zero left and right margins when none are set or inherited.
			CssLength zero = new CssLength(0.0, 4);
			if (builder.get("margin-left") == null && inheritedStyle.get("margin-left") == null)
				builder.add(new StyleProperty("margin-left", zero));
			if (builder.get("margin-right") == null && inheritedStyle.get("margin-right") == null)
				builder.add(new StyleProperty("margin-right", zero));
		}
	}

	private static void addHrDefaults(Element element, PropertyMapBuilder builder, PropertySet ownStyle)
	{
		if (!"hr".equals(element.getName()))
			return;

		CssDeclaration alignment;
		boolean validAlignment;
		// The alignment is copied only when it is none of the five keywords below and was not
		// already written.
		if ((alignment = ownStyle.get("text-align")) != null && builder.get("text-align") == null)
		{
			validAlignment = alignment.getValue().matchesSingle(CssValue.LEFT) || alignment.getValue().matchesSingle(CssValue.CENTER)
				 || alignment.getValue().matchesSingle(CssValue.RIGHT) || alignment.getValue().matchesSingle(CssValue.JUSTIFY)
				 || alignment.getValue().matchesSingle(CssValue.START);

			if (!validAlignment)
				builder.add(alignment);
		}

		CssDeclaration borderStyle;
		boolean solidBorderStyle;
		// Color and background-color are added only for a solid top border.
		if (solidBorderStyle = (borderStyle = ownStyle.get("border-top-style")) != null && borderStyle.getValue().matchesSingle(CssValue.SOLID))
		{
			// Solid lines get a color, from the style or the default color.
			if (builder.get("color") == null)
			{
				CssDeclaration color;
				if ((color = ownStyle.get("color")) == null)
					color = new StyleProperty("color", new ColorValue(Color2.BLACK));

				builder.add(color);
			}

			// Solid lines also get a background color.
			if (builder.get("background-color") == null)
			{
				CssDeclaration color;
				if ((color = ownStyle.get("background-color")) == null)
					color = new StyleProperty("background-color", new ColorValue(Color2.BLACK));

				builder.add(color);
			}
		}
	}

	private void applyRelativeFontSize(PropertyMapBuilder builder, PropertySet ownStyle, PropertySet parentStyle)
	{
		// Export to css the relative size style only if it is enabled.
		if (this.relativeFontSize)
		{
			// Only when the font-size property is written.
			if (builder.get("font-size") != null)
			{
				// Example: own 18pt, parent 12pt → factor 1.5, written with unit 7.
				double factor;

				if (!DoubleUtil.isUndefined(factor = computeFontRatio(ownStyle.get("font-size"), parentStyle.get("font-size"))))
				{
					// A ratio within 0.01 of 1 removes font-size, so the inherited size applies.
					if (DoubleUtil.areEqual(factor, 1, 0.01))
					{
						builder.remove("font-size");
					}
					else
					{
						CssPropertyValue cssValue = new CssPropertyValue(new CssLength(factor, 7));
						builder.replace(new StyleProperty("font-size", cssValue));
					}
				}
			}
		}
	}

	///<summary>Compute font-size ratio between to font-size values.</summary>
	private static double computeFontRatio(CssDeclaration ownFontSize, CssDeclaration parentFontSize)
	{
		if (ownFontSize != null)
			ownFontSize.getName();
		if (parentFontSize != null)
			parentFontSize.getName();

		double ownSize = getFontSize(ownFontSize);
		double parentSize = getFontSize(parentFontSize);

		if (!DoubleUtil.isUndefined(ownSize) && !DoubleUtil.isUndefined(parentSize) && !DoubleUtil.isZero(parentSize))
			return ownSize / parentSize;

		return -Double.MAX_VALUE;
	}

	///<summary>Get font size in pt from font size style property.</summary>
	private static double getFontSize(CssDeclaration fontSize)
	{
		if (fontSize != null)
			fontSize.getName();

		if (fontSize != null)
			fontSize.getValue().getFirstTerm().getValueType();

		// A missing font-size counts as 12.0. With no parent size, own 18pt gives a ratio of 1.5.
		return fontSize != null ? StyleValueHelper.resolveSize(fontSize.getValue().getFirstTerm()) : 12.0;
	}

	///<summary>
	///Two values are regarded as equal when they are the same after keyword resolution
	///or both are numeric zero.
	///</summary>
	private static boolean isComparableValue(CssPropertyValue value1, CssPropertyValue value2, PropertySet parentStyle, PropertySet ownStyle)
	{
		// Both values are resolved with the same parent and own styles before comparison.
		CssPropertyValue nValue1 = resolveKeyword(value1, parentStyle, ownStyle);
		CssPropertyValue nValue2 = resolveKeyword(value2, parentStyle, ownStyle);

		if (nValue1.sameAs(nValue2))
			return true;

		// Zero values of different kinds compare equal, for example 0pt and 0%.
		return isZeroValue(nValue1) && isZeroValue(nValue2);
	}

	private static boolean isZeroValue(CssPropertyValue value)
	{
		if (value == null)
			return false;

		double number = -Double.MAX_VALUE;

		// Only term types 3, 4 and 5 yield a number. Others keep -Double.MAX_VALUE, which is not
		// zero.
		if (value.getCount() > 0)
		{
			switch (value.getFirstTerm().getValueType())
			{
				case 3:
					number = ((CssNumberValue)value.getFirstTerm()).getNumericValue();
					break;
				case 4:
					number = ((CssLength)value.getFirstTerm()).getNumericValue();
					break;
				case 5:
					number = ((PercentValue)value.getFirstTerm()).getNumericValue();
					break;
				default:
					break;
			}
		}

		return DoubleUtil.isZero(number);
	}

	/**
	 * The index order must match the cases in resolveKeyword: 0 start, 1 match-parent, 2 center.
	 */
	private static final KeywordTable keywordIndex = new KeywordTable("-aw-start",
	   "-aw-match-parent",
	   "-aw-center");

	/**
	 * Only a value with a single term of type 0 is a keyword candidate; anything else is returned
	 * unchanged.
	 */
	private static CssPropertyValue resolveKeyword(CssPropertyValue value, PropertySet parentStyle, PropertySet ownStyle)
	{
		if (value == null || value.getCount() != 1 || value.getFirstTerm().getValueType() != 0)
			return value;

		String keyword = (String)value.getFirstTerm().getValue();
		switch (keywordIndex.indexOf(keyword))
		{
			// -aw-start takes the element's own direction; -aw-match-parent takes the parent's.
			case 0:
				return StyleValueHelper.createDirectionValue(StyleValueHelper.parseDirection(ownStyle));
			case 1:
				return StyleValueHelper.createDirectionValue(StyleValueHelper.parseDirection(parentStyle));
			case 2:
				return new CssPropertyValue(new ValueList(CssValue.AUTO));
			default:
				return value;
		}
	}

	///<summary>Synchronize the element stack with the ancestors of the current element.</summary>
	private void syncElementStack(Element element)
	{
		// Ancestors are compared index by index with elementStack, so both must run from the
		// outermost element.
		Element[] ancestors = element.getAncestors();
		// Index of the first ancestor that differs from the element stack.
		int index;
		// Finds the shared prefix. Example: stack [html, body, div1] and ancestors [html, body,
		// div2] give index 2.
		for (index = 0;
			 index < ancestors.length && index < elementStack.size() && NodeUtils.referenceEquals(ancestors[index], elementStack.get(index));
			 index++)
		{

		}

		// Pops the elements after the shared prefix, such as div1 in the example above.
		while (elementStack.size() > index)
		{
			this.popElement();
		}

		// Ancestors are pushed with a null style; their styles come from the rule sources.
		for (int idx = index; idx < ancestors.length; idx++)
		{
			//将剩余的祖先元素依次压入栈中
			this.pushElement(ancestors[idx], null);
		}
	}

	/**
	 * Every push and pop updates linkDepth and imageFlag, so both always match the current stack.
	 */
	private void pushElement(StyledElement element, PropertySet properties)
	{
		NodeUtils.addTo(elementStack, element);
		styleStack.openElementWithStyle(element, properties);
		if (isLink(element))
		{
			linkDepth++;
		}

		updateImageFlag();
	}

	private void popElement()
	{
		// Requires a non-empty stack; every pop must match an earlier push.
		int top = elementStack.size();
		int index = top - 1;
		StyledElement element = elementStack.get(index);
		if (isLink(element))
		{
			linkDepth--;
		}
		elementStack.remove(index);
		styleStack.closeElement();

		updateImageFlag();
	}

	/**
	 * Only an a element with a non-empty href counts as a link.
	 */
	private static boolean isLink(StyledElement element)
	{
		return ("a".equals(element.getLanguage()) && StringUtil2.isNotEmpty(element.getAttributeValue("href", null)));
	}

	private void updateImageFlag()
	{
		StyledElement current = elementStack.size() > 0 ? elementStack.get(elementStack.size() - 1) : null;
		// true only when the top element is an img inside a link or carrying a usemap attribute,
		// even an empty one.
		imageFlag = current != null && "img".equals(current.getLanguage()) &&
			 (linkDepth > 0 || current.getAttributeValue("usemap", null) != null);
	}

	///<summary>
	///The elements currently open, from the outermost.
	///</summary>
	private ArrayList<StyledElement> elementStack = new ArrayList<StyledElement>();

	private int linkDepth;
	private boolean imageFlag;

	///<summary>
	///The style stack matching the element stack.
	///</summary>
	private CssStyleStack styleStack;
	private PropertyRegistry ruleSet;
}
