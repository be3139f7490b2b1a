package com.drarorel.tika.asp.words;


import com.drarorel.tika.asp.words.internal.IntParser;
import com.drarorel.tika.asp.words.internal.IntStack;
import com.drarorel.tika.asp.words.internal.StringUtil2;
import com.drarorel.tika.asp.words.ref.RefBoolean;
import com.drarorel.tika.asp.words.ref.RefDouble;

/**
*HTML节点到CSS样式的转换器
*
*作用
*将各种Word文档元素（节、段落、表格、字体、列表标签、制表位等）的格式映射成CSS属性
*并写入当前输出元素的class和style属性
*
*核心功能模块
*1区块级导出功能
*exportSection()                      : 处理文档区块（Section）→ class与书写方向样式
*exportParagraph()                    : 处理段落 → class + 样式
*popListMargin()                      : 移除最近记录的列表缩进
*exportListLabel()                    : 处理编号标签 → 图片或文本样式
*exportTable()                        : 处理表格 → 表格样式
*exportRow()                          : 处理行 → 行样式
*exportCellBlock()                    : 处理单元格 → 单元格样式
*exportDocumentStyles()               : 处理背景/默认样式 → body样式
*
*2字符级导出功能
*exportFont()                         : 处理字体 → 字体族、字号、颜色等
*exportTabStop()                      : 处理制表符 → 内联样式
*
*3辅助工具功能
*writeStyle()                         : 写出给定的StyleBlock
*createParagraphStyle()               : 创建完整的段落样式块
*applyParagraphClass()                : 为段落元素添加CSS类名
*applyFontClass()                     : 为文本元素添加CSS类名
*applyTableClass()                    : 为表格元素添加CSS类名
*flushStyle()                         : 经CssStyleResolver精简后写入style属性
*applyPageSetup()                     : 写入节的书写方向与分页
*writeDefaultStyle()                  : 写入文档默认样式
*addClassAttribute()                  : 添加CSS类属性
*
*4私有状态管理
*listMargins                          : 列表缩进边距栈
*sectionCount                         : 文档区块计数器
*output: PackageWriter                : 输出写入器（XML DOM构建）
*/
final class HtmlNodeExporter
{
	//节计数器  由exportSection()递增，用于生成节的class名
	private int sectionCount;
	//CSS类名的命名
	private CssNaming cssNaming;
	//用于写入输出的写入器类  提供对当前输出元素的访问
	private PackageWriter output;
	//文档
	private Document document;
	//写入输出的所有首选项的保存选项类
	private HtmlSaveOptions options;
	//解析文档字体的方法的类
	private FontFamilyResolver valueResolver;
	/**
	 * Passed to FontStyles.applyFont, ListStyleHelper.applyListStyle and NodeUtils.applyFont;
	 * exportTabStop passes null instead.
	 */
	private ShadingStack resourceSaver;
	//辅助类，用于导出形状图像
	private ShapeImageWriter shapeImageSaver;
	//计算需要写出的最小样式集
	private CssStyleResolver styleResolver;
	/**
	 * The constructor always creates styleResolver, so every flushStyle call goes through
	 * CssStyleResolver.resolveStyle.
	 */
	HtmlNodeExporter(Document document, CssNaming cssNaming, PackageWriter output, HtmlSaveOptions options, ShadingStack resourceSaver, ShapeImageWriter shapeImageSaver)
	{
		this.document = document;
		this.cssNaming = cssNaming;
		this.styleResolver = new CssStyleResolver(cssNaming, options);
		this.options = options;
		this.output = output;
		this.valueResolver = new FontFamilyResolver(document, options);
		this.resourceSaver = resourceSaver;
		this.shapeImageSaver = shapeImageSaver;
	}

	///<summary>
	///Helper list to record indents of list items leading upto a paragraph.
	///Paragraph left margin is reduced by this value.
	///</summary>

	private java.util.ArrayList<Double> listMargins = new java.util.ArrayList<Double>();

	/**
	 * Writes the class first, then the writing-mode and page-break style, to the current output
	 * element.
	 */
	final void exportSection(Section section)
	{
		if (options.getExportPageSetup() || options.getExportPageMargins())
		{
			// Counts only sections exported while page setup or margins are enabled, so the
			// classes run Section1, Section2 and so on, with no gaps.
			sectionCount++;

			this.output.getTreeBuilder().addAttribute("class", this.cssNaming.toCssClass(("Section" + IntParser.toInvariantString(sectionCount))));
		}

		StyleBlock css = new StyleBlock();
		// A page break can be written only for a section that is not the first child and only when
		// the layout is updated.
		applyPageSetup(section.getPageSetup(), css, !section.isFirstChild() && options.isLayoutUpdated());
		flushStyle(css);
	}

	/**
	 * The class is set before the style, and the style is resolved against the current element's
	 * ancestors.
	 */
	final void exportFont(Font font, int characteristics, int manualChangesTrackingMode, StyleBlock styleBuilder) throws Exception
	{
		applyFontClass(font);
		StyleBlock css;

		FontStyles.applyFont(css = new StyleBlock(), font, characteristics, manualChangesTrackingMode, valueResolver, resourceSaver, options.getExportRoundtripInformation());
		if (styleBuilder != null)
		{
			// styleBuilder is folded into the font style so both reach the single style attribute.
			css.merge(styleBuilder);
		}
		flushStyle(css);
	}

	/**
	 * Each call pushes exactly one entry on listMargins; the caller must call popListMargin once
	 * per call to keep the stack in step with the nesting.
	 */
	final void exportParagraph(Paragraph paragraph, ParagraphAttrCollection paragraphProperties, boolean isListItemsParent, int manualChangesTrackingMode, boolean forNewList) throws Exception
	{
		applyParagraphClass(paragraph);
		StyleBlock pareStyle = createParagraphStyle(paragraph, paragraphProperties, manualChangesTrackingMode);
		
		int pageOrientation = StyleValueHelper.getPageOrientation(paragraph);

		ListIndent indent = ListIndent.createForParagraph(paragraph, isListItemsParent, options.getPrettyFormat());

		output.getTreeBuilder().getCurrent().setWeight(indent.getLabelOverhang());

		// Subtract the indents of the enclosing list levels from the left margin.
		for (int i = 0; i < listMargins.size(); i++)
		{
			// Example: recorded margins 36 and 18, paragraph left margin 72 → 72 - 36 - 18 = 18.
			indent.setLeftMargin(indent.getLeftMargin() - listMargins.get(i));
		}

		// Record this paragraph's indent for the paragraphs that follow.
		listMargins.add(indent.getLeftMargin() + indent.getLeftPadding());

		// Apply only after the left margin is reduced, so the written margin is relative to the
		// enclosing list levels.
		indent.apply(pareStyle, pageOrientation, paragraph.getParagraphFormat().getBidi());
		ListStyleHelper.applyListStyle(pareStyle, paragraph, valueResolver, resourceSaver, indent, false, forNewList);

		flushStyle(pareStyle);
	}

	/**
	 * Removes the top entry pushed by exportParagraph. It must not be called more often than
	 * exportParagraph.
	 */
	final void popListMargin()
	{
		int count = listMargins.size();
		listMargins.remove(listMargins.size() - 1);
	}

	///<summary>
	///Convert a list label into HTML. Either an image or styled bullet character.
	///</summary>

	final void exportListLabel(Paragraph parent) throws Exception
	{
		// The label font size scales the image. With a size of 0 or less, or no shape, imageUrl
		// stays null.
		double fontSize = parent.getListLabel().getFont().getSize();
		String imageUrl = null;

		//The label is an image. Retrieve the label image and add it to the list content style.
		Shape shape = ListLabelHelper.forParagraph(parent).getShape();
		if (shape != null && fontSize > 0)
		{
			imageUrl = shapeImageSaver.convertScaled(shape, fontSize);
		}

		StyleBlock css = ListStyleHelper.createListItemStyle(options, parent, imageUrl);

		flushStyle(css);
	}

	final void exportTable(Table table, double pageWidth, boolean isNested) throws Exception
	{
		applyTableClass(table);

		StyleBlock css = NodeUtils.tableStyle(table, pageWidth, options.getTableWidthOutputMode(), isNested, options.getExportRoundtripInformation());

		flushStyle(css);
	}

	/**
	 * Table style with the left indent the table writer worked out (in points) in place of the
	 * table's own; a floating table's width is not limited.
	 */
	final void writeTableStyle(Table table, double indent, boolean isFloating) throws Exception
	{
		applyTableClass(table);

		StyleBlock css = NodeUtils.tableStyle(table, 0.0, options.getTableWidthOutputMode(), isFloating, options.getExportRoundtripInformation());
		if (table.getAlignment() != TableAlignment.CENTER && table.getAlignment() != TableAlignment.RIGHT && indent != table.getLeftIndent())
			css.setLength("margin-left", indent, 4);

		flushStyle(css);
	}

	final void exportRow(RowInfo RowInfo)
	{
		StyleBlock css = NodeUtils.rowStyle(RowInfo);
		// Height rule 1 is kept as the custom property -aw-height-rule only when round-trip
		// information is exported.
		if (options.getExportRoundtripInformation() && RowInfo.getRow().getRowFormat().getHeightRule() == HeightRule.EXACTLY)
		{
			css.setStringValue("-aw-height-rule", "exactly");
		}

		flushStyle(css);
	}

	final void exportCellBlock(CellInfo cell, boolean isFirstRow) throws Exception
	{
		StyleBlock css = NodeUtils.cellStyle(cell, options.getTableWidthOutputMode(), isFirstRow, options.getExportRoundtripInformation());

		flushStyle(css);
	}

	final void exportDocumentStyles() throws Exception
	{
		StyleBlock css = new StyleBlock();
		if (document.getBackgroundShape() != null)
		{
			Shape backgroundShape = document.getBackgroundShape();
			css.merge(NodeUtils.shapeStyle(backgroundShape, shapeImageSaver));
		}
		// The default document style is written inline only for style sheet type 0.
		if (options.getCssStyleSheetType() == 0)
		{
			writeDefaultStyle(css);
		}

		flushStyle(css);
	}

	/// <summary>
	/// Exports tab stop information as an inline-block span style.
	/// </summary>

	final void exportTabStop(TabStopValue tabStop, double exportedTabWidth,
	   Font font, String cssFontName) throws Exception
	{
		StyleBlock css = new StyleBlock();

		if (font != null)
		{
			FontStyles.applyFont(css, font, 3, 0, valueResolver, null, options.getExportRoundtripInformation());
		}

		//A tab stop is emulated as a span of specific width.
		css.setStringValue("display", "inline-block");
		// The width is the tab width computed by the caller, not the tab stop position.
		css.setLength("width", exportedTabWidth, 4);
		// text-indent is inherited in CSS and would shift the inline-block content, so it is reset
		// to 0.
		css.setLength("text-indent", 0.0, 4);

		//Non-default tab stops store their alignment, position and leader as custom style properties.
		if (options.getExportRoundtripInformation() && !tabStop.isDefaultStop())
		{
			css.setStringValue("-aw-tabstop-align",
				 CssValueParser.tabStopToCss(tabStop.getAlignment()));

			css.setLength("-aw-tabstop-pos", tabStop.getPosition(), 4);

			// Leader 0 writes no -aw-tabstop-leader property.
			if (tabStop.getLeader() != TabLeader.NONE)
			{
				css.setStringValue("-aw-tabstop-leader",
					 CssValueParser.tabLeaderToCss(tabStop.getLeader()));
			}
		}

		if (options.getExportRoundtripInformation() && StringUtil2.isNotEmpty(cssFontName))
		{
			css.setKeyword("-aw-font-family", cssFontName);
		}

		flushStyle(css);
	}

	final void writeStyle(StyleBlock css)
	{
		flushStyle(css);
	}

	final StyleBlock createParagraphStyle(Paragraph paragraph, ParagraphAttrCollection paragraphProperties, int columnOfCurrentParagraph) throws Exception
	{
		// measureLayout fills all three references, but only the right indent is passed on.
		paragraph.getDocument();
		RefDouble leftIdent = new RefDouble(0), rightIndent = new RefDouble(0);

		RefBoolean containsBullet = new RefBoolean(false);
		paragraph.measureLayout(leftIdent, rightIndent, containsBullet);

		return HeadTable.computeStyle(paragraph,
			  new ParagraphFormat(paragraphProperties, document.getStyles()),
			  rightIndent.get(),
			  columnOfCurrentParagraph,
			  HeadTable.sameStyleAsPrevious(paragraph),
			  HeadTable.sameStyleAsNext(paragraph),
			  StyleValueHelper.getPageOrientation(paragraph),
			  options.getExportRoundtripInformation());
	}

	final void applyParagraphClass(Paragraph paragraph)
	{
		// The old class is removed before any early return, so a stale class never survives on a
		// reused element.
		output.getTreeBuilder().getCurrent().getAttributes().remove("class");

		if (!cssNaming.isEnabled())
			return;

		//Styles with index 0 to 6 get no class.
		int styleId = paragraph.getParagraphStyle(0).getIndex();
		// Style indexes 0 to 6 are written without a class, including when naming is enabled.
		if (styleId >= 0 && styleId <= 6)
			return;

		String className = cssNaming.classNameFor(styleId);
		addClassAttribute(className);
	}

	private void addClassAttribute(String className)
	{
		if (StringUtil2.isNotEmpty(className))
		{
			this.output.getTreeBuilder().addAttribute("class", this.cssNaming.toCssClass(className));
		}
	}

	private void applyFontClass(Font font)
	{
		output.getTreeBuilder().getCurrent().getAttributes().remove("class");

		if (!cssNaming.isEnabled())
			return;

		int styleId = font.getStyleId();
		// Style id 10 gets no class.
		if (styleId == 10)
			return;

		String className = cssNaming.classNameFor(styleId);
		addClassAttribute(className);
	}

	private void applyTableClass(Table table)
	{
		output.getTreeBuilder().getCurrent().getAttributes().remove("class");

		if (!cssNaming.isEnabled())
			return;

		// Table classes are written only together with round-trip information.
		if (!options.getExportRoundtripInformation())
			return;

		int styleId = table.getStyle().getIndex();
		// Style index 11 gets no class.
		if (styleId == 11)
			return;

		addClassAttribute(cssNaming.classNameFor(table.getStyle().getIndex()));
	}

	private void flushStyle(StyleBlock pareStyle)
	{
		//Clear old property map.
		output.getTreeBuilder().getCurrent().getAttributes().remove("style");

		// The resolver sees the element without its previous style, so only the new properties are
		// compared.
		PropertySet collection = styleResolver != null
			 ? this.styleResolver.resolveStyle(output.getTreeBuilder().getCurrent(), pareStyle)
			 : pareStyle.build();

		// resolveStyle can leave the attribute in place, so it is removed again before writing.
		output.getTreeBuilder().getCurrent().getAttributes().remove("style");

		//Do not write empty style like this: style="".
		if (collection.getCount() != 0)
			output.getTreeBuilder().addStyle(collection);
	}

	private void applyPageSetup(PageSetup pageSetup, StyleBlock style, boolean isStartOfSectionPage)
	{
		//If layout is not updated, export the section's text direction here.
		int textDirection = StyleValueHelper.toDirectionIndex(pageSetup.getTextDirectionCode());

		// Direction index 0 writes no writing-mode. With an updated layout, the direction is not
		// exported here.
		if (textDirection != 0 && !options.isLayoutUpdated())
		{
			String mode = StyleValueHelper.writingModeName(textDirection);
			style.setStringValue("writing-mode", mode);
			// Only the -ms- variant uses the bidi name; the other three repeat the writing-mode
			// name.
			style.setStringValue("-ms-writing-mode", StyleValueHelper.bidiName(textDirection));

			style.setStringValue("-webkit-writing-mode", mode);
			style.setStringValue("-moz-writing-mode", mode);
		}

		// isStartOfSectionPage is true only for non-first sections with an updated layout.
		if (isStartOfSectionPage)
			ListStyleHelper.applyPageBreakBefore(pageSetup.getSectionStart(), style);
	}

	private void writeDefaultStyle(StyleBlock style) throws Exception
	{
		//Copies selected paragraph and font properties of the default style into the given style.
		Style markup = document.getStyles().getByIndex(0, true);

		ParagraphAttrCollection propertyCollection = new ParagraphAttrCollection();
		// 65 and 33 select which paragraph and run attributes are copied from style 0.
		markup.applyParaAttrs(propertyCollection, 65);
		RunAttrCollection letterFormat = new RunAttrCollection();
		markup.applyRunAttrs(letterFormat, 33);

		StyleBlock markupStyle = NodeUtils.frameStyleFor(propertyCollection, true, options.getExportRoundtripInformation());

		//Add font formatting.
		NodeUtils.applyFont(letterFormat, markupStyle, true, valueResolver, resourceSaver, document.getThemeOrNull(), options.getExportRoundtripInformation());

		// Only these nine properties reach the body style, in this order. Others computed for the
		// default style are dropped.
		final String[] fontStyleName = { "text-align", "font-family",
		 "font-size",
		 "font-weight",
		 "font-style",
		 "line-height",
		 "widows",
		 "orphans",
		 "color"
		};

		PropertySet letterCollection = markupStyle.build();
		PropertyMapBuilder finalProperties = new PropertyMapBuilder();
		for (String name : fontStyleName)
		{
			// addIfPresent skips names that the default style did not produce.
			finalProperties.addIfPresent(letterCollection.get(name));
		}

		for (CssDeclaration property : finalProperties)
			style.addProperty(property);
	}
}
