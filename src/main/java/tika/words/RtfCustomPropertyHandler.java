/*
 * Collects one custom document property at a time from RTF tokens and stores it in the document's
 * custom properties. acceptToken claims token types 22, 23 and 24. Text under 22 starts a new
 * name, flushing the previous property first; 23 supplies the value text, 24 a link target, and
 * \proptype sets the value type. flushProperty converts the text by type, adds the property and
 * resets all four fields. It also runs when a type-23 token begins and when a type-21 token ends.
 */
package tika.words;

import tika.words.internal.DateTimeValue;
import tika.words.internal.Duration;
import tika.words.internal.NumberParser;
import tika.words.internal.StringUtil;

final class RtfCustomPropertyHandler extends AttributeHandler
{
	RtfCustomPropertyHandler(RtfReaderContext context)
	{
		super(context);
	}

	@Override
	final void onBeginValue()
	{
		if (getCurrentToken().getType() == 23)
			flushProperty();
	}

	@Override
	final void onEndValue()
	{
		if (getCurrentToken().getType() == 21)
			flushProperty();
	}

	@Override
	final void onControlWord(RtfToken token)
		throws Exception
	{
		if ("\\proptype".equals(token.getName()))
		{
			int type = BorderStyleLookup.parseValue(Integer.toString(token.getIntValue()));
			// Integer.MIN_VALUE means the number was not recognized, so the earlier type is kept.
			if (type != -2147483648)
				propertyType = type;
		}
	}

	@Override
	final void onTextValue(RtfToken token)
	{
		switch (getCurrentToken().getType())
		{
		case 22:
			flushProperty();

			propertyName = token.getText();
			break;

		case 23:
			propertyValueText = token.getText();
			break;

		case 24:

			propertyLinkTarget = token.getText();
		}
	}

	private void flushProperty()
	{
		// Without a name nothing is added and the collected fields are not reset.
		if (!StringUtil.isNotEmpty(propertyName))
			return;

		CustomDocumentProperties properties = context.getDocument().getCustomDocumentProperties();
		DocumentProperty property = null;

		switch (propertyType)
		{
		case 1:
			DateTimeValue dateTime = NumberParser.parseDateTime(propertyValueText);
			if (!DateTimeValue.areEqual(dateTime, DateTimeValue.EMPTY))
			{
				// An unparsable value equals EMPTY and is skipped, and twelve hours are added to
				// every stored date.
				dateTime = DateTimeValue.add(dateTime, Duration.ofHours(12.0D));

				properties.getOrAddProperty(propertyName, dateTime);
			}

			break;

		case 2:
			double doubleValue = NumberParser.parseDouble(propertyValueText);
			if (Double.isNaN(doubleValue))
			{
				char separator = NumberParser.getDecimalSeparator();

				// When the direct parse gives NaN and the separator is '.', commas are stripped,
				// so "1,234.5" becomes 1234.5. With ',' the text must parse as a whole integer.
				if (separator == '.' && propertyValueText != null)
					doubleValue = NumberParser.parseInvariantDouble(propertyValueText.replace(",", ""));

				if (separator == ',')
				{
					int parsedInt = NumberParser.parseInt(propertyValueText);
					doubleValue = parsedInt != -2147483648 ? parsedInt : Double.NaN;
				}
			}

			if (!Double.isNaN(doubleValue))
				property = properties.getOrAddProperty(propertyName, (Object)Double.valueOf(doubleValue));

			break;

		case 3:
			int integerValue = NumberParser.parseInt(propertyValueText);
			if (integerValue != -2147483648)
				property = properties.getOrAddProperty(propertyName, (Object)Integer.valueOf(integerValue));

			break;

		case 4:
			property = properties.getOrAddProperty(propertyName, propertyValueText != null ? (Object)propertyValueText : String.valueOf(""));

			break;

		case 0:
			// The value is true unless the text is exactly "0", and a missing value counts as
			// true.
			properties.getOrAddProperty(propertyName, !"0".equals(propertyValueText));
		}

		// Only the double, integer and string cases assign property, so a link target applies only
		// to those.
		if ((StringUtil.isNotEmpty(propertyLinkTarget)) && (property != null))
			property.setLinkSource(propertyLinkTarget);

		propertyName = null;
		propertyValueText = null;
		propertyLinkTarget = null;
		// Type 8 matches no case, so a later property without its own \proptype adds nothing.
		propertyType = 8;
	}

	@Override
	final AttributeHandler acceptToken(Token3 token)
	{
		switch (token.getType())
		{
		case 22:
		case 23:
		case 24:
			return this;
		}

		return null;
	}

	private String propertyName;
	private String propertyValueText;
	private String propertyLinkTarget;
	/**
	 * This starts at 0, the boolean case, until the first flush sets it to 8.
	 */
	private int propertyType;
}
