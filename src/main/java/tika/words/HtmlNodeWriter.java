/*
 * Writes the formatting of document nodes (sections, fonts, paragraphs, list labels, tables, rows,
 * cells, tab stops, the page background) as class and style attributes on the export writer's
 * current XML element. Most write methods first reset the class attribute and set one through the
 * class namer when a style id qualifies. They then build a PropertySet3 from the node's formatting
 * and pass it to applyStyle, which reduces it through InlineStyleResolver before writing. State
 * persists across calls: sectionCount numbers sections, and indentStack holds the relative left
 * indents of enclosing paragraphs. Each writeParagraph pushes one indentStack entry, which
 * popIndent removes.
 */
package tika.words;

import tika.words.internal.IndentStack;
import tika.words.internal.NumberParser;
import tika.words.internal.StringUtil;
import gti.cn.tika.words.ref.RefBoolean;
import gti.cn.tika.words.ref.RefDouble;

/**
 * 将文档模型中的各种节点（Section、Paragraph、Table等）的格式写为当前HTML元素的 class 和 style 属性。
 * 写入内容由 HtmlSaveOptions 的配置决定。
 */
final class HtmlNodeWriter {

	private Document document;
	private StyleSheetBuilder cssClassNamer;
	private InlineStyleResolver inlineStyleResolver;
	private HtmlSaveOptions saveOptions;
	private ExportSession writer;
	/**
	 * Font-family resolver built from the document and options; the font, list and run-format
	 * helpers receive it.
	 */
	private FontFamilyResolver styleFactory;
	private ShadingStack resources;
	private ShapeImageWriter shapeRenderer;
	/**
	 * Counts only the sections that got a numbered class, so numbering stays consecutive even when
	 * some calls skip the class.
	 */
	private int sectionCount;

	/** 初始化节点写入器及其依赖组件。
	 * @param document 要渲染的文档对象
	 * @param cssClassNamer CSS类名生成器
	 * @param writer HTML输出写入器
	 * @param saveOptions HTML保存选项配置
	 * @param resources 资源管理堆栈
	 * @param shapeRenderer 图形渲染器（用于处理Shape元素） */
	HtmlNodeWriter(Document document, StyleSheetBuilder cssClassNamer, ExportSession writer,
			HtmlSaveOptions saveOptions, ShadingStack resources, ShapeImageWriter shapeRenderer) {
		this.document = document;
		this.cssClassNamer = cssClassNamer;
		// The resolver's computed styles are seeded from this same class namer's rules, so inline
		// output accounts for the generated classes.
		this.inlineStyleResolver = new InlineStyleResolver(cssClassNamer, saveOptions);
		this.saveOptions = saveOptions;
		this.writer = writer;
		this.styleFactory = new FontFamilyResolver(document, saveOptions);
		this.resources = resources;
		this.shapeRenderer = shapeRenderer;
	}

	/**
	 * 将节（Section）的属性写入当前HTML元素。导出页面设置或页边距时为每个节写入编号的 class 属性。
	 * @param section 要写入的节
	 * */
	final void writeSection(Section section) {

		// The counter increments before use, so the first qualifying section gets the name built
		// from "Section" and 1, the third from "Section" and 3; uniqueClassName is then applied to
		// that name.
		if (saveOptions.getExportPageSetup() || saveOptions.getExportPageMargins()) {
			sectionCount += 1;
			String sectionCls = "Section" + NumberParser.format(sectionCount);
			writer.getXmlWriter().setAttribute("class", this.cssClassNamer.uniqueClassName(sectionCls));
		}

		PropertySet3 sectionStyle = new PropertySet3();
		// The break-before style is requested only for sections that are not their parent's first
		// child, and only when the stylesheet is linked.
		this.writePageSetup(section.getPageSetup(), sectionStyle,
				!section.isFirstChild() && this.saveOptions.isCssStylesheetLinked());
		this.applyStyle(sectionStyle);
	}

	/** 基于Font对象将字符格式写入当前HTML元素的 class 和 style 属性。
	 * @param font 字体
	 * @param styleIndex 传给字体样式转换的参数
	 * @param option 传给字体样式转换的参数
	 * @param style 附加合并的样式，可以为 null */
	final void writeFont(Font font, int styleIndex, int option, PropertySet3 style) throws Exception {

		// 设置字体样式对应的 class 属性
		this.writeFontClass(font);

		// Font properties go in first and the caller's extra style is merged in afterwards, so the
		// merge sees the complete font set; styleIndex and option are passed through unchanged.
		PropertySet3 cssStyle;
		// 创建Css样式属性集合
		FontDefaults.applyFont(cssStyle = new PropertySet3(), font, styleIndex, option, this.styleFactory, this.resources,
				this.saveOptions.getExportRoundtripInformation());

		if (style != null) {
			cssStyle.merge(style);
		}
		this.applyStyle(cssStyle);
	}

	/**
	 * 将段落的 class 和 style 属性写入当前HTML元素，同时处理列表层级缩进。
	 * @param paragraph 段落
	 * @param pseudoProps 段落属性
	 * @param styleHint 传给段落缩进计算的标志
	 * @param numberingDepth 段落列表层级
	 * @param childNode 传给列表样式的标志
	 */
	final void writeParagraph(Paragraph paragraph, FrameProperties pseudoProps, boolean styleHint, int numberingDepth,
			boolean childNode) throws Exception {
		// 设置格式
		this.writeParagraphClass(paragraph);

		// numberingDepth is passed as the tableDepth argument of createParagraphStyle.
		PropertySet3 style = this.createParagraphStyle(paragraph, pseudoProps, numberingDepth);
		int paragraphDirection = CssValueUtils.paragraphDirection(paragraph);
		ParagraphIndent info = ParagraphIndent.fromParagraph(paragraph, styleHint, saveOptions.getPrettyFormat());
		// The indent info's label overhang is stored on the current element through setWeight.
		writer.getXmlWriter().getCurrentElement().setWeight(info.getLabelOverhang());
		// 减去外层已应用的缩进
		for (int i = 0; i < indentStack.getCount(); i++) {
			// Each enclosing indent is subtracted so the margin becomes relative to the parent
			// element. For example, with stack entries 36 and 18, a left margin of 72 becomes 18.
			// The relative margin plus padding is then pushed for nested paragraphs; a missing
			// popIndent would leave a stale amount subtracted from later paragraphs.
			info.setLeftMargin(info.getLeftMargin() - indentStack.getAt(i));
		}
		// 记录本层的缩进
		indentStack.push(info.getLeftMargin() + info.getLeftPadding());
		info.applyTo(style, paragraphDirection, paragraph.getParagraphFormat().getBidi());
		// The list style is built from the same indent info after the relative margin has been
		// applied to the style.
		ParagraphCssUtils.applyListStyle(style, paragraph, styleFactory, resources, info, false, childNode);
		this.applyStyle(style);
	}

	/** 移除缩进栈中的最后一个缩进值。 */
	final void popIndent() {
		this.indentStack.getCount();
		// Removes the entry pushed by the most recent writeParagraph whose element has not been
		// popped yet.
		this.indentStack.removeAt(this.indentStack.getCount() - 1);
	}

	/** 将段落列表标签的样式写入当前HTML元素。
	 * @param paragraph The document paragraph. */
	final void writeListLabel(Paragraph paragraph) throws Exception {
		// A bullet image is written only when the list label has a shape and a positive font size;
		// otherwise listItemStyle receives null content.
		double fontSize = paragraph.getListLabel().getFont().getSize();
		Shape shape;
		String content = null;
		if (((shape = ListLabelInfo.forParagraph(paragraph).getShape()) != null) && (fontSize > 0)) {
			content = this.shapeRenderer.writeBulletImage(shape, fontSize);
		}
		this.applyStyle(ParagraphCssUtils.listItemStyle(this.saveOptions, paragraph, content));
	}

	/** 将表格的 class 和 style 属性写入当前HTML元素。
	 * @param table table
	 * @param windowWidth windowWidth
	 * @param isSubTable isSubTable */
	final void writeTable(Table table, double windowWidth, boolean isSubTable) throws Exception {
		// The class attribute is settled before the style so applyStyle works on the element's
		// final class.
		this.addTableClass(table);
		// 组装table标签的Css属性
		PropertySet3 tableCssStyle = NodeUtils.tableAttributes(table, windowWidth, this.saveOptions.getTableWidthOutputMode(),
				isSubTable, this.saveOptions.getExportRoundtripInformation());
		this.applyStyle(tableCssStyle);
	}

	/** 将表格行的样式写入当前HTML元素。
	 * @param row */
	final void writeRow(CffTable row) {
		PropertySet3 rowStyleProperty3 = NodeUtils.rowAttributes(row);
		// In round-trip mode a row height rule of 1 is recorded as -aw-height-rule: exactly on top
		// of the standard row attributes.
		if (this.saveOptions.getExportRoundtripInformation() && (row.getRow().getRowFormat().getHeightRule() == 1)) {
			rowStyleProperty3.addLiteral("-aw-height-rule", "exactly");
		}
		this.applyStyle(rowStyleProperty3);
	}

	/** 将表格单元格的样式写入当前HTML元素。
	 * @param cell *
	 * @param sameRowAsPrevious *
	 */
	final void writeTableCell(CellLayout cell, boolean sameRowAsPrevious) {
		// sameRowAsPrevious and the table width mode are passed through to the cell attribute
		// builder unchanged.
		PropertySet3 cellCssStyle = NodeUtils.cellAttributes(cell, this.saveOptions.getTableWidthOutputMode(),
				sameRowAsPrevious, this.saveOptions.getExportRoundtripInformation());
		this.applyStyle(cellCssStyle);
	}

	/**
	 * Builds the body-level style: the background shape's fill when the document has one, plus
	 * defaults from the style with id 0 when the stylesheet type is 0.
	 */
	final void writeBackground() throws Exception {
		PropertySet3 cssStyle = new PropertySet3();

		// 背景存在时将背景设置到样式属性集合之中
		if (this.document.getBackgroundShape() != null) {
			Shape backgroundShape;
			cssStyle.merge(NodeUtils.shapeBackground(backgroundShape = this.document.getBackgroundShape(),
					this.shapeRenderer));
		}
		// Only stylesheet type 0 copies the default paragraph and font properties into this inline
		// style.
		if (this.saveOptions.getCssStyleSheetType() == 0) {
			this.writeDefaultStyles(cssStyle);
		}
		applyStyle(cssStyle);
	}

	/** 将制表位的样式写入当前HTML元素。
	 * @param tabStop *
	 * @param characterPosition 宽度
	 */
	final void writeTabStop(TabStopInfo tabStop, double characterPosition, Font font, String innerHtml) throws Exception {
		// When a font is given, its properties are applied with style index 3, option 0 and no
		// shading resources.
		PropertySet3 tabStopStyle = new PropertySet3();

		if (font != null) {
			FontDefaults.applyFont(tabStopStyle, font, 3, 0, styleFactory, null,
					saveOptions.getExportRoundtripInformation());
		}

		// An inline-block with the tab's width reserves the gap in the line; text-indent 0 stops
		// an inherited paragraph first-line indent from shifting the tab's content.
		tabStopStyle.addLiteral("display", "inline-block");
		tabStopStyle.addScaled("width", characterPosition, 4);
		tabStopStyle.addScaled("text-indent", 0.0, 4);
		// Tab-stop round-trip properties are written only for non-default stops, and the leader
		// only when it is nonzero.
		if (saveOptions.getExportRoundtripInformation() && !tabStop.isDefaultStop()) {
			tabStopStyle.addLiteral("-aw-tabstop-align", CssUtils.tabAlignmentToCss(tabStop.getAlignment()));
			tabStopStyle.addScaled("-aw-tabstop-pos", tabStop.getPosition(), 4);
			if (tabStop.getLeader() != 0) {
				tabStopStyle.addLiteral("-aw-tabstop-leader", CssUtils.tabLeaderToCss(tabStop.getLeader()));
			}
		}
		if (saveOptions.getExportRoundtripInformation() && StringUtil.hasText(innerHtml)) {
			tabStopStyle.addKeyword("-aw-font-family", innerHtml);
		}

		applyStyle(tabStopStyle);
	}

	/**
	 * Writes a caller-built style set directly, with no class handling.
	 */
	final void writeCurrentStyle(PropertySet3 style) {
		applyStyle(style);
	}

	/**
	 * Relative left indents (margin plus padding) of paragraphs whose elements are still open,
	 * innermost last.
	 */
	private IndentStack indentStack = new IndentStack();

	/**
	 * 创建段落样式。
	 * @param paragraph：需要创建样式对象的段落
	 * @param frameProps：段落属性
	 * @param tableDepth：传给段落样式构建的层级
	 */
	final PropertySet3 createParagraphStyle(Paragraph paragraph, FrameProperties frameProps, int tableDepth)
			throws Exception {
		paragraph.getDocument();
		// computeMetrics fills three output holders; only the hanging indent feeds the CSS
		// builder.
		RefDouble firstLineIndent = new RefDouble(0.0);
		RefDouble hangingIndent = new RefDouble(0.0);
		RefBoolean isSameLabelRunStyle = new RefBoolean(false);
		paragraph.computeMetrics(firstLineIndent, hangingIndent, isSameLabelRunStyle);
		firstLineIndent.get();
		double hangingIndent2 = hangingIndent.get();
		isSameLabelRunStyle.get();

		PropertySet3 paragraphCssStyle;
		int paraDirection = CssValueUtils.paragraphDirection(paragraph);
		// The frame properties are wrapped in a ParagraphFormat together with the document styles.
		// Whether the style matches the previous or next paragraph is also passed to the builder.
		ParagraphFormat paraFormat = new ParagraphFormat(frameProps, document.getStyles());
		paragraphCssStyle = ParagraphCssBuilder.buildStyle(paragraph, paraFormat,
				hangingIndent2, tableDepth, ParagraphCssBuilder.sameStyleAsPrevious(paragraph),
				ParagraphCssBuilder.sameStyleAsNext(paragraph), paraDirection, this.saveOptions.getExportRoundtripInformation());
		return paragraphCssStyle;
	}

	/**
	 * Removes the element's class, then writes the class for the paragraph's style id. No class is
	 * written when naming is off or the id lies in 0..6; for example, id 4 writes none and id 15
	 * writes one.
	 */
	final void writeParagraphClass(Paragraph pa) {
		int styleId;
		// 移除当前元素的 class 属性
		this.writer.getXmlWriter().getCurrentElement().getAttributeList().removeAttribute("class");

		// 判断类名称生成器是否已启用
		if (!this.cssClassNamer.isClassNamingEnabled()) {
			return;
		}

		// 样式标识在 0 到 6 之间时不写入 class
		if ((styleId = pa.getParagraphProperties().getStyleId()) >= 0 && styleId <= 6) {
			return;
		}
		addClassAttribute(cssClassNamer.styleClassName(styleId));
	}

	/**
	 * Empty or null names are skipped; others go through uniqueClassName before being set.
	 */
	private void addClassAttribute(String cls) {
		if (StringUtil.hasText(cls)) {
			writer.getXmlWriter().setAttribute("class", cssClassNamer.uniqueClassName(cls));
		}
	}

	/** 移除当前元素的 class 属性，类名生成启用且字体样式标识不为 10 时，写入该样式对应的类名。
	 * @param font 字体
	 */
	private void writeFontClass(Font font) {
		// The class is removed even when naming is disabled, so a stale class never stays on a
		// reused element.
		int styleId;
		writer.getXmlWriter().getCurrentElement().getAttributeList().removeAttribute("class");

		if (!cssClassNamer.isClassNamingEnabled()) {
			return;
		}
		if ((styleId = font.getStyleId()) == 10) {
			return;
		}

		addClassAttribute(cssClassNamer.styleClassName(styleId));
	}

	/**
	 * 向当前 HTML 表格元素添加样式类别。
	 * 先删除 class 属性；类名生成已启用、导出 Round trip 信息且表格样式标识不为 11 时，写入该样式对应的类名。
	 * @param table 表格
	 */
	private void addTableClass(Table table) {

		// The class is removed before any early return, so a table that gets no class also keeps
		// none from earlier.
		this.writer.getXmlWriter().getCurrentElement().getAttributeList()
				.removeAttribute("class");

		// 类命名是否启用，如果为false 就立即返回不创建类。
		if (!this.cssClassNamer.isClassNamingEnabled()) {
			return;
		}
		if (!this.saveOptions.getExportRoundtripInformation()) {
			return;
		}
		int styleId;
		if ((styleId = table.getStyle().getStyleId()) == 11) {
			return;
		}
		addClassAttribute(cssClassNamer.styleClassName(table.getStyle().getStyleId()));
	}

	/**
	 * 应用样式到当前 HTML 元素：移除 style 属性，解析样式属性，结果不为空时写入。
	 */
	private void applyStyle(PropertySet3 style) {
		CssDeclarations sheet;
		// Removed before resolving so an existing style attribute on the element does not enter
		// the computed styles.
		writer.getXmlWriter().getCurrentElement().getAttributeList().removeAttribute("style");

		// Without a resolver the full property set is written unreduced.
		if (inlineStyleResolver != null) {
			sheet = inlineStyleResolver.resolveStyle(writer.getXmlWriter().getCurrentElement(), style);
		} else {
			sheet = style.toSheet();
		}

		writer.getXmlWriter().getCurrentElement().getAttributeList().removeAttribute("style");

		// When every property is redundant, no style attribute is written at all.
		if (sheet.getCount() != 0) {
			writer.getXmlWriter().writeDeclarations(sheet);
		}
	}

	/** 写入节的文字方向样式，并按需写入分节起始样式。 */
	private void writePageSetup(PageSetup pageSetup, PropertySet3 style, boolean isStartSection) {
		int direction;
		// Writing-mode is written only for a nonzero direction flag and only when the stylesheet
		// is not linked. The standard, -webkit and -moz forms share one value, while -ms uses
		// directionName.
		if (((direction = CssValueUtils.toBidiFlag(pageSetup.getTextDirection())) != 0)
				&& !saveOptions.isCssStylesheetLinked()) {
			String writingMode = CssValueUtils.writingModeName(direction);
			style.addLiteral("writing-mode", writingMode);
			style.addLiteral("-ms-writing-mode", CssValueUtils.directionName(direction));
			style.addLiteral("-webkit-writing-mode", writingMode);
			style.addLiteral("-moz-writing-mode", writingMode);
		}

		if (isStartSection) {
			ParagraphCssUtils.applyBreakBefore(pageSetup.getSectionStart(), style);
		}
	}

	/**
	 * Reads paragraph (flag 65) and run (flag 33) properties from the style with id 0, converts
	 * them to CSS, and copies only the nine listed properties into the given style.
	 */
	private void writeDefaultStyles(PropertySet3 style) throws Exception {
		// 获取样式标识为 0 的样式
		Style normalStyle = document.getStyles().get(0, true);

		// 段落属性
		FrameProperties paraFormat = new FrameProperties();
		// Paragraph and run properties are rendered together into one frame style so a single
		// sheet can be read back by name.
		normalStyle.fillParagraphProperties(paraFormat, 65);
		// Run
		PropertyCollection2 runFormat = new PropertyCollection2();
		normalStyle.fillRunProperties(runFormat, 33);
		PropertySet3 frameStyle = NodeUtils.frameAttributes(paraFormat, true, saveOptions.getExportRoundtripInformation());
		NodeUtils.applyRunFormat(runFormat, frameStyle, true, styleFactory, resources, document.getFormattingContext(), saveOptions.getExportRoundtripInformation());
		CssDeclarations block = frameStyle.toSheet();

		String[] propNames = {
				"text-align", "font-family", "font-size", "font-weight", "font-style", "line-height", "widows",
				"orphans",
				"color"
		};
		// addIfNotNull skips properties the default style did not produce, so only the listed
		// names that are present get added.
		CopyOnWritePropertyMap map = new CopyOnWritePropertyMap();
		for (String name : propNames) {
			map.addIfNotNull(block.getDeclaration(name));
		}
		for (Declaration decl : map) {
			style.add(decl);
		}
	}
}
