package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.internal.MessageFormatter;
import com.drarorel.tika.asp.words.internal.NodeUtils;
import com.drarorel.tika.asp.words.internal.RegexMatcher;
import com.drarorel.tika.asp.words.internal.RegexPattern;
import com.drarorel.tika.asp.words.internal.StringUtil2;
import java.util.ArrayList;

/**
 * Turns {{...}} tags into MERGEFIELD fields. "#foreach X" and "/foreach X" become TableStart:X and
 * TableEnd:X, and any backslash switches are kept.
 */
final class MergeFieldConverter {
	private MergeFieldConverter(Document doc) {
		document = doc;
	}

	/// <summary>
	/// Replaces {{...}} tags in a Document with MERGEFIELD fields and returns
	/// their FieldStart nodes together with the original tags.
	/// </summary>
	static ArrayList<TaggedFieldStart> extractFieldTags(Document doc)
			throws Exception {
		MergeFieldConverter converter = new MergeFieldConverter(doc);
		return converter.collectTags();
	}

	/// <summary>
	/// Builds merge fields from the {{...}} tags of a Document without
	/// changing the document.
	/// </summary>
	static ArrayList<NonMergeField> extractMergeFields(Document doc)
			throws Exception {
		MergeFieldConverter converter = new MergeFieldConverter(doc);
		return converter.collectMergeFields();
	}

	/// <summary>
	/// Replacing callback that collects the matched tags.
	/// </summary>
	static final class FieldReplacingCallback implements IReplacingCallback {
		FieldReplacingCallback(ArrayList<MergeTag> tags) {
			this.tags = tags;
		}

		/// <summary>
		/// Extracts MergeField parameters necessary for building a FieldMergeField.
		/// </summary>
		@Override
		public final int replacing(ReplacingArgs args) {
			String code = MessageFormatter
					.trim(args.getMatchState().getGroups().getGroup(1).getValue());
			// For example, " Name \* Upper " gives field "Name" and switches "\* Upper". A quoted
			// name such as "First Name" loses its quotes.
			RegexMatcher match = valuePattern.match(code);
			String field = MessageFormatter
					.trim(match.getGroups().getGroup(1).getValue());
			field = MessageFormatter.trim(field, '"');

			String code2 = match.getGroups().getGroup(2).getValue();
			MergeTag tag = new MergeTag(args.getMatchState().getValue(),
					(Run) args.getMatchNode(), args.getMatchOffset(),
					args.getMatchState().getLength(), field, code2);
			tags.add(tag);
			// The match is only recorded here; its text is removed later in findEndNode.
			return ReplaceAction.SKIP;
		}

		private ArrayList<MergeTag> tags;
	}

	/// <summary>
	/// Temporarily collected MergeTag information.
	/// </summary>
	static final class MergeTag {
		MergeTag(String tag, Run run, int offset, int length, String code,
				String value) {
			this.tag = tag;
			this.run = run;
			// The run length at match time lets getAdjustedOffset allow for text later removed
			// from the same run. Offset 15 in a 30-character run that has shrunk to 22 becomes 7.
			originalLength = run.getText().length();
			this.offset = offset;
			this.length = length;
			this.code = code;
			this.value = value;
		}

		public final String getTag() {
			return tag;
		}

		public final Run getRun() {
			return run;
		}

		public final int getAdjustedOffset() {
			return offset - (originalLength - run.getText().length());
		}

		public final int getOffset() {
			return offset;
		}

		final int getLength2() {
			return length;
		}

		final String getCode() {
			return code;
		}

		final String getValue2() {
			return value;
		}

		private String tag;
		private Run run;
		private int offset;
		private String code;
		private String value;
		private int length;
		private int originalLength;
	}

	/// <summary>
	/// Parsed field code information.
	/// </summary>
	static final class FieldCodePair {
		FieldCodePair(String fieldCode, String displayText) {
			this.fieldCode = fieldCode;
			this.displayText = displayText;
		}

		final String getFieldCode() {
			return fieldCode;
		}

		final String getDisplayText() {
			return displayText;
		}

		private String fieldCode;
		private String displayText;
	}

	/// <summary>
	/// Collects the tags and replaces them with inserted fields.
	/// </summary>
	private ArrayList<TaggedFieldStart> collectTags() throws Exception {
		FieldReplacingCallback callback = new FieldReplacingCallback(tags);
		FindReplaceOptions options = new FindReplaceOptions(callback);
		// The callback skips every match, so replace only gathers tags here.
		document.getRange().replaceWithOptions(tagPattern, "", options);
		return insertFields();
	}

	/// <summary>
	/// Collects the tags and builds FieldMergeField objects from them.
	/// </summary>
	private ArrayList<NonMergeField> collectMergeFields() throws Exception {
		FieldReplacingCallback callback = new FieldReplacingCallback(tags);
		FindReplaceOptions options = new FindReplaceOptions(callback);
		document.getRange().replaceWithOptions(tagPattern, "", options);
		return buildMergeFields();
	}

	private ArrayList<TaggedFieldStart> insertFields() throws Exception {
		DocumentBuilder builder = new DocumentBuilder(document);
		ArrayList<TaggedFieldStart> fields = new ArrayList<TaggedFieldStart>();

		for (MergeTag tag : tags) {
			// put the cursor where the MERGEFIELD code will terminate
			builder.moveTo(findEndNode(tag));
			// The field takes the formatting of the run in which the tag started.
			builder.setRunAttrs(tag.getRun().getRunProperties(), true);
			FieldCodePair pair = toFieldCode(tag);

			// replace the tag with a FieldStart and MergeField node set
			Field field = builder.insertField(pair.getFieldCode(),
					pair.getDisplayText());
			NodeUtils.addItem(fields,
					new TaggedFieldStart(field.getStart(), tag.getTag()));
		}

		return fields;
	}

	private ArrayList<NonMergeField> buildMergeFields() {
		ArrayList<NonMergeField> fields = new ArrayList<NonMergeField>();
		for (MergeTag tag : tags) {
			FieldCodePair pair = toFieldCode(tag);
			NonMergeField mf = FieldMergeField
					.parseFieldText(pair.getFieldCode(), document.getMailMerge());
			NodeUtils.addItem(fields, mf);
		}

		return fields;
	}

	private static FieldCodePair toFieldCode(MergeTag tag) {
		// MERGEFIELD field code format:
		// MERGEFIELD "FieldName" [switches]
		String field = MessageFormatter.trim(tag.getCode());
		String servalInstr = MessageFormatter.trim(tag.getValue2());

		// The leading space separates switches from the quoted name and is added only when
		// switches exist.
		if (StringUtil2.isNotEmpty(servalInstr))
			servalInstr = MessageFormatter.format(" {0}", servalInstr);

		// Both prefixes are 8 characters long, so "#foreach Orders" becomes TableStart:Orders.
		if (field.startsWith("#foreach"))
			field = MessageFormatter.format("TableStart:{0}",
					MessageFormatter.trim(field.substring(8)));
		else if (field.startsWith("/foreach"))
			field = MessageFormatter.format("TableEnd:{0}",
					MessageFormatter.trim(field.substring(8)));

		// For example, field Name with switches \* Upper gives MERGEFIELD "Name" \* Upper, shown
		// as «Name».
		String fieldCode = MessageFormatter.format("MERGEFIELD \"{0}\"{1}", field,
				servalInstr);
		String displayText = MessageFormatter.format("\u00ab{0}\u00bb", field);
		return new FieldCodePair(fieldCode, displayText);
	}

	private Node findEndNode(MergeTag tag) throws Exception {
		Run run = tag.getRun();
		int charsLeft = tag.getLength2();
		int offset = tag.getAdjustedOffset();
		int offset2 = -1;
		// When text remains after the tag in its first run, that run is split where the tag began.
		if (run.getTextLength() - offset > charsLeft) {
			offset2 = offset;
		}

		// remove the tag text, which may span several runs
		Run current = run;
		while (charsLeft > 0) {
			int remains = current.getTextLength() - offset;
			int trimLength = remains < charsLeft ? remains : charsLeft;
			current.setText(
					MessageFormatter.remove(current.getText(), offset, trimLength));
			charsLeft -= trimLength;
			// Only the first run is cut at an offset; later runs lose text from their start.
			offset = 0;

			// move to the next run; each paragraph (node type 8) passed
			// counts as one character of the tag, 21 is a run
			Node child = current;
			do {
				child = child.nextPreOrder(document);
				if (child != null && child.getNodeType() == NodeType.PARAGRAPH)
					charsLeft--;
			} while (child != null
					&& child.getNodeType() != NodeType.RUN);

			// remove empty runs
			if (current != run && current.getText().length() == 0)
				current.remove();

			current = (Run) child;
		}

		if (offset2 != -1) {
			run.splitBefore(offset2);
			return run;
		}
		if (tag.getOffset() == 0)
			return run;

		// return a node after the tag
		if (run.getNextSibling() != null)
			return run.getNextSibling();

		return run.getParentParagraph();
	}

	private Document document;

	private ArrayList<MergeTag> tags = new ArrayList<MergeTag>();

	/**
	 * Group 1 is the text between the outer braces. A single } inside is allowed, and a } just
	 * before the closing pair belongs to the text, so "{{a}}}" gives "a}".
	 */
	private static RegexPattern tagPattern = new RegexPattern(
			"\\{\\{(([^}]|}[^}])*}?)}}");
	/**
	 * Group 1 is a quoted name, or text up to the first quote or backslash. Group 2 is everything
	 * from the first backslash on.
	 */
	private static RegexPattern valuePattern = new RegexPattern(
			"(\"[^\"]*\"|[^\"\\\\]*)\\s*(\\\\.*)?");
}
