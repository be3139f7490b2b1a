/*
 * Writes field markup into WordprocessingML output during export. It opens w:hyperlink elements,
 * writes w:fldChar elements wrapped in runs, and, for a field start, adds w:ffData form field data
 * and w:fldData raw data. As a FieldTracker subclass it is driven through its overridden
 * callbacks, and it reads the field being processed through the inherited currentField(). All
 * markup goes to the export visitor's current writer. The RunWriter writes run properties before
 * each fldChar and ends the run after it.
 */
package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.internal.IntParser;
import com.drarorel.tika.asp.words.internal.MessageFormatter;
import com.drarorel.tika.asp.words.internal.NodeUtils;
import com.drarorel.tika.asp.words.internal.StringUtil;
import com.drarorel.tika.asp.words.internal.StringUtil2;

final class FieldXmlWriter extends FieldTracker
{
	/**
	 * The export visitor supplies the XML writer, relationship targets, the compliance level and
	 * warning reporting.
	 */
	private OoxmlExportVisitor context;
	private RunWriter fieldState;
	
	FieldXmlWriter(OoxmlExportVisitor context, RunWriter runState)
	{
		this.context = context;
		this.fieldState = runState;
	}

	/**
	 * Opens w:hyperlink and leaves it open for onEndWithoutLink to close. r:id is written only for
	 * a non-empty relId and holds the value that getRelationshipTarget gives for it. w:history is
	 * a constant non-empty value, so it is always written.
	 */
	@Override
	final void onHyperlink(String relId, String subAddress, String target,
		String screenTip)
	{
		context.getCurrentWriter().writeStartElement("w:hyperlink");

		if (StringUtil2.isNotEmpty(relId))
			context.getCurrentWriter().writeAttributeIfNotEmpty(
				"r:id", context.getRelationshipTarget(relId));

		context.getCurrentWriter().writeAttributeIfNotEmpty("w:anchor", subAddress);
		context.getCurrentWriter().writeAttributeIfNotEmpty("w:tgtFrame", target);
		context.getCurrentWriter().writeAttributeIfNotEmpty("w:tooltip", screenTip);
		context.getCurrentWriter().writeAttributeIfNotEmpty("w:history", "1");
	}

	@Override
	final void onEndWithoutLink()
	{
		context.getWriter().closeElementNamed("w:hyperlink");
	}

	/**
	 * Works on a deep clone, so the passed shape is not changed. The hyperlink code of the current
	 * field is parsed. Attribute 898 is always set to the combined address and sub-address, while
	 * 4120 and 909 are set only for a non-empty target or screen tip.
	 */
	final Shape applyHyperlinkAttributes(Shape shape) throws Exception
	{
		Shape result = (Shape)shape.deepClone(true);

		HyperlinkSpec spec = HyperlinkSpec.parseCode(currentField().getField().getFieldCode());
		
		result.setShapeAttr(898, StringUtil.combineAddress(spec.getAddress(),
			spec.getSubAddress()));
		
		if (StringUtil2.isNotEmpty(spec.getTarget()))
			result.setShapeAttr(4120, spec.getTarget());
		
		if (StringUtil2.isNotEmpty(spec.getScreenTip()))
			result.setShapeAttr(909, spec.getScreenTip());

		return result;
	}

	@Override
	protected final void onFieldDelimiter(FieldChar fc, String fldCharType)
		throws Exception
	{
		// Special field types get false here and all others get true. That flag is passed to
		// writeRunProperties.
		boolean endProperties =
			!FieldTypes.isSpecialFieldType(fc.getFieldType());

		// Order matters: run properties, then the fldChar start tag and attributes, then the
		// ffData and fldData children, then closing fldChar, and finally endRun.
		fieldState.writeRunProperties(fc.getRunProperties(), fc, endProperties);

		context.getCurrentWriter().writeAttributesIfAny(
			"w:fldChar",
			new Object[] { "w:fldCharType", fldCharType });

		// 22: field start
		if (fc.getNodeType() == NodeType.FIELD_START)
			context.getCurrentWriter().writeBooleanAttribute(
				"w:fldLock", fc.isLocked());

		writeFormField(fc);
		writeFieldData(fc);

		context.getCurrentWriter().closeElementNamed("w:fldChar");

		fieldState.endRun(fc.getRunProperties());
	}

	@Override
	protected final boolean isSimpleHyperlink(FieldChar fc) throws Exception
	{
		// The base decision is computed first. This override can only turn a true into false; it
		// never turns a false into true.
		boolean isSimpleHyperlink = super.isSimpleHyperlink(fc);

		Document document;
		if ((document = NodeUtils.asType(fc.getDocument(),
			Document.class)) == null || !isSimpleHyperlink)
			return isSimpleHyperlink;

		Field field = fc.getField();

		Paragraph containingPath = field.getStart().getParentParagraph();
		Node firstBody = document.getFirstSection().getBody().getFirstSignificantChild();

		// A field that opens the first paragraph of the document is not written as a simple hyperlink.
		if (containingPath.getFirstSignificantChild() == field.getStart()
			&& containingPath == firstBody)
			return false;

		return true;
	}

	/**
	 * Writes w:ffData only for a field start of a form-field type that has a FormField tied to a
	 * field. Child order is name, enabled, calcOnExit, macros, help and status text, then the
	 * type-specific element.
	 */
	private void writeFormField(FieldChar fc) throws Exception
	{
		if (fc.getNodeType() != NodeType.FIELD_START)
			return;

		if (!FieldTypes.isFormFieldType(fc.getFieldType()))
			return;

		FormField formField;
		if ((formField = ((FieldStart)fc).getFormField()) == null)
			return;

		if (formField.getField() == null)
			return;

		context.getCurrentWriter().writeStartElement("w:ffData");

		context.getCurrentWriter().writeStringValue("w:name", formField.getName());

		context.getCurrentWriter().writeOnOffElement("w:enabled", formField.getEnabled());

		context.getCurrentWriter().writeOnOffElement("w:calcOnExit", formField.getCalculateOnExit());

		context.getCurrentWriter().writeStringValue("w:entryMacro", formField.getEntryMacro());

		context.getCurrentWriter().writeStringValue("w:exitMacro", formField.getExitMacro());

		writeFormTextElement("w:helpText", !formField.getOwnHelp(), formField.getHelpText());
		
		writeFormTextElement("w:statusText", !formField.getOwnStatus(), formField.getStatusText());

		switch (fc.getFieldType())
		{
		case 70: // text input
			writeTextInput(formField.getProperties()); break;
		case 71: // check box
			writeCheckBox(formField.getProperties()); break;
		case 83: // drop down
			writeDropDown(formField.getProperties()); break;
		default:
			// This throw happens after w:ffData has been opened, so the element is left unclosed
			// in the output.
			throw new IllegalStateException("Unknown form field type.");
		}

		context.getCurrentWriter().closeElementNamed("w:ffData");
	}

	private void writeTextInput(FormFieldProperties formField)
	{
		context.getCurrentWriter().writeStartElement("w:textInput");

		context.getCurrentWriter().writeStringValue("w:type",
			ValueConverter.textInputTypeToString(formField.getTextInputType()));

		context.getCurrentWriter().writeStringValue("w:default",
			formField.getTextInputDefault());

		// The written maximum length is capped at 32767.
		int maxLength = formField.getMaxLength();
		if (maxLength > 32767)
			maxLength = 32767;

		// Zero or negative lengths are omitted. For example, a stored length of 40000 is written
		// as 32767.
		context.getCurrentWriter().writeIntValueIfPositive(
			"w:maxLength", maxLength);

		context.getCurrentWriter().writeStringValue("w:format",
			formField.getTextInputFormat());

		context.getCurrentWriter().closeElementNamed("w:textInput");
	}

	/**
	 * Mirrors FormFieldReader.readCheckBox. Bordered is written as sizeAuto, or else Width as
	 * w:size. Filled is written as w:default, and Printed as w:checked, but only when the
	 * properties hold a local value under key 21010.
	 */
	private void writeCheckBox(FormFieldProperties formField)
	{
		context.getCurrentWriter().writeStartElement("w:checkBox");

		if (formField.getBordered())
			context.getCurrentWriter().writeEmptyElement("w:sizeAuto");
		else
			context.getCurrentWriter().writeStringValue("w:size",
				IntParser.format(
					formField.getWidth()));

		context.getCurrentWriter().writeBooleanValue("w:default", formField.getFilled());

		if (formField.hasLocal(21010))
			context.getCurrentWriter().writeBooleanValue("w:checked", formField.getPrinted());

		context.getCurrentWriter().closeElementNamed("w:checkBox");
	}

	private void writeDropDown(FormFieldProperties formField)
	{
		context.getCurrentWriter().writeStartElement("w:ddList");

		// A zero ResultIndex writes no w:default element.
		if (formField.getResultIndex() != 0)
			context.getCurrentWriter().writeIntElement("w:default",
				formField.getResultIndex());

		if (formField.hasLocal(21070))
			context.getCurrentWriter().writeIntElement("w:result",
				formField.getNumber());

		// Entries are written in collection order. An empty entry is reported first and is then
		// passed to writeStringValue like the others.
		for (String entry : formField.getDropDownItems())
		{
			if (!StringUtil2.isNotEmpty(entry))
				context.reportUnsupported(65536,
					"Empty value is not allowed inside DropDown ListEntry, and will be ignored");

			context.getCurrentWriter().writeStringValue("w:listEntry", entry);
		}

		context.getCurrentWriter().closeElementNamed("w:ddList");
	}

	/**
	 * Writes nothing for null or empty text. isAutoText selects "autoText" over "text" for w:type.
	 */
	private void writeFormTextElement(String name, boolean isAutoText, String text)
	{
		if (StringUtil2.isNotEmpty(text))
		{
			context.getCurrentWriter().writeStartElement(name);
			context.getCurrentWriter().writeAttribute("w:type", (isAutoText ? "autoText" : "text"));
			context.getCurrentWriter().writeAttribute("w:val", text);
			context.getCurrentWriter().closeElementNamed(name);
		}
	}

	private void writeFieldData(FieldChar fc)
	{
		if (fc.getNodeType() != NodeType.FIELD_START)
			return;

		byte[] fieldData;
		// Only field starts that carry field data reach the output.
		if ((fieldData = ((FieldStart)fc).getFieldData()) == null)
			return;

		// 2: strict compliance
		if (context.getCompliance() == OoxmlCompliance.ISO_29500_2008_STRICT)
		{
			// Under strict compliance the data is reported as unsupported and dropped, and no
			// element is written.
			context.reportUnsupported(1,
				MessageFormatter.format(
					"The element '{0}' is not supported by Strict Open XML Document format, discarded.", "fldData"));

			return;
		}

		context.getCurrentWriter().writeStartElement("w:fldData");
		context.getCurrentWriter().writeAttribute(
			"xml:space", "preserve");
		context.getCurrentWriter().writeBase64Lines(
			fieldData, 0, fieldData.length);
		context.getCurrentWriter().closeEmptyElement();
	}

	/**
	 * Returns true only when the current field is type 88 and curChild's next sibling is that
	 * field's end node. currentField() must give a field here.
	 */
	final boolean isFieldEndNext(Node curChild) throws Exception
	{
		FieldChar fc;
		// 88: hyperlink field
		if ((fc = currentField()).getFieldType() != 88)
			return false;

		if (curChild.getNextSibling() == fc.getField().getEnd())
			return true;

		return false;
	}
}
