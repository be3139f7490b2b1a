/*
 * Holds the address, sub-address, screen tip and target of a HYPERLINK field. The parts are filled
 * from raw code text (parseCode), from a field node (fromField) or directly, and toString turns
 * them back into code text. Both readers map the open-in-new-window option to the target "_blank",
 * but only when no explicit target was given.
 */
package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.internal.StringUtil;
import com.drarorel.tika.asp.words.internal.StringUtil2;

/**
 Information about hyperlinks embedded in the field code.
 */
final class HyperlinkSpec
{

	HyperlinkSpec(){}

	HyperlinkSpec(String address, String subAddress, String screenTip, String target)
	{
		// Double quotes in the address become %22 so they cannot close the quoted argument; a null
		// address throws NullPointerException here, unlike the other parts.
		setAddress(address.replace("\"", "%22"));
		setSubAddress(subAddress);
		setScreenTip(screenTip);
		setTarget(target);
	}

	static HyperlinkSpec parseCode(String fieldCode)
	{
		HyperlinkSpec field = new HyperlinkSpec();

		FieldCodeInfo parser = new FieldCodeInfo(fieldCode, new FieldHyperlink());

		// The address is the first positional argument, and the other parts come from the \l, \o
		// and \t switch arguments.
		field.setAddress(parser.readValue(0, true, true));
		field.setSubAddress(parser.getText("\\l", true));
		field.setScreenTip(parser.getText("\\o", true));
		field.setTarget(parser.getText("\\t", true));
		// For example "\n \t frame" keeps "frame", and only a bare \n gives "_blank".
		if (parser.isKnown("\\n") && !StringUtil2.isNotEmpty(field.getTarget()))
		{
			field.setTarget("_blank");
		}

		return field;
	}

	static HyperlinkSpec fromField(FieldParts fieldParts) throws Exception
	{
		fieldParts.getFieldType();

		FieldHyperlink fieldHyperlink = (FieldHyperlink)com.drarorel.tika.asp.words.NodeUtils.createFieldFromParts(fieldParts);

		HyperlinkSpec field;

		(field = new HyperlinkSpec()).setAddress(fieldHyperlink.getAddress());
		field.setSubAddress(fieldHyperlink.getSubAddress());
		field.setScreenTip(fieldHyperlink.getScreenTip());
		field.setTarget(fieldHyperlink.getTarget());
		if (fieldHyperlink.getOpenInNewWindow() && !StringUtil2.isNotEmpty(field.getTarget()))
		{
			field.setTarget("_blank");
		}

		return field;
	}

	@Override
	public final String toString()
	{
		StringBuilder builder;
		// Empty parts are omitted, so a spec with every part empty renders as just " HYPERLINK ".
		// The address is quoted only if necessary, while switch arguments always go through
		// quoteArgument.
		NodeUtils.append(builder = new StringBuilder(), " HYPERLINK ");

		if (StringUtil2.isNotEmpty(address))
			NodeUtils.appendFormat(builder, "{0} ", new Object[]{StyleUtils.quoteIfNecessary(address)});

		if (StringUtil2.isNotEmpty(subAddress))
			NodeUtils.appendFormat(builder, "\\l {0} ", new Object[]{StyleUtils.quoteArgument(subAddress)});

		if (StringUtil2.isNotEmpty(screenTip))
			NodeUtils.appendFormat(builder, "\\o {0} ", new Object[]{StyleUtils.quoteArgument(screenTip)});

		if (StringUtil2.isNotEmpty(target))
			NodeUtils.appendFormat(builder, "\\t {0} ", new Object[]{StyleUtils.quoteArgument(target)});

		return builder.toString();
	}

	final String getAddress()
	{
		return address;
	}

	final void setAddress(String value)
	{
		// Setters turn null into "", so getters never return null and the emptiness checks in
		// toString hold.
		address = value == null ? "" : value;
	}

	final String getSubAddress()
	{
		return subAddress;
	}

	final void setSubAddress(String value)
	{
		subAddress = value == null ? "" : value;
	}

	final String getScreenTip()
	{
		return screenTip;
	}

	final void setScreenTip(String value)
	{
		screenTip = value == null ? "" : value;
	}

	final String getTarget()
	{
		return target;
	}

	final void setTarget(String value)
	{
		target = value == null ? "" : value;
	}

	final String getHRef()
	{
		return StringUtil.combineAddress(address, subAddress);
	}

	private String address = "";
	private String subAddress = "";
	private String screenTip = "";
	private String target = "";
}
