/*
 * Collects custom document properties from RTF reader events. handleValue keeps the pending name,
 * value and link name according to the current key type, and handleProperty records the type code
 * read from \proptype. commitProperty turns the pending value into that type and adds it to the
 * document's custom properties, then resets the pending fields. A property is committed when a new
 * name arrives (key 22) or a key-21 element ends, so values always attach to the most recent name.
 */
package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.internal.MessageFormatter;

import com.drarorel.tika.asp.words.internal.ConnectionConfig;
import com.drarorel.tika.asp.words.internal.DateValue;
import com.drarorel.tika.asp.words.internal.IntParser;
import com.drarorel.tika.asp.words.internal.StringUtil2;

final class CustomPropertyHandler extends ElementHandler
{
	CustomPropertyHandler(RtfReaderState context)
	{
		super(context);
	}
	@Override
	final void beginElement(RtfToken token)
	{
		// A name token starts here, so any pending property is committed first.
		switch(getCurrentKey().getType())
		{
			case 22:
				commitProperty();
				break;
		}
	}
	@Override
	final void endElement()
	{
		switch(getCurrentKey().getType())
		{
			case 21:
				commitProperty();
				break;
		}
	}
	@Override
	final void handleProperty(RtfToken token) throws Exception
	{
	int parsedType;
		if(!"\\proptype".equals(token.getName()))
			return;
		// The numeric parameter is looked up as text. Integer.MIN_VALUE means the code is unknown,
		// and then the previously recorded type stays in effect.
		parsedType = RtfTokenMaps.lookupTextCode(Integer.toString(token.readParam()));
		if(parsedType == Integer.MIN_VALUE)
			return;
		propertyType = parsedType;
	}
	@Override
	final void handleValue(RtfToken token)
	{
		switch(getCurrentKey().getType())
		{
			case 22:
				commitProperty();
				propertyName = token.getText();
				break;
			case 23:
				propertyValue = token.getText();
				break;
			case 24:
				propertyLinkName = token.getText();
				break;
		}
	}
	/**
	 * Does nothing while no name is pending. Type 3 stores an int, 2 a double, 1 a date, 4 a
	 * string and 0 a boolean. Any other type adds nothing but still clears the pending state
	 * below.
	 */
	private void commitProperty()
	{
	CustomDocumentProperties properties;
	Object value;
	DocumentProperty prop;
		if(MessageFormatter.isNullOrEmpty(propertyName))
			return;
		properties = readerState.getDocument().getCustomDocumentProperties();
		prop = null;
		switch(propertyType)
		{
			case 3:
				int parsed;
				parsed = IntParser.parseInt(propertyValue);
				if(parsed != Integer.MIN_VALUE)
				{
					value = parsed;
					prop = properties.getOrAdd(propertyName, value);
				}
				break;
			case 2:
				double daten;
				daten = IntParser.parseDouble(propertyValue);
				if(Double.isNaN(daten))
				{
				char sep;
					sep = IntParser.decimalSeparator();
					// 46 is '.' and 44 is ','. With '.' as the decimal separator, commas are
					// stripped and the text is parsed again, so "1,234.5" becomes "1234.5". With
					// ',' the text is only accepted as a whole integer.
					if(sep == 46 && propertyValue != null)
						daten = IntParser.parseDecimal(propertyValue.replace(",", ""));
					if(sep == 44)
					{
						int whole = IntParser.parseInt(propertyValue);
						daten = (whole != Integer.MIN_VALUE) ? whole : Double.NaN;
					}
				}
				if(!Double.isNaN(daten))
				{
					value = daten;
					prop = properties.getOrAdd(propertyName, value);
				}
				break;
			case 1:
			DateValue date;
				date = IntParser.parseDateValue(propertyValue);
				if(!DateValue.areEqual(date, DateValue.MIN_VALUE))
				{
					date = DateValue.add(date, ConnectionConfig.toDuration(12.0));
					properties.getOrAdd(propertyName, date);
				}
				break;
			case 4:
				value = (propertyValue != null) ? propertyValue : "";
				prop = properties.getOrAdd(propertyName, value);
				break;
			case 0:
				// Any value other than "0", including a missing value, stores true.
				properties.getOrAdd(propertyName, !"0".equals(propertyValue));
				break;
		}
		if(!MessageFormatter.isNullOrEmpty(propertyLinkName) && (prop != null))
			prop.setLinkSourceInternal(propertyLinkName);
		propertyName = null;
		propertyValue = null;
		propertyLinkName = null;
		// Type 8 matches no case, so a later name with no \proptype of its own adds nothing.
		// Before the first commit, the field holds the int default 0, which is the boolean case.
		propertyType = 8;
	}
	@Override
	final ElementHandler createChildHandler(HandlerKey key)
	{
		// Keys 22, 23 and 24 stay on this same instance, so their text reaches handleValue. Every
		// other key gets no handler.
		switch(key.getType())
		{
			case 22:
			case 23:
			case 24:
				return this;
		}
		return null;
	}
	private String propertyName;
	private String propertyValue;
	private String propertyLinkName;
	private int propertyType;
}
