package com.drarorel.tika.asp.words;

import java.util.Iterator;

import com.drarorel.tika.asp.words.internal.IdMap2;
import com.drarorel.tika.asp.words.internal.MatchGroups;
import com.drarorel.tika.asp.words.internal.MessageFormatter;
import com.drarorel.tika.asp.words.internal.NodeUtils;
import com.drarorel.tika.asp.words.internal.RegexMatcher;
import com.drarorel.tika.asp.words.internal.RegexPattern;
import com.drarorel.tika.asp.words.internal.StringUtil2;

final class StyleTracker {

	/** 创建一个跟踪器
	 * Creates a tracker that can track the styles and emit collected automatic styles.
	 * @param context 导出内容 Parent export context providing access to the XML writer.
	 */
	StyleTracker(OdtWriter context) throws Exception {
		mContext = context;
		mRevisionWriter = new OdtRevisionWriter(mContext);
		mGraphicWriter = new GraphicPropertiesWriter(mContext);
		mParagraphWriter = new ParagraphPropertiesWriter(mContext);
		mTextWriter = new TextPropertiesWriter(mContext);
		mSectionWriter = new OdtSectionPropertiesWriter(mContext);
	}

	/** 创建并写入自动样式
	 * Writes the office:automatic-styles element by visiting every section of the document.
	 */
	final void writeAutomaticStyles() throws Exception {
		OdfXmlWriter writer = mContext.getXmlWriter();
		// Counters are reset before and after, so the names generated here start from the initial
		// counter values and later naming does not continue from them.
		mContext.resetCounters();
		mContext.setMode(0);

		writer.writeStartElement("office:automatic-styles");
		// Revision insertions are written inside the automatic-styles element before any section
		// is visited.
		mRevisionWriter.writeSectionInsertions();

		for (Section section : mContext.getDocument().getSections()) {
			// Naming helpers read the current section, so it must be set before the visit.
			mContext.setCurrentSection(section);
			mContext.getCurrentSection().accept(mContext);
		}
		writer.closeElementNamed("office:automatic-styles");
		mContext.resetCounters();
	}
		
	final void writeShapeStyle(ShapeBase shape, boolean isTextFrame) throws Exception {
		String name = isTextFrame ? nextTextName() : nextFrameName();
		beginStyle(name, isTextFrame ? "text" : "graphic", styleNameOf(shape));

		// A text frame gets a text-family style with a T/TR name; otherwise a graphic style with
		// an FR name plus the writing mode.
		if (isTextFrame) {
			mTextWriter.writeTextProperties(shape, shape.getRunAttrs(), false);
		} else {
			mGraphicWriter.writeShape(shape);
			writeWritingMode(shape);
		}

		mContext.getXmlWriter().closeElementNamed("style:style");
	}

	/** 写入纵向写入的样式
	 * Writes the vertical writing configuration when the shape uses vertical text.
	 * @param shape Shape being exported.
	 */
	private void writeWritingMode(ShapeBase shape) {
		if (isVerticalWriting(shape)) {
			OdfXmlWriter writer = mContext.getXmlWriter();
			writer.writeStartElement("style:paragraph-properties");
			writer.writeAttributeIfNotEmpty("style:writing-mode", "tb-rl");
			writer.closeElementNamed("style:paragraph-properties");
		}
	}

	/** 检查竖版文本 验证指定的形状是否使用垂直写入。
	 * Inspects the shape attributes to determine if the export should write the vertical writing mode.
	 * @param shape Shape to inspect.
	 * @return True if the shape is represented vertically; otherwise false.
	 */
	private static boolean isVerticalWriting(ShapeBase shape) {
		Object value;
		// The stored value must be an Integer; 1 or 3 counts as vertical, an absent own value or
		// any other number does not.
		if ((value = shape.getShapeAttrs().getOwn(136)) != null) {
			if (((Integer) value).intValue() == 3 || ((Integer) value).intValue() == 1)
				return true;
		}
		return false;
	}

	/** 创建注音样式
	 * Writes the ruby style information, including the base and overlay text styles.
	 * @param run Run containing the ruby payload.
	 * @param field FractionData describing the ruby field.
	 */
	final void writeRubyStyle(Run run, FractionData field) {
		OdfXmlWriter writer = mContext.getXmlWriter();
		// Two styles are written: the ruby layout style, then a text style for the ruby text.
		beginStyle(nextRubyName(), "ruby", null);
		writer.writeStartElement("style:ruby-properties");
		writer.writeAttributeIfNotEmpty("style:ruby-align", OdfValueMapper.alignmentName(field.justification));
		writer.writeAttributeIfNotEmpty("style:ruby-position", "above");
		writer.closeElementNamed("style:ruby-properties");
		writer.closeElementNamed("style:style");

		beginStyle(nextTextName(), "text", styleNameOf(run));
		// Requires the numerator to hold at least one item.
		mTextWriter.writeTextProperties(run, field.getNumerator().getRun(0).runProperties, false);
		mContext.getXmlWriter().closeElementNamed("style:style");
	}

	/** 写入内联样式
	 * Writes the inline run style for text ranges.
	 * @param inline Run or other inline node that provides text formatting.
	 */
	final void writeInlineStyle(Inline inline) {
		if (isSkippedDeletion(inline))
			return;

		String parentStyle = null;
		if (!isSkippedInFrame(inline))
			parentStyle = styleNameOf(inline);

		beginStyle(nextTextName(), "text", parentStyle);
		mTextWriter.writeTextProperties(inline, inline.getRunProperties(), false);
		mContext.getXmlWriter().closeElementNamed("style:style");
	}

	/** 检查需要跳过的删除
	 * Decides whether the run represents a deleted range that should be skipped.
	 * @param inline Inline element originating from the Word document.
	 * @return True when the element was removed and must not be emitted.
	 */
	private boolean isSkippedDeletion(Inline inline) {
		// A deleted run outside a text box is skipped unless isDeletedRun accepts it; inside a
		// text box it is always written.
		if ((inline.isDeleteRevision() && !mContext.isInTextBoxFlag())
				&& !OdtRevisionWriter.isDeletedRun(inline)) {
			return true;
		}
		return false;
	}

	/** 检查框架内的跳过内联
	 * Determines whether the inline element should get no parent style inside the current frame.
	 * @param inline Inline element originating from the Word document.
	 * @return True when the inline style has identifier 85 and a frame is being written;
	 * false otherwise.
	 */
	private boolean isSkippedInFrame(Inline inline) {
		// Only the parent style is dropped; the text style itself is still written.
		if (inline.getFont().getStyle().getStyleIdentifier() == 85
				&& mContext.isInFrame()) {
			return true;
		}
		return false;
	}

	/** 创建内联批注样式
	 * Writes the inline comment style definition.
	 * @param comment Inline comment range being exported.
	 */
	final void writeCommentStyle(Comment comment) {
		// Unlike inline runs, a deleted comment outside a text box is skipped with no further
		// test.
		if (comment.isDeleteRevision() && !mContext.isInTextBoxFlag())
			return;

		beginStyle(nextTextName(), "text", styleNameOf(comment.getParentParagraph()));
		mTextWriter.writeTextProperties(comment.getParentParagraph(), comment.getRunProperties(), false);
		mContext.getXmlWriter().closeElementNamed("style:style");
	}

	/** 创建脚注样式
	 * Writes the footnote or endnote style information.
	 * @param note Footnote or endnote anchor.
	 */
	final void writeFootnoteStyle(Footnote note) {
		beginStyle(nextTextName(), "text", styleNameOf(note));
		mTextWriter.writeTextProperties(note, note.getRunProperties(), false);
		mContext.getXmlWriter().closeElementNamed("style:style");
	}

	/** 把样式写入ODT文件
	 * Emits the style definition.
	 * @param style Style definition stored in the document.
	 */
	final void writeStyle(Style style) {
		// Type 3 styles and styles without a list style name produce no element.
		if (style.getType() == StyleType.TABLE)
			return;

		String listName;
		if (!StringUtil2.isNotEmpty(listName = OdfValueMapper.listStyleName(style)))
			return;

		beginStyle(listName, OdfValueMapper.textTypeName(style.getType()), styleNameOf(style));
		ParagraphAttrCollection paragraph;
		// Outline level 9 writes no attribute; other levels are zero-based, so level 0 is written
		// as 1.
		if ((paragraph = style.getParagraphProps()).getOutlineLevel() != 9) {
			mContext.getXmlWriter().writeIntAttribute("style:default-outline-level",
					paragraph.getOutlineLevel() + 1);
		}
		// Type 2 styles get text properties only.
		if (style.getType() != StyleType.CHARACTER) {
			mParagraphWriter.writeParagraph(style, paragraph, false);
		}
		mTextWriter.writeTextProperties(style, style.getRunProps(), false);
		mContext.getXmlWriter().closeElementNamed("style:style");
	}

	/** 创建浮动文本框样式
	 * Writes the frame style definition for floating text boxes.
	 * @param para Paragraph that hosts the frame.
	 */
	public final void writeFrameStyle(Paragraph para) {
		OdfXmlWriter writer = mContext.getXmlWriter();
		ParagraphAttrCollection props = para.getParagraphProperties();

		beginStyle(nextFrameName(), "graphic", "Standard");
		writer.writeStartElement("style:graphic-properties");
		writer.writeAttributeIfNotEmpty("draw:stroke", "none");
		writer.writeAttributeIfNotEmpty("draw:fill", "none");
		writer.writeAttributeIfNotEmpty("fo:border-top", "none");
		writer.writeAttributeIfNotEmpty("fo:border-bottom", "none");
		writer.writeAttributeIfNotEmpty("fo:border-left", "none");
		writer.writeAttributeIfNotEmpty("fo:border-right", "none");
		// Each position value comes from the getter shown, in this order; the mapping is kept as
		// it stands.
		writer.writeAttributeIfNotEmpty("style:horizontal-pos", OdfValueMapper.horizontalPositionName(props.getIndentLeftChars()));
		writer.writeAttributeIfNotEmpty("style:horizontal-rel", OdfValueMapper.relativeToName(props.getDropCapLines()));
		writer.writeAttributeIfNotEmpty("style:vertical-pos", OdfValueMapper.verticalRelativeName(props.getIndentRightChars()));
		writer.writeAttributeIfNotEmpty("style:vertical-rel", OdfValueMapper.anchorTypeName(props.getDropCapChars()));
		writer.writeAttributeIfNotEmpty("style:flow-with-text", "false");

		// style:wrap is set only when the drop-cap offset is 1; all other attributes here are
		// fixed.
		if (props.getDropCapOffset() == 1)
		{
			writer.writeAttributeIfNotEmpty("style:wrap", "none");
		}
		writer.writeAttributeIfNotEmpty("fo:wrap-option", "no-wrap");
		writer.writeAttributeIfNotEmpty("draw:auto-grow-height", "true");
		writer.writeAttributeIfNotEmpty("draw:auto-grow-width", "true");
		writer.closeElementNamed("style:graphic-properties");
		mContext.getXmlWriter().closeElementNamed("style:style");
	}

	/** 为段落创建段落样式
	 * Constructs a paragraph style definition for the supplied paragraph.
	 * @param para Paragraph that owns the text.
	 */
	private void writeParagraphStyle(Paragraph para) {
		if (isSkippedCommentParagraph(para))
			return;

		// Restarts the per-paragraph T numbering before the paragraph name is taken.
		mContext.setListCounter(0);

		// The name is taken before writeMasterPage, so the counter is already incremented and a
		// value of 1 picks out the first paragraph style P1 since the last reset.
		beginStyle(getNextParagraphStyleName(), "paragraph", styleNameOf(para));
		writeMasterPage(para, (mContext.getListLevel() == 1 && para.getParentSection().isFirstChild()),
				false);

		mParagraphWriter.writeParagraph(para, para.getParagraphProperties(), false);
		mTextWriter.writeTextProperties(para, para.getParagraphBreakRunProperties(), false);
		mContext.getXmlWriter().closeElementNamed("style:style");
	}

	/** 检查是否在需要跳过的批注段落中
	 * Decides whether the paragraph resides inside a deleted comment that should be skipped.
	 * @param para Paragraph that owns the text.
	 * @return True when the paragraph is part of a deleted comment in the header.
	 */
	private boolean isSkippedCommentParagraph(Paragraph para) {
		if (mContext.isInHeader() && !mContext.isInTextBoxFlag()
				&& NodeUtils.findAncestor(para.getParentNode(), Comment.class) != null
				&& NodeUtils.findAncestor(para.getParentNode(), Comment.class).isDeleteRevision()) {
			return true;
		}
		return false;
	}

	/**
	 * Writes the style:master-page-name attribute when the paragraph needs a master page.
	 * A master page is needed for the first section, when forced by the caller, or when the
	 * paragraph starts a section on a new page whose page size differs from the previous section.
	 *
	 * @param para Paragraph that owns this style.
	 *
	 * @param isFirstListItem Forces the master page to be written.
	 *
	 * @param isNewPageSizeFooter When set, no default master page name is used unless
	 * isFirstListItem is also set.
	 */
	final void writeMasterPage(Paragraph para, boolean isFirstListItem, boolean isNewPageSizeFooter) {

		// True only for the first non-markup paragraph of a section whose start kind is 0 and
		// whose page size differs from the previous section.
		boolean isNewSectionOnFirstPage = para != null && para.getPreviousNonMarkupSibling() == null
				&& para.getParentSection().getPageSetup().getSectionStart() == SectionStart.CONTINUOUS
				&& !OdtWriter.isSamePageSize(para.getParentSection(),
						NodeUtils.findAncestor(para.getParentSection().getPreviousSibling(),
								Section.class));

		// The three negated tests are and-ed first, then or-ed with the text-box flag, so inside a
		// text box the attribute is never written.
		if (!mContext.isFirstSection() && !isFirstListItem && !isNewSectionOnFirstPage
				|| mContext.isInTextBoxFlag())
		{
			return;
		}

		String masterPageName;
		// "Standard" replaces a null name only when the footer flag is clear or the caller forces
		// a master page; otherwise the result of getMasterPageName is written as returned.
		if ((masterPageName = getMasterPageName(mContext, mContext.getCurrentSection())) == null
				&& (!isNewPageSizeFooter || isFirstListItem)) {
			masterPageName = "Standard";
		}
		mContext.getXmlWriter().writeAttributeIfNotEmpty("style:master-page-name", masterPageName);
		// Reached only after the attribute is written; the early return leaves the first-section
		// state untouched.
		mContext.clearFirstSection(false);
	}

	/** 获取生成的页面样式的名字
	 * @param context 导出内容 Export context.
	 * @param section Section being written.
	 * @return Name of the master page.
	 */
	static String getMasterPageName(OdtWriter context, Section section) {
		int index;
		// Section 0 maps to "Standard", or to null in text mode; the third section (index 2) gives
		// "MasterPage2".
		if ((index = context.getDocument().getSections().indexOf(section)) != 0) {
			return MessageFormatter.format("MasterPage{0}", (Object) index);
		}

		if (context.isTextMode()) {
			return null;
		}

		return "Standard";
	}

	/** 写入页眉页脚段落样式
	 * Writes the header or footer paragraph style entry.
	 * @param para Paragraph to serialise.
	 * @param isHeader true if writing header content.
	 * @param isFooter true if writing footer content.
	 */
	final void writeHeaderFooterParagraph(Paragraph para, boolean isHeader, boolean isFooter) {
		mParagraphWriter.setInHeader(isHeader);
		mParagraphWriter.setInFooter(isFooter);

		writeParagraphStyle(para);

		// Reset so later body paragraphs are not written as header or footer content.
		mParagraphWriter.setInHeader(false);
		mParagraphWriter.setInFooter(false);
	}

	/** 写入节的样式定义
	 * Writes the section style definition, including master page metadata.
	 * @param section Section being exported.
	 */
	final void writeSectionStyle(Section section) {
		beginStyle(sectionStyleName(), "section", null);
		if (OdtWriter.needsNewPage(section)) {
			// Uses the context's current section, not the argument.
			String masterPageName = StyleTracker.getMasterPageName(mContext, mContext.getCurrentSection());
			mContext.getXmlWriter().writeAttributeIfNotEmpty("style:master-page-name", masterPageName);
		}
		mSectionWriter.writeSection(section);
		mContext.getXmlWriter().closeElementNamed("style:style");
	}
	/** 创建列表级别的样式
	 * Writes the list level style definition for numbered and bulleted lists.
	 * @param listLetter Level description containing the numbering settings.
	 * @param listIn Owning list.
	 * @param name Name applied to the generated style.
	 */
	final void writeListLevelStyle(ListLevel listLetter, List listIn, String name) {
		// Lists whose level has no text properties get no style at all.
		if (!mTextWriter.hasTextProperties(null, listLetter.getRunAttrs())) {
			return;
		}

		Style style;
		// A missing list style or one with identifier 107 yields an empty parent name.
		String parentStyle = isDefaultOrUnset(
				style = mContext.getDocument().getStyles()
					.getByIndex(listIn.getListDefinition().getStyleId(), false)) ? ""
					: OdfValueMapper.listStyleName(style);
		beginStyle(name, "text", parentStyle);
		// No run attributes are passed here; the check above is the only place this method hands
		// them to the writer.
		mTextWriter.writeTextPropertiesElement(false);
		mContext.getXmlWriter().closeElementNamed("style:style");
	}

	/** 指示默认样式
	 * Determines whether the style is unset or refers to the default list style.
	 * @param style Candidate list style.
	 * @return true when the style should be emitted with an empty parent.
	 */
	private static boolean isDefaultOrUnset(Style style) {
		if (style == null || style.getStyleIdentifier() == 107)
			return true;
		return false;
	}

	/** 开始记录一种格式
	 * Starts a new style declaration and writes the common attributes.
	 * @param styleName Name of the style being emitted.
	 * @param family ODF family identifier.
	 * @param parentStyle Parent style name, if any.
	 */
	private void beginStyle(String styleName, String family, String parentStyle) {
		OdfXmlWriter writer = mContext.getXmlWriter();
		// The style:style element is left open; every caller must close it after writing its
		// properties.
		writer.writeStartElement("style:style");
		writer.writeStyleName(uniqueStyleName(styleName));
		writer.writeAttributeIfNotEmpty("style:family", family);
		writer.writeAttributeIfNotEmpty("style:parent-style-name", FieldUtils.encodeSpecialChars(parentStyle));
	}

	/** 获取唯一样式名
	 * Ensure the style name is unique within the current export context.
	 */
	private String uniqueStyleName(String name) {
		// In text mode the name is returned unchanged and not recorded. Otherwise the first free
		// one of name, name_0, name_1 … is taken; if "T1_1" is taken the result is "T1_1_0". The
		// suffix always goes on the base name, so suffixes never pile up.
		String baseName = name;
		if (mContext.isTextMode())
			return baseName;

		int suffix = 0;
		IdMap2 ids = mContext.getStringPool();
		while (ids.containsValue(name)) {
			name = MessageFormatter.format("{0}_{1}", baseName, (Object) suffix++);
		}
		// Recording the name makes any later request for the same base name get a suffix.
		ids.put(ids.getCount(), name);
		return name;
	}

	/** 写一种格式 Writes a generic style without parent information. */
	final void startStyleWithoutParent(String styleName, String family) {
		// Leaves style:style open for the caller to close.
		beginStyle(styleName, family, null);
	}

	/** Writes the default style definition. */
	final void writeDefaultStyle(String type) {
		// Leaves style:default-style open for the caller to close.
		mContext.getXmlWriter().writeStartElement("style:default-style");
		mContext.getXmlWriter().writeAttributeIfNotEmpty("style:family", type);
	}

	/** 查找样式
	 * Finds the style that applies to the given formatting source.
	 * @param node Node whose style should be resolved.
	 * @return Style found for the node or null if no style is attached.
	 */
	final Style findStyle(IFormattingSource node) {
		Style tmpStyle;
		// Lookup order matters: an enclosing Style wins over a Paragraph, which wins over a
		// Footnote.
		if ((tmpStyle = NodeUtils.findAncestor(node, Style.class)) != null) {
			return tmpStyle;
		}

		Paragraph tmpPara;
		if ((tmpPara = NodeUtils.findAncestor(node, Paragraph.class)) != null) {
			return findParagraphStyle(tmpPara);
		}

		Footnote tmpFootnote;
		if ((tmpFootnote = NodeUtils.findAncestor(node, Footnote.class)) != null) {
			return tmpFootnote.getParentParagraph().getParagraphStyle(0);
		} else if (node instanceof Shape || node instanceof GroupShape) {
			return findShapeStyle(node);
		} else { // Inline node
			// Any node not matched above must be an Inline, or the cast throws ClassCastException.
			Inline run = (Inline) node;

			RevisionInfo rrevision;
			Object deletedStyle;
			// A style recorded in the run's revision data is preferred unless its identifier is
			// 65.
			if ((rrevision = (RevisionInfo) run.getRunProperties().getOwn(10010)) != null) {
				if ((deletedStyle = rrevision.getRevisionProps().getOwn(1000)) != null
						&& (tmpStyle = mContext.getDocument().getStyles()
								.getByIndexOrFallback((Integer) deletedStyle, 0)) != null
						&& tmpStyle.getStyleIdentifier() != 65) {
					return tmpStyle;
				}
			}

			// Identifier 65 is treated the same as having no style.
			if ((tmpStyle = run.getDocument().getStyles().getByIndex(
					run.getRunProperties().getStyleIndex(), false)) == null
					|| tmpStyle.getStyleIdentifier() == 65) {
				return null;
			}
			return tmpStyle;
		}
	}

	/** 搜索链中最接近的样式
	 * Locates the style associated with the paragraph, preferring the style stored in its revision information.
	 * @param para Paragraph whose formatting is being resolved.
	 * @return Resolved style or null if none is defined.
	 */
	private Style findParagraphStyle(Paragraph para) {
		RevisionInfo insertedStyle;
		Object inserted;
		if ((insertedStyle = (RevisionInfo) para.getParagraphProperties()
				.getOwn(10010)) != null) {
			if ((inserted = insertedStyle.getRevisionProps().getOwn(1000)) != null) {
				// The revision style is returned even when the lookup gives null; there is no
				// fallback to the effective style.
				return mContext.getDocument().getStyles().getByIndexOrFallback((Integer) inserted, 0);
			}
		}
		return para.getParagraphStyle(0);
	}

	/** 搜索链中最接近的图形样式
	 * Resolves the style of the paragraph that holds the shape or its parent group shape.
	 * @param item Formatting source representing a shape.
	 * @return Style or null when the shape has no parent paragraph.
	 */
	private static Style findShapeStyle(IFormattingSource item) {
		Paragraph paragraph = ((ShapeBase) item).getParentParagraph();
		GroupShape groupShape;
		// A shape inside a group takes the paragraph of the group shape, not its own.
		if ((groupShape = NodeUtils.findAncestor(((ShapeBase) item).getParentNode(),
				GroupShape.class)) != null) {
			paragraph = groupShape.getParentParagraph();
		}

		if (paragraph == null)
			return null;
		return paragraph.getParagraphStyle(0);
	}

	/** 获取父样式名
	 * Returns the name to use as parent style for the given formatting source.
	 * @param node Formatting source that should expose the owning style.
	 * @return XML name of the style or null when unavailable.
	 */
	private String styleNameOf(IFormattingSource node) {
		Style style;
		if ((style = findStyle(node)) == null)
			return null;

		// For a Style node the result is the name of its based-on style, never its own name, and
		// null when it has no base.
		if (!(node instanceof Style)) {
			return OdfValueMapper.listStyleName(style);
		} else {
			Style baseStyle;
			if ((baseStyle = style.getStyles().getByIndex(style.getBasedOnIndex(), false)) != null) {
				return OdfValueMapper.listStyleName(baseStyle); // Name of the style's base style.
			}
		}
		return null;
	}

	/** 创建时间与日期在ODT文件中的格式
	 * Writes a number:date-style element for the given date format.
	 * @param format Date format string.
	 */
	final void writeDateStyle(String format) {
		// If there is no format info then return.
		if (!StringUtil2.isNotEmpty(format))
			return;

		// Reached only with a non-empty format, so an empty one does not advance the DT counter.
		OdfXmlWriter writer = mContext.getXmlWriter();
		writer.writeStartElement("number:date-style");
		writer.writeStyleName(nextDateStyleName());

		if (hasAutomaticOrder()) {
			writer.writeAttributeIfNotEmpty("number:automatic-order", "true");
			writer.writeAttributeIfNotEmpty("number:format-source", "language");
		}
		// Each match covers exactly one token. The alternatives list longer tokens before shorter
		// ones (yyyy before yy, MMMM before M), so "MMMM" becomes one long textual month rather
		// than four short ones. The last alternative collects a quoted literal, a backslash with the
		// character after it, or literal text that holds none of the token letters, quotes or
		// backslashes. It can also match an empty string; such a match leaves every group empty
		// and writes nothing. For "dd.MM.yyyy" the output is day long, text ".", month long, text
		// ".", year long.
		Iterator iterator = datePattern.matchAll(format).iterator();
		while (iterator.hasNext()) {
			writeDateMatch((RegexMatcher) iterator.next());
		}
		writer.closeElementNamed("number:date-style");
	}

	/** 根据匹配结果写入日期
	 * Writes the collected date match information to the ODT writer.
	 * @param m Regular expression match containing the date format groups.
	 */
	private void writeDateMatch(RegexMatcher m) {
		// Group numbers follow the alternatives of datePattern: 1 am/pm, 2 g, 3 yyyy, 4 yy, 5
		// MMMM, 6 MMM, 7 MM, 8 M, 9 dddd, 10 ddd, 11 dd, 12 d, 13 hh, 14 h, 15 HH, 16 H, 17 mm, 18
		// m, 19 ss, 20 s, 21 literal text. Reordering the pattern shifts every number used below.
		// At most one group is non-empty per match, so the call order here does not affect output
		// order; the order of the matches does.
		writeEraElement(m);
		writeYear(m);
		writeMonth(m);
		writeDay(m);
		writeHours(m);
		writeMinutes(m);
		writeSeconds(m);
		writeDayOfWeek(m);
		if (StringUtil2.isNotEmpty(m.getGroups().getGroup(1).getValue())) {
			mContext.getXmlWriter().writeEmptyElement("number:am-pm");
		}
		String textEscaped;
		if (StringUtil2.isNotEmpty(textEscaped = unescapeText(m.getGroups().getGroup(21).getValue()))) {
			mContext.getXmlWriter().writeElementString("number:text", textEscaped);
		}
	}

	/** 反转义文本
	 * Unescapes the date format text literal.
	 * @param text Literal string that may contain escape characters.
	 * @return Unescaped value.
	 */
	private static String unescapeText(String text) {
		// A quoted literal loses its outer quotes and doubled quotes collapse: "'o''clock'" gives
		// "o'clock". A single "'" is shorter than 2 and takes the backslash path unchanged.
		if (text.length() >= 2 && text.charAt(0) == '\'' && text.charAt(text.length() - 1) == '\'') {
			return text.substring(1, 1 + (text.length() - 2)).replace("''", "'");
		} else {
			// A backslash escapes the following character.
			StringBuilder sb = new StringBuilder(text.length());
			boolean isEscaped = false;
			for (int i = 0; i < text.length(); i++) {
				char c = text.charAt(i);
				// A backslash is dropped and the next character kept as is: "\h" gives "h", "\\"
				// gives "\", and a trailing lone backslash disappears.
				if (!isEscaped && c == '\\') {
					isEscaped = true;
				} else {
					sb.append(c);
					isEscaped = false;
				}
			}
			return sb.toString();
		}
	}

	/** 检查默认样式的语言区域标识
	 * Indicates whether any locale id of the default style's run properties is 127.
	 * @return true if one of the locale ids is 127; otherwise false.
	 */
	private boolean hasAutomaticOrder() {
		RunAttrCollection defaultFont = mContext.getDocument().getStyles()
				.getByStyleIdentifier(0).getRunProps();

		// Any one of the three locale ids equal to 127 is enough.
		if (defaultFont.getLocaleId() == 127 || defaultFont.getLocaleIdBi() == 127
				|| defaultFont.getLocaleIdFarEast() == 127) {
			return true;
		}

		return false;
	}

	/** 写年代元素
	 * Writes the era marker when the format string includes an era token.
	 * @param m Regular expression match containing the date format groups.
	 */
	private void writeEraElement(RegexMatcher m) {
		if (StringUtil2.isNotEmpty(m.getGroups().getGroup(2).getValue())) {
			mContext.getXmlWriter().writeEmptyElement("number:era");
		}
	}

	/** 写入年份
	 * Writes the <number:year> element if the format includes a year.
	 * @param m Regular expression match containing the date format groups.
	 */
	private void writeYear(RegexMatcher m) {
		writeNumberElement("number:year", StringUtil2.isNotEmpty(m.getGroups().getGroup(4).getValue()),
				StringUtil2.isNotEmpty(m.getGroups().getGroup(3).getValue()));
	}

	/** 写入月份
	 * Writes the <number:month> element when the format includes a month token.
	 * @param m Regular expression match containing the date format groups.
	 */
	private void writeMonth(RegexMatcher m) {
		MatchGroups groups = m.getGroups();
		// MMMM gives long textual, MMM short textual, MM long numeric, M short numeric.
		writeNumberElementEx("number:month",
				StringUtil2.isNotEmpty(groups.getGroup(8).getValue())
						|| StringUtil2.isNotEmpty(groups.getGroup(6).getValue()),
				StringUtil2.isNotEmpty(groups.getGroup(7).getValue())
						|| StringUtil2.isNotEmpty(groups.getGroup(5).getValue()),
				StringUtil2.isNotEmpty(groups.getGroup(6).getValue())
						|| StringUtil2.isNotEmpty(groups.getGroup(5).getValue()));
	}

	/** 写入一个月中的日期元素
	 * Writes the <number:day> element defined for day-of-month tokens.
	 * @param m Regular expression match containing the date format groups.
	 */
	private void writeDay(RegexMatcher m) {
		writeNumberElement("number:day",
				StringUtil2.isNotEmpty(m.getGroups().getGroup(12).getValue()),
				StringUtil2.isNotEmpty(m.getGroups().getGroup(11).getValue()));
	}

	/** 写入星期元素
	 * Writes the <number:day-of-week> element when day-of-week tokens are present.
	 * @param m Regular expression match containing the date format groups.
	 */
	private void writeDayOfWeek(RegexMatcher m) {
		writeNumberElement("number:day-of-week",
				StringUtil2.isNotEmpty(m.getGroups().getGroup(10).getValue()),
				StringUtil2.isNotEmpty(m.getGroups().getGroup(9).getValue()));
	}

	/** 写入时间格式的小时数
	 * Writes the <number:hours> element when a time pattern is present.
	 * @param m Regular expression match containing the date format groups.
	 */
	private void writeHours(RegexMatcher m) {
		MatchGroups groups = m.getGroups();
		// h or H gives short hours, hh or HH long; 12- and 24-hour tokens produce the same
		// element.
		writeNumberElement("number:hours",
				StringUtil2.isNotEmpty(groups.getGroup(14).getValue())
						|| StringUtil2.isNotEmpty(groups.getGroup(16).getValue()),
				StringUtil2.isNotEmpty(groups.getGroup(13).getValue())
						|| StringUtil2.isNotEmpty(groups.getGroup(15).getValue()));
	}

	/** 写入分钟
	 * Writes the <number:minutes> element when the time pattern contains minutes.
	 * @param m Regular expression match containing the date format groups.
	 */
	private void writeMinutes(RegexMatcher m) {
		writeNumberElement("number:minutes",
				StringUtil2.isNotEmpty(m.getGroups().getGroup(18).getValue()),
				StringUtil2.isNotEmpty(m.getGroups().getGroup(17).getValue()));
	}

	/** 写入时间秒数
	 * Writes the <number:seconds> element when the time pattern contains seconds.
	 * @param m Regular expression match containing the date format groups.
	 */
	private void writeSeconds(RegexMatcher m) {
		writeNumberElement("number:seconds",
				StringUtil2.isNotEmpty(m.getGroups().getGroup(20).getValue()),
				StringUtil2.isNotEmpty(m.getGroups().getGroup(19).getValue()));
	}

	/**
	 * @param elementName <number:day>, etc.
	 * @param isShort true when the short form of the token is present.
	 * @param isLong true when the long form of the token is present.
	 */
	private void writeNumberElement(String elementName, boolean isShort, boolean isLong) {
		writeNumberElementEx(elementName, isShort, isLong, false);
	}

	/** 写数字元素
	 * Writes the <number:...> element with flexible formatting switches.
	 * @param elementName <number:day>, etc.
	 * @param isShort true when the short form of the token is present.
	 * @param isLong true when the long form of the token is present.
	 * @param isTextual true when the token is written as text.
	 */
	private void writeNumberElementEx(String elementName, boolean isShort, boolean isLong,
			boolean isTextual) {
		// With neither form present nothing is written, which holds for all but one element in
		// each match. The short form carries no number:style attribute.
		if (!isShort && !isLong)
			return;

		OdfXmlWriter writer = mContext.getXmlWriter();
		writer.writeStartElement(elementName);

		if (isLong)
			writer.writeAttributeIfNotEmpty("number:style", "long");
		if (isTextual)
			writer.writeAttributeIfNotEmpty("number:textual", "true");

		writer.closeElementNamed(elementName);
	}

	/** 创建一个唯一框架名称
	 * Generates a new frame style name.
	 * @return Next automatic frame name.
	 */
	final String nextFrameName() {
		// Frame names count up from the table-depth counter: FR1 is the first after a reset.
		mContext.setTableDepth(mContext.getTableDepth() + 1);
		return MessageFormatter.format("FR{0}", (Object) mContext.getTableDepth());
	}

	/** 创建唯一注音样式名称
	 * Generates a new ruby style name.
	 * @return Next automatic ruby name.
	 */
	final String nextRubyName() {
		if (mContext.isInTextBoxFlag()) {
			mContext.setShapeCount(mContext.getShapeCount() + 1);
			return MessageFormatter.format("RuR{0}_{1}", mContext.getFieldCount(), mContext.getShapeCount());
		} else {
			mContext.setCellIndex(mContext.getCellIndex() + 1);
			return MessageFormatter.format("Ru{0}_{1}", mContext.getListLevel(), mContext.getCellIndex());
		}
	}

	/** 创建一个唯一文字样式名称
	 * Generates the next text style name depending on context.
	 * @return Next automatic text style name.
	 */
	final String nextTextName() {
		if (mContext.isInTextBoxFlag()) {
			mContext.setRunCount(mContext.getRunCount() + 1);
			// Inside a text box the name is TR{PR number}_{run}; this class never resets the run
			// count.
			return MessageFormatter.format("TR{0}_{1}", mContext.getFieldCount(), mContext.getRunCount());
		} else {
			// This counter is reset for each paragraph style.
			mContext.setListCounter(mContext.getListCounter() + 1);
			// Names are T{paragraph}_{run}: after P3 the text styles are T3_1, T3_2, and so on.
			return MessageFormatter.format("T{0}_{1}", mContext.getListLevel(), mContext.getListCounter());
		}
	}

	/** 创建唯一段落样式名称
	 * Generates the next paragraph style name for the current context.
	 */
	final String getNextParagraphStyleName() {
		// Inside a text box the names are PR{n}, otherwise P{n}.
		if (mContext.isInTextBoxFlag()) {
			mContext.setFieldCount(mContext.getFieldCount() + 1);
			return MessageFormatter.format("PR{0}", mContext.getFieldCount());
		} else {
			mContext.setListLevel(mContext.getListLevel() + 1);
			return MessageFormatter.format("P{0}", mContext.getListLevel());
		}
	}

	/** 创建唯一节标识符
	 * Returns the synthetic section name used in the ODT output.
	 * @return String in the format S{index}.
	 */
	final String sectionStyleName() {
		// One-based: section index 0 gives "S1", index 2 gives "S3".
		return MessageFormatter.format("S{0}",
				mContext.getDocument().getSections().indexOf(mContext.getCurrentSection()) + 1);
	}

	/** 创建唯一日期样式标识符
	 * Provides the next date style identifier.
	 * @return Name in the format DT{n}.
	 */
	final String nextDateStyleName() {
		mContext.setHeaderCount(mContext.getHeaderCount() + 1);
		// Date styles are numbered DT1, DT2 … until the next counter reset.
		return MessageFormatter.format("DT{0}", mContext.getHeaderCount());
	}

	/** 格式转换
	 * Pattern that splits a date format string into its tokens.
	 */
	private static RegexPattern datePattern = new RegexPattern("(am/pm|AM/PM)|(g|G)|(yyyy|YYYY)|(yy|YY)|(MMMM)|(MMM)|(MM)|(M)|(dddd)|(ddd)|(dd)|(d)|(hh)|(h)|(HH)|(H)|(mm)|(m)|(ss|SS)|(s|S)|('(?:[^']|'')*'|\\\\.|'|[^gGyYMdHhmsSapAP'\\\\]*)",
			0);

	private OdtWriter mContext;
	private OdtRevisionWriter mRevisionWriter;
	private GraphicPropertiesWriter mGraphicWriter;
	private ParagraphPropertiesWriter mParagraphWriter;
	private TextPropertiesWriter mTextWriter;
	private OdtSectionPropertiesWriter mSectionWriter;
}
