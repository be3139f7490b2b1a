/*
 * Writes a simple field as start, code run, separator, content and end: the field type comes from
 * the first space-separated word of the instr attribute, and the end copies the run properties of
 * the last marker node written.
 */
package tika.words;

import tika.words.internal.ConvertUtil;
import tika.words.internal.MessageFormatter;

final class FieldInstructionWriter
{
	FieldInstructionWriter(BlockWriter writer)
	{
		this.bookmarkWriter = writer;
	}

	final void writeField(Element2 element) throws Exception
	{
		XmlReader reader = element.getNodeWriter();
		DocumentBase doc = element.getDocument();

		String code = reader.getAttribute("instr", "");

		// Example: instr " PAGE \* MERGEFORMAT" is trimmed of spaces and split, leaving "PAGE" as
		// the token.
		String token = MessageFormatter.split(MessageFormatter.trim(code, ' '), ' ')[0];

		int fieldType = FieldTypes.parseFieldType(token);

		FieldStart start = new FieldStart(doc, new PropertyCollection2(), fieldType);

		element.appendNode(start);
		Run fieldCode = new Run(doc, code);  // Field code run
		element.appendNode(fieldCode);
		element.appendNode(new FieldSeparator(doc, new PropertyCollection2(), fieldType));
		start.isLocked(XmlReader.parseOnOff(reader.getAttribute("fldLock", "off")));

		bookmarkWriter.write(element);

		PropertyCollection2 runPr;
		MarkerNode lastMarker = (MarkerNode) ConvertUtil.safeCast(element.getCurrentNode().getLastChild(), MarkerNode.class);

		// Only non-empty marker properties are cloned; otherwise the end gets an empty collection.
		if (lastMarker != null && !lastMarker.getRunPr_IInline().isEmpty())
			runPr = (PropertyCollection2) lastMarker.getRunPr_IInline().deepClone();
		else
			runPr = new PropertyCollection2();

		element.appendNode(new FieldEnd(doc, runPr, fieldType, true));
	}

	private BlockWriter bookmarkWriter;
}
