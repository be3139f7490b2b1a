/*
 * Exports a document tree to an OpenDocument text package, producing either an ODT or an ODT
 * template depending on the save format. save stores the caller's context, resets tracking flags
 * and runs initHandlers, which drives the whole pipeline: it creates style registries and
 * per-subsystem handlers, runs content, style and meta writers, and walks the document once in
 * export mode 6. During that walk each visit method hands its node to the matching handler.
 * Afterwards it writes settings, collects manifest entries, encrypts them when a password is set,
 * writes the manifest and saves the package. Handlers share this object's state through its
 * accessors: the current XmlWriter2 (replaced by createWriter), the export mode that selects text,
 * drawing or body behaviour, and many depth counters and flags. It also offers unit helpers that
 * format twips and points as cm or in, following the save options.
 */
package gti.cn.tika.words;

import java.util.ArrayList;

/**
 * 遍历文档树和管理所有导出器状态。 持有的计数和渲染标志文档遍历。 创建所有处理程序导出器并管理其生命周期。
 * 提供共享的工具方法，包括单位转换和度量格式化。
 */
final class ExportContext extends DocumentVisitor implements Saver {
    // 保存选项
	private ShapeSaver saveContext;
    // 文件管理
	private PackageParts odfPackage;
    /**
     * Name map that handlers reach through getSeenNames; it is created fresh in initHandlers.
     */
    private tika.words.internal.FloatArrayMap<String> seenNames;
    
    // 导出的XML
    private XmlWriter2 xmlWriter;
    
    // 使用的标志和计数器
    // 导出方式
    private int exportMode;
    private int styleDepth;
	private int cellDepth;
	private int pageDepth;
	private int spanDepth;
	private int rowDepth;
	private int groupDepth;
	/**
	 * Despite its name, this flag is read and written only through isImageStarted and
	 * setImageStarted.
	 */
	private boolean inTable;
	private int bookmarkCount;
	private int fieldCount;
    
	// 遍历位置标志
    private Node lastNode;
    private Section currentSection;
	private Paragraph currentParagraph;
	
	private int commentCount;
	private int textDepth;
	private int lineCount;
	private boolean inFrame;
	private boolean inField;
	private boolean inShape;
	private boolean inBookmark;
	
	private int nodeIndex;
	private int drawingCount;
	private int frameCount;
	private int shapeCount;
	private int sectionCount;
	private int tabCount;
	private int noteCount;
	private int paragraphCount;
	private boolean inMathObject;
	private boolean footerWritten;	
	private boolean headerWritten;
	private boolean inComment;

	/**
	 * Set at body start when the section start value is 2, cleared through
	 * clearSectionBreakPending, and reset to false by save.
	 */
	private boolean sectionBreakPending;

    // 注册表持有样式、列表和资产跟踪
	private StyleRegistry2 styleNames;
	private StyleRegistry2 charStyles;
	private StyleRegistry2 listStyles;
	private ArrayList<ManifestEntry> pendingEntries;
	private ArrayList<ManifestEntry> fontEntries;
	private ArrayList<ManifestEntry> mathEntries;
	private ArrayList<Node> skippedNodes;
	private ListItemCollection listItems;
	
	private boolean inListItem;
	private boolean inTextBox;
	/**
	 * Read through isMathWritten; markMathWritten can only set it to true, and nothing shown here
	 * resets it.
	 */
	private boolean imageWritten;
	private boolean inGroupShape;
	private boolean inTableCell;
	private int listItemCount;

    // 导出处理程序按子系统拆分
    private InlineWriter runHandler;
    /**
     * Each handler is constructed in initHandlers with this context and is called from the
     * matching visit method, so none of them exists before save runs.
     */
    private ShapeHandler2 shapeHandler;
    private FieldExporter fieldHandler;
    private FootnoteHandler2 footnoteHandler;
    private HeaderFooterWriter headerFooterHandler;
    private CommentVisitor commentHandler;
    private OdtTableWriter tableHandler;
    private SectionWriter sectionHandler;
    private ParagraphFrameWriter paragraphHandler;
    private BookmarkWriter bookmarkHandler;
    private FormWriter documentEndHandler;
    private OdfContentWriter preprocessor;

	/**
	 * Opens a new package part and makes its writer the current xmlWriter, so every later write by
	 * any handler goes to this part until the next call; the part is registered in the package
	 * immediately, in creation order.
	 */
	final XmlWriter2 createWriter(String fileName) throws Exception {
		PackagePart part = new PackagePart(fileName);
		xmlWriter = new XmlWriter2(part, getSaveOptions().getPrettyFormat());
		odfPackage.getParts().add(part);
		return xmlWriter;
	}
	
    @Override
    public final SaveOutputParameters save(ShapeSaver context) throws Exception {
        // The context must be stored first because initHandlers, outputMimeType and getSaveOptions
        // all read it; the flags and list item collection are reset so that state from an earlier
        // save cannot leak into this export.
        saveContext = context;
        // state flags and pre-allocated collections
        inListItem = false;
        sectionBreakPending = false;
        footerWritten = false;
        headerWritten = false;
        listItems = new ListItemCollection();
        initHandlers();
        return new SaveOutputParameters(outputMimeType());
    }

    /**
     * Save format 60 maps to the ODT text MIME type and 61 to the template type; any other format
     * throws IllegalStateException. The method is called again for the manifest and for the
     * package save.
     */
    private String outputMimeType() {
        ShapeSaver context;
        if ((context = saveContext).saveOptions.getSaveFormat() == 60) {
            return "application/vnd.oasis.opendocument.text";
        }
        ShapeSaver context1;
        if ((context1 = saveContext).saveOptions.getSaveFormat() == 61) {
            return "application/vnd.oasis.opendocument.text-template";
        }
        throw new IllegalStateException("Unexpected save format type.");
    }

    /**
     * Runs the full export in a fixed order. Registries and lists exist before any handler is
     * built because handlers receive this context, and the package exists before the preprocessor
     * writes into it.
     */
    private void initHandlers() throws Exception {
        styleNames = new StyleRegistry2();
        charStyles = new StyleRegistry2();
        listStyles = new StyleRegistry2();
        pendingEntries = new ArrayList<>();
        fontEntries = new ArrayList<>();
        mathEntries = new ArrayList<>();
        skippedNodes = new ArrayList<>();
        embeddedFiles = new ArrayList<ManifestEntry>();
        fieldHandler = new FieldExporter(this);
        shapeHandler = new ShapeHandler2(this);
        documentEndHandler = new FormWriter(this);
        sectionHandler = new SectionWriter(this);
        paragraphHandler = new ParagraphFrameWriter(this);
        bookmarkHandler = new BookmarkWriter(this);
        footnoteHandler = new FootnoteHandler2(this);
        headerFooterHandler = new HeaderFooterWriter(this);
        runHandler = new InlineWriter(this);
        tableHandler = new OdtTableWriter(this);
        commentHandler = new CommentVisitor(this);
        seenNames = new tika.words.internal.FloatArrayMap<String>();
        this.odfPackage = new PackageParts();
        preprocessor = new OdfContentWriter(this);
        // The preprocessor writes first; skippedNodes is then emptied so entries it gathered do
        // not affect the style pass or the traversal that follow.
        preprocessor.write();
        skippedNodes.clear();

        {
            StylePreprocessor stylePreprocessor;
            (stylePreprocessor = new StylePreprocessor(this)).process();
        }

        {
            MetaWriter metaWriter;
            (metaWriter = new MetaWriter(this)).write();
        }

        // The traversal runs in mode 6, which is none of body, text or drawing mode, so helpers
        // that check isTextMode or isDrawingMode write nothing unless a handler switches the mode.
        exportMode = 6;
        final ExportContext self = this;
        saveContext.document.accept(this);

        {
            SettingsWriter settingsWriter;
            (settingsWriter = new SettingsWriter(this)).writeSettings();
        }

        // Manifest entries are collected only after the traversal and settings have added their
        // parts, so parts created later would get no entry.
        collectEmbeddedFiles();
        // Encryption happens before the manifest writer runs, so each entry already holds its
        // encryption data when the manifest is written.
        if (tika.words.internal.StringUtil.hasText(getSaveOptions().getPassword())) {
            encryptEmbeddedFiles();
        }

        {
            ManifestWriter manifestWriter;
            (manifestWriter = new ManifestWriter(this)).write(outputMimeType());
        }

        // The package is written with the same MIME type the manifest used and with the collected
        // embedded file entries.
        PackageParts packageParts;
        (packageParts = this.odfPackage).save(saveContext.writer, outputMimeType(), embeddedFiles);
    }

	/**
	 * Sets the listed counters and depths to zero; pageDepth, cellDepth, rowDepth and nodeIndex
	 * are left as they are.
	 */
	final void resetCounters() {
        listItemCount = 0;
        lineCount = 0;
        drawingCount = 0;
        frameCount = 0;
        sectionCount = 0;
        tabCount = 0;
        paragraphCount = 0;
        bookmarkCount = 0;
        fieldCount = 0;
		commentCount = 0;
        noteCount = 0;
        groupDepth = 0;
        shapeCount = 0;
        spanDepth = 0;
        styleDepth=0;
        textDepth = 0;
    }

	/**
     * 文档开始：重置节点索引，检查不支持的文档功能并清空列表状态
     * @param document
     * @return
     * @throws Exception
     */
    @Override
    public final int visitDocumentStart(Document document) throws Exception {
        // nodeIndex restarts at zero for each document visited.
        nodeIndex = 0;
        checkDocumentFeatures(document);
        listItems.clear();
        // The preprocessor's result becomes this visit's return value, so it decides how the
        // traversal continues.
        return preprocessor.writeDocument();
    }

	/**
	 * 文档结束，交给结束处理程序
	 * @param document
	 * @return
	 */
	@Override
	public final int visitDocumentEnd(Document document) {
		return documentEndHandler.finishBody();
	}

	/**
	 * 记录节是否从新页开始，并重置上一个节点
	 * @param body
	 * @return
	 */
	@Override
	public final int visitBodyStart(Body body) {
		// True only when the parent section's start value is 2; each body start overwrites the
		// previous value.
		sectionBreakPending = body.getParentSection().getPageSetup().getSectionStart() == 2;
		lastNode = null;
		return 0;
	}

	/**
	 * 主体结束时刷新挂起的书签
	 * @param body
	 * @return
	 */
	@Override
	public final int visitBodyEnd(Body body) throws Exception {
		// Bookmarks still pending at the end of a body are written here, so they do not carry over
		// into the next body.
		bookmarkHandler.flushPending();
		return 0;
	}

	/**
	 * 委托给节处理程序
	 * @param section
	 * @return
	 */
	@Override
	public final int visitSectionStart(Section section) {
		return sectionHandler.visitSectionStart(section);
	}

	/**
	 * 委托给节处理程序
	 * @param section
	 * @return
	 */
	@Override
	public final int visitSectionEnd(Section section) {
		return sectionHandler.closeSection();
	}

	/**
	 * 委托给段落处理程序，然后刷新挂起的书签
	 * @param paragraph
	 * @return
	 * @throws Exception
	 */
	@Override
	public final int visitParagraphStart(Paragraph paragraph) throws Exception {
		paragraphHandler.visitParagraphStart(paragraph);
		// The flush follows the paragraph start, so pending bookmarks are written after the
		// paragraph's opening output and not before it.
		bookmarkHandler.flushPending();
		return 0;
	}

	/**
	 * 委托给段落处理程序
	 * @param paragraph
	 * @return
	 * @throws Exception
	 */
	@Override
	public final int visitParagraphEnd(Paragraph paragraph) throws Exception {
		return paragraphHandler.visitParagraphEnd(paragraph);
	}

	/**
	 * 对齐方式为 0 的绝对位置制表符写为换行并跳过子树
	 * @param tab
	 * @return
	 * @throws Exception
	 */
	@Override
	public final int visitAbsolutePositionTab(AbsolutePositionTab tab) throws Exception {
		// Only alignment 0 is handled here; the other alignments fall back to the base visitor's
		// behaviour.
		if (tab.getAlignment() == 0) {
			writeTabBreak(tab);
			// Returning 1 skips the tab's subtree once the break has been written.
			return 1;
		}
		return super.visitAbsolutePositionTab(tab);
	}

	/**
	 * 前一个兄弟节点不是绝对位置制表符时，写入文本样式或 text:line-break
	 * @param tab
	 */
	private void writeTabBreak(AbsolutePositionTab tab) {
		// Nothing is written when the tab has no previous sibling or when that sibling is also an
		// AbsolutePositionTab, so several adjacent tabs produce output only for the first one.
		if (tab.getPreviousSibling() != null
				&& tika.words.internal.CollectionUtil.safeCast(tab.getPreviousSibling(), AbsolutePositionTab.class) == null) {
			// In text mode only an empty text style is emitted, named with the tracker's next text
			// name; the line break itself is written in drawing mode.
			if (isTextMode()) {
				{
					StyleTracker styleTracker;
					(styleTracker = new StyleTracker(this)).beginSimpleStyle(styleTracker.nextTextName(), "text");
					xmlWriter.endElementNamed("style:style");
				}
			}
			// Mode 0 is text mode but not drawing mode, so it gets the style only, whereas mode 1
			// is drawing mode only and gets only the span with text:line-break.
			if (isDrawingMode()) {
				{
					InlineWriter inlineWriter;
					(inlineWriter = new InlineWriter(this)).openSpan();
					xmlWriter.writeRaw("<text:line-break/>");
					inlineWriter.closeSpan();
				}
			}
			return;
		}
	}

	/**
	 * 委托给书签处理程序
	 * @param bookmarkStart
	 * @return
	 * @throws Exception
	 */
	@Override
	public final int visitBookmarkStart(BookmarkStart bookmarkStart) throws Exception {
		return bookmarkHandler.visitBookmarkStart(bookmarkStart);
	}

	/**
	 * 委托给书签处理程序
	 * @param bookmarkEnd
	 * @return
	 */
	@Override
	public final int visitBookmarkEnd(BookmarkEnd bookmarkEnd) {
		return bookmarkHandler.visitBookmarkEnd(bookmarkEnd);
	}

	/**
	 * 委托给脚注处理程序
	 * @param footnote
	 * @return
	 * @throws Exception
	 */
	@Override
	public final int visitFootnoteStart(Footnote footnote) throws Exception {
		return footnoteHandler.visitFootnoteStart(footnote);
	}

	/**
	 * 刷新挂起的书签后委托给脚注处理程序
	 * @param footnote
	 * @return
	 * @throws Exception
	 */
	@Override
	public final int visitFootnoteEnd(Footnote footnote) throws Exception {
		bookmarkHandler.flushPending();
		return footnoteHandler.visitFootnoteEnd(footnote);
	}

	/**
	 * 委托给页眉/页脚处理程序
	 * @param headerFooter
	 * @return
	 * @throws Exception
	 */
	@Override
	public final int visitHeaderFooterStart(HeaderFooter headerFooter) throws Exception {
		return headerFooterHandler.visitHeaderFooterStart(headerFooter);
	}

	/**
	 * 刷新挂起的书签后关闭页眉/页脚
	 * @param headerFooter
	 * @return
	 * @throws Exception
	 */
	@Override
	public final int visitHeaderFooterEnd(HeaderFooter headerFooter) throws Exception {
		bookmarkHandler.flushPending();
		return headerFooterHandler.visitHeaderFooterEnd(headerFooter);
	}

	/**
	 * 委托给批注处理程序
	 * @param comment
	 * @return
	 */
	@Override
	public final int visitCommentStart(Comment comment) {
		return commentHandler.visitCommentStart(comment);
	}

	/**
	 * 刷新挂起的书签后关闭批注
	 * @param comment
	 * @return
	 * @throws Exception
	 */
	@Override
	public final int visitCommentEnd(Comment comment) throws Exception {
		bookmarkHandler.flushPending();
		return commentHandler.visitCommentEnd();
	}

	/**
	 * 带有属性 885 的文本段先写注音，再作为内联元素写入
	 * @param run
	 * @return
	 * @throws Exception
	 */
	@Override
	public final int visitRun(Run run) throws Exception {
		// Runs carrying attribute 885 have their ruby written first; the run is still written as
		// ordinary inline text afterwards.
		if (run.getRunPr().hasAttr(885)) {
			runHandler.writeRuby(run);
		}
		return writeInline(run);
	}

	/**
	 * 作为内联元素写入
	 * @param specialChar
	 * @return
	 * @throws Exception
	 */
	@Override
	public final int visitSpecialChar(SpecialChar specialChar) throws Exception {
		return writeInline(specialChar);
	}

	/**
	 * 委托给内联处理程序
	 * @param inline
	 * @return
	 * @throws Exception
	 */
	private int writeInline(Inline inline) throws Exception {
		// 父节点类型为 35 时不输出
		if (inline.getParentNode().getNodeType() == 35) {
			// Returning 0 writes nothing for this node but lets the traversal go on.
			return 0;
		}
		return runHandler.writeInlineText(inline);
	}

	/**
	 * 委托给表处理程序
	 * @param table
	 * @return
	 * @throws Exception
	 */
	@Override
	public final int visitTableStart(Table table) throws Exception {
		return tableHandler.visitTableStart(table);
	}

	/**
	 * 委托给表处理程序
	 * @param table
	 * @return
	 * @throws Exception
	 */
	@Override
	public final int visitTableEnd(Table table) throws Exception {
		return tableHandler.visitTableEnd(table);
	}

	/**
	 * 委托给表处理程序
	 * @param row
	 * @return
	 * @throws Exception
	 */
	@Override
	public final int visitRowStart(Row row) throws Exception {
		return tableHandler.visitRowStart(row);
	}

	/**
	 * 委托给表处理程序
	 * @param row
	 * @return
	 * @throws Exception
	 */
	@Override
	public final int visitRowEnd(Row row) throws Exception {
		return tableHandler.visitRowEnd(row);
	}

	/**
	 * 委托.表处理程序
	 * @param cell
	 * @return
	 * @throws Exception
	 */
	@Override
	public final int visitCellStart(Cell cell) throws Exception {
		return tableHandler.visitCellStart(cell);
	}

	/**
	 * 委托.表处理程序
	 * @param cell
	 * @return
	 * @throws Exception
	 */
	@Override
	public final int visitCellEnd(Cell cell) throws Exception {
		return tableHandler.visitCellEnd(cell);
	}

	/**
	 * 委托.形状处理器（形）
	 * @param shape
	 * @return
	 * @throws Exception
	 */
	@Override
	public final int visitShapeStart(Shape shape) throws Exception {
		return shapeHandler.startShape(shape);
	}

	/**
	 * 委托.形状处理器（形）
	 * @param shape
	 * @return
	 * @throws Exception
	 */
	@Override
	public final int visitShapeEnd(Shape shape) throws Exception {
		return shapeHandler.endShape(shape);
	}

	/**
	 * 委托.形状处理器（GroupShape）
	 * @param groupShape
	 * @return
	 * @throws Exception
	 */
	@Override
	public final int visitGroupShapeStart(GroupShape groupShape) throws Exception {
		return shapeHandler.startShape(groupShape);
	}

	/**
	 * 委托.形状处理器（GroupShape）
	 * @param groupShape
	 * @return
	 * @throws Exception
	 */
	@Override
	public final int visitGroupShapeEnd(GroupShape groupShape) throws Exception {
		return shapeHandler.endShape(groupShape);
	}

	/**
	 * 委托给字段处理程序
	 * @param fieldStart
	 * @return
	 * @throws Exception
	 */
	@Override
	public final int visitFieldStart(FieldStart fieldStart) throws Exception {
		return fieldHandler.visitFieldStart(fieldStart);
	}

	/**
	 * 委托给字段处理程序
	 * @param fieldSeparator
	 * @return
	 */
	@Override
	public final int visitFieldSeparator(FieldSeparator fieldSeparator) {
		return fieldHandler.visitFieldSeparator(fieldSeparator);
	}

	/**
	 * 委托给字段处理程序
	 * @param fieldEnd
	 * @return
	 * @throws Exception
	 */
	@Override
	public final int visitFieldEnd(FieldEnd fieldEnd) throws Exception {
		return fieldHandler.visitFieldEnd(fieldEnd);
	}

	/**
	 * 将公式对象写为单独的 content.xml 部件并输出引用它的框架
	 * @param officeMath
	 * @return
	 * @throws Exception
	 */
	@Override
	public final int visitOfficeMathStart(OfficeMath officeMath) throws Exception {
		Run run;
		// A math object whose previous sibling is a run holding MathFieldData under attribute 885
		// is skipped entirely, together with its subtree.
		if ((run = tika.words.internal.CollectionUtil.safeCast(officeMath.getPreviousSibling(), Run.class)) != null) {
			MathFieldData mathFieldData;
			if ((mathFieldData = tika.words.internal.CollectionUtil.safeCast(run.getRunPr().getAttr(885),
					MathFieldData.class)) != null) {
				return 1;
			}
		}
		// Only the mode 6 pass registers a manifest entry and a separate part for a type 0 math
		// object, so running this visit more than once in mode 6 would add duplicates.
		if (exportMode == 6) {
			if (officeMath.getMathObject().getMathObjectType() == 0) {
				String id = officeMath.getId();
				ExportContext self = (ExportContext) this;
				// The part path is derived from the math id; for an id "m1" both the manifest
				// entry and the part are named "m1/content.xml".
				mathEntries.add(new ManifestEntry("text/xml",
						tika.words.internal.MessageFormatter.format("{0}/content.xml", id)));
				tika.words.internal.ByteBuffer2 buffer = new tika.words.internal.ByteBuffer2();
				// The formula is rendered into an in-memory buffer, and that buffer then becomes
				// the content of the new part.
				MathRenderer.render(officeMath, new XmlWriterWrapper(buffer, true), true);
				PackagePart part = new PackagePart(
						tika.words.internal.MessageFormatter.format("{0}/content.xml", id), buffer);
				this.odfPackage.getParts().add(part);
			}
		}
		// writeMathObject opens elements that visitOfficeMathEnd closes, so both check for type 0
		// and must stay in step.
		if (officeMath.getMathObject().getMathObjectType() == 0) {
			writeMathObject(officeMath);
		}
		return 0;
	}

	/**
	 * 访问公式中的批注，并在绘图模式下打开 draw:frame/draw:object 元素
	 * @param officeMath
	 * @throws Exception
	 */
	private void writeMathObject(OfficeMath officeMath) throws Exception {
		// Comment nodes (type 19, searched deep) inside the formula are visited while inMathObject
		// is true, so comment handling can tell it is inside math; the flag is cleared when the
		// loop ends.
		if (isTextMode() || isDrawingMode()) {
			Iterable childNodes;
			childNodes = officeMath.getChildNodes(19, true);
			inMathObject = true;
			for (Comment comment : (Iterable<Comment>) childNodes) {
				Comment current;
				(current = comment).accept(this);
			}
			inMathObject = false;
		}
		// Outside drawing mode nothing further is written, so a non-drawing pass produces no frame
		// for the formula.
		if (!isDrawingMode()) {
			return;
		}
		final ExportContext self;
		self = (ExportContext) this;
		// draw:frame and draw:object stay open after this method returns, and the xlink:href
		// points at the math id used as the part folder.
		xmlWriter.writeRaw("<draw:frame>");
		xmlWriter.startElement2("draw:object");
		xmlWriter.writeOpenTagWithAttribute("xlink:href", officeMath.getId());
	}

	/**
	 * 在绘图模式下关闭公式的 draw:object 和 draw:frame 元素
	 * @param officeMath
	 * @return
	 */
	@Override
	public final int visitOfficeMathEnd(OfficeMath officeMath) {
		// Closes the elements only when writeMathObject opened them: type 0, drawing mode, and a
		// mode other than 6.
		if (officeMath.getMathObject().getMathObjectType() == 0 && exportMode != 6) {
			if (isDrawingMode()) {
				ExportContext self = (ExportContext) this;
				xmlWriter.endElement("draw:object");
				xmlWriter.endElement("draw:frame");
			}
			return 0;
		}
		return 0;
	}

	/**
	 * 警告内容不支持
	 * @param subDocument
	 * @return
	 */
	@Override
	public final int visitSubDocument(SubDocument subDocument) {
		// Returns 0 after the warning, so the children are still visited, unlike the 1 returned
		// for nodes that are skipped.
		warnUnsupported(1,
				"Export of element 'SubDocument' is not supported to this format by Aspose.Words.");
		return 0;
	}

	/**
	 * 警告内容不支持
	 * @param smartTag
	 * @return
	 */
	@Override
	public final int visitSmartTagStart(SmartTag smartTag) {
		warnUnsupported(1,
				"Export of element 'SmartTag' is not supported by ODT format.");
		return 0;
	}

	/**
	 * 警告内容不支持
	 * @param sdt
	 * @return
	 */
	@Override
	public final int visitStructuredDocumentTagStart(StructuredDocumentTag sdt) {
		warnUnsupported(1,
				"Export of element 'StructuredDocumentTag' is not supported by ODT format.");
		return 0;
	}

	/**
	 * 表单域不输出
	 * @param formField
	 * @return
	 */
	@Override
	public final int visitFormField(FormField formField) {
		// Returns 0 without writing anything; children are still visited.
		return 0;
	}

	/**
	 * 警告内容不支持
	 * @param commentRangeStart
	 * @return
	 */
	@Override
	public final int visitCommentRangeStart(CommentRangeStart commentRangeStart) {
		warnUnsupported(1,
				"Export of element 'CommentRange' is not supported to this format by Aspose.Words");
		return 0;
	}

	/**
	 * 警告内容不支持
	 * @param block
	 * @return
	 */
	@Override
	public final int visitBuildingBlockStart(BuildingBlock block) {
		warnUnsupported(1,
				"Export of element 'BuildingBlock' is not supported to this format by Aspose.Words");
		return 0;
	}

	/**
	 * 警告内容不支持
	 * @param doc
	 * @return
	 */
	@Override
	public final int visitGlossaryDocumentStart(GlossaryDocument doc) {
		warnUnsupported(1,
				"Export of element 'GlossaryDocument' is not supported by ODT format.");
		return 0;
	}

	/**
	 * 记录上一个节点：节点是最后一个子节点时记录其父节点；
	 * 若父节点是主体且所在节不是最后一节，则记为空
	 * @param node
	 * @param section
	 */
	final void updateLastNode(Node node, Section section) {
		// Example: for the last paragraph of a body in a section that is not the last section,
		// lastNode becomes null; for the last child of any other parent it becomes that parent;
		// otherwise it is the node itself.
		if (node.isLastChild()) {
			if (node.getParentNode() instanceof Body
					&& section.getParentNode() != null
					&& !section.isLastChild()) {
				this.lastNode = null;
				return;
			}
			this.lastNode = node.getParentNode();
			return;
		}
		this.lastNode = node;
	}

	/**
	 * 检查对象是否为类型 1 或 4 且标识为 12287 的样式
	 * @param style
	 * @param isTableStyle
	 * @return
	 */
	static boolean isBuiltinStyle(Object style, boolean isTableStyle) {
		// Returns true only when table styles are not being checked and the object is a Style of
		// type 1 or 4 with style index 12287; non-Style objects and table-style checks always give
		// false.
		if (!(style instanceof Style)) {
			return false;
		}
		Style style1;
		style1 = (Style) style;
		if (!isTableStyle
				&& (style1.getType() == 1 || style1.getType() == 4)
				&& style1.getStyleIndex() == 12287) {
			return true;
		}
		return false;
	}

	/**
	 * 检查节点是否属于文档的主要故事
	 * @param node
	 * @return
	 */
	static boolean isInMainStory(Node node) {
		Story story;
		// A node with no Story ancestor is never treated as being in the main story.
		if ((story = getStory(node)) != null && story.getStoryType() == 1) {
			return true;
		}
		return false;
	}

	/**
	 * 返回给定节点所在的 Story 祖先
	 * @param node
	 * @return
	 */
	static Story getStory(Node node) {
		Story ancestor;
		// Returns the nearest Story ancestor, or null when the node has none.
		return ancestor = (Story) node.getAncestor(Story.class);
	}

	/**
	 * 注册样式名称（尚未注册时添加）并返回该名称；id 为 0 时返回 null
	 * @param source
	 * @param id
	 * @param isList
	 * @return
	 */
	final String registerStyleName(PropertySource source, int id, boolean isList) {
		// Id 0 means there is no style, so nothing is registered and null is returned.
		if (id == 0) {
			return null;
		}
		PageStyleNames pageStyleName;
		pageStyleName = FieldUtils.buildArrowEnd(source, id, isList);
		// Names already in the registry are not added again, but the name is returned in both
		// cases, so callers can call this repeatedly for the same id.
		if (styleNames.findStyle(pageStyleName.getName(), null, false,
				false) == null) {
			styleNames.addStyle(pageStyleName, false, false);
		}
		return pageStyleName.getName();
	}

	/**
	 * 警告内容不支持
	 * @param warningType
	 * @param description
	 */
	final void warnUnsupported(int warningType, String description) {
		// Always reports warning type 1, and only while drawing mode (4 or 1) is active.
		warn(1, description,
				isDrawingMode());
	}

	/**
	 * 警告
	 * @param warningType
	 * @param description
	 * @param isDrawingMode
	 */
	final void warn(int warningType, String description, boolean isDrawingMode) {
		// The flag decides whether to report at all; when it is false, or when the document has no
		// warning callback, the warning is dropped silently.
		if (!isDrawingMode) {
			return;
		}
		if (getWarningCallback() != null) {
			this.getWarningCallback().warning(
					new WarningInfo(warningType, 15, description));
		}
	}

	/**
	 *  警告
	 * @param formattingFlags
	 * @param category
	 * @param isUnsupported
	 * @param isWarning
	 */
	final void warnFormatting(int formattingFlags, String category,
			boolean isUnsupported, boolean isWarning) {
		boolean textMode;
		// Formatting warnings are reported in modes 0, 2 and 3; in every other mode both warnings
		// are dropped.
		textMode = exportMode == 2
				|| isTextMode();
		// Both flags can be set, in which case two warnings with different texts are sent for the
		// same modifier value.
		if (isUnsupported) {
			warn(
					256,
					tika.words.internal.MessageFormatter
							.format("Export of {0} formatting modifier 0x{1:x4} is not supported for ODT format by Aspose.Words.",
									category, formattingFlags), textMode);
		}
		if (isWarning) {
			warn(
					256,
					tika.words.internal.MessageFormatter
							.format("Export of {0} formatting modifier 0x{1:x4} is not supported by ODT format.",
									category, formattingFlags), textMode);
		}
	}

	/**
	 * 检查文档的不同功能发行警告
	 * @param document
	 */
	private void checkDocumentFeatures(Document document) {
		// Every warning here is reported only in text mode; the DocPr and compatibility warnings
		// are sent on each call whatever the document contains.
		if (tika.words.internal.StringUtil.hasText(document
				.getAttachedTemplate())) {
			warn(1,
					"Export of template attached to the document is not supported for ODT format by Aspose.Words.",
					isTextMode());
		}
		if (document.getVariables().getCount() != 0) {
			warn(1,
					"Export of document variables is not supported for ODT format by Aspose.Words.",
					isTextMode());
		}
		warn(1,
				"Export of all Document.DocPr members is not supported for ODT format by Aspose.Words except: DocPr.ShowRevisions, DocPr.DocumentProtection, DocPr.DefaultTabStop, DocPr.AutoHyphenation, DocPr.CompatibilityOptions.",
				isTextMode());
		warn(1,
				"Export of all Document.DocPr.CompatibilityOptions members is not supported for ODT format by Aspose.Words except: DoNotUseHTMLParagraphAutoSpacing, ApplyBreakingRules, NoColumnBalance, NoLeadin.",
				isTextMode());
		// The font embedding warning is sent only when the theme holder requests embedded fonts.
		if (!document.getThemeHolder().embedFonts) {
			return;
		}
		warn(
				262144,
				tika.words.internal.MessageFormatter.format(
						"Fonts are not embedded, as it is not supported for {0} file format.", "ODT"), isTextMode());
	}

	/**
	 * 检查段落是否不在单元格中且其段落属性满足条件
	 * @param paragraph
	 * @return
	 */
	static boolean isBodyParagraph(Paragraph paragraph) {
		// True only for framed paragraphs that are not inside a table cell.
		if (!paragraph.isInCell() && paragraph.getParaPr().isFramed()) {
			return true;
		}
		return false;
	}

	/**
	 * 返回导出段落的 ODF 标签：标题段落为 text:h，否则为 text:p
	 * @param paragraph
	 * @return
	 * @throws Exception
	 */
	final String paragraphTag(Paragraph paragraph) throws Exception {
		// The tag returned here is the one writeParagraphStart expects, since it adds an outline
		// level only for text:h.
		if (isHeadingParagraph(paragraph)) {
			return "text:h";
		}
		return "text:p";
	}

	/**
	 * 检查段落是否应该导出为heading标题
	 * @param paragraph
	 * @return
	 * @throws Exception
	 */
	private boolean isHeadingParagraph(Paragraph paragraph) throws Exception {
		StyleTracker tracker;
		// A paragraph whose resolved style is a heading stays a heading unless its parent is a
		// Shape for which suppressesHeadings returns true; a new StyleTracker is created on each
		// call.
		if ((tracker = new StyleTracker(this))
				.resolveStyle(paragraph)
				.isHeading()
				&& (!(paragraph.getParentNode() instanceof Shape) || !ShapeHandler2
						.suppressesHeadings(tika.words.internal.CollectionUtil
								.safeCast(paragraph.getParentNode(), Shape.class)))) {
			return true;
		}
		return false;
	}

	/**
	 * 如果两个部分具有相同的页面大小，或任一为空，则返回 true
	 * @param section1
	 * @param section2
	 * @return
	 */
	static boolean sectionsHaveSamePageSize(Section section1, Section section2) {
		// A missing section on either side counts as the same size, so comparing with a section
		// that has no previous Section sibling gives true.
		if (section1 != null && section2 != null) {
			if (tika.words.internal.MathUtil.areEqual(section2.getPageSetup()
					.getPageWidth(),
					section1.getPageSetup().getPageWidth())
					&& tika.words.internal.MathUtil.areEqual(section2
							.getPageSetup().getPageHeight(), section1
							.getPageSetup().getPageHeight())) {
				return true;
			}
			return false;
		}
		return true;
	}

	/**
	 * 检查部分在 ODF 输出中是否需要新的页面布局
	 * @param section
	 * @return
	 */
	static boolean needsNewPageLayout(Section section) {
		// Example: a second section with start value 0 whose width and height match the previous
		// section needs no new layout; a first section, a section with start value 2, or a start-0
		// section whose size differs does need one.
		if (section.getPageSetup().getSectionStart() != 2
				&& !section.isFirstChild()
				&& (section.getPageSetup().getSectionStart() != 0 || sectionsHaveSamePageSize(
						section, tika.words.internal.CollectionUtil
								.safeCast(section.getPreviousSibling(),
										Section.class)))) {
			return false;
		}
		return true;
	}

	/**
	 * 写入段落开始标签及其样式名；text:h 还写入大纲级别
	 * @param paragraph
	 * @param tagName
	 */
	final void writeParagraphStart(Paragraph paragraph, String tagName) {
		XmlWriter2 writer;
		writer = xmlWriter;
		StyleTracker styleTracker= new StyleTracker(this);
		// The element is left open with its style name and outline level set; the caller closes
		// it.
		writer.startElement(tagName);
		writer.writeAttribute("text:style-name",
				styleTracker.getNextParagraphStyleName());
		// The outline level is shifted by one, so a paragraph with outline level 0 is written with
		// text:outline-level 1.
		if ("text:h".equals(tagName) && paragraph != null) {
			writer.writeIntAttribute("text:outline-level", paragraph.getParagraphFormat()
					.getOutlineLevel() + 1);
		}
	}

	/**
	 * 将边框格式化为 ODT 以及写
	 * @param borderGroup
	 * @param attributeSuffix
	 */
	final void writeBorderAttribute(BorderGroup borderGroup, String attributeSuffix) {
		Border border;
		border = borderGroup.getBorder(attributeSuffix);
		ExportContext self = this;
		// The attribute name takes the suffix, so "top" produces fo:border-top holding the
		// formatted colour, width and line style.
		xmlWriter.writeAttribute(tika.words.internal.MessageFormatter
				.format("fo:border-{0}", attributeSuffix),
				formatBorder(border));
	}

	/**
	 * 写双线边框宽度从三等分
	 * @param borderGroup
	 * @param attributeSuffix
	 */
	final void writeDoubleBorderWidth(BorderGroup borderGroup,
			String attributeSuffix) {
		Border border;
		// Nothing is written for an invisible border or one whose style does not convert to
		// "double".
		if (!BorderGroup.isBorderVisible(border = borderGroup
				.getBorder(attributeSuffix))) {
			return;
		}
		if (!"double".equals(ValueParser.toBorderStyle(border.getLineStyle()))) {
			return;
		}
		String formattedWidth;
		// The line-style width is split into three equal parts. With a width of 3 points and inch
		// units each part is 1/72 in, written as 0.01389in three times with spaces between.
		formattedWidth = formatDistance(FieldUtils.lineStyleWidth(
				border.getLineStyle(), border.getLineWidthRaw()) / 3.0);
		String format;
		format = tika.words.internal.MessageFormatter.format(
				"{0} {1} {2}", new Object[] { formattedWidth,
						formattedWidth, formattedWidth });
		ExportContext self = this;
		xmlWriter.writeAttribute(tika.words.internal.MessageFormatter
				.format("style:border-line-width-{0}",
						attributeSuffix), format);
	}

	/**
	 * 输出阴影效果格式，如果最大阴影宽度为正
	 * @param borderGroup
	 */
	final void writeShadow(BorderGroup borderGroup) {
		float maxShadowWidth;
		// The shadow is written only when the widest shadow is positive, using a black colour with
		// the same distance for both offsets.
		if ((maxShadowWidth = borderGroup.getMaxShadowWidth()) > 0.0F) {
			String formatDistance;
			formatDistance = formatDistance(maxShadowWidth);
			ExportContext self = this;
			xmlWriter
					.writeAttribute(
							"style:shadow",
							tika.words.internal.MessageFormatter.format(
									"#000000 {0} {0}", formatDistance));
		}
	}

	/**
	 * 将边框格式化为“颜色 宽度 线型”字符串
	 * @param border
	 * @return
	 */
	final String formatBorder(Border border) {
		tika.words.internal.ColorValue colorValue;
		// An empty colour is replaced by the default colour so that the border string always has a
		// colour part.
		if ((colorValue = border.getColorValue()).isEmpty()) {
			colorValue = tika.words.internal.ColorValue.DEFAULT;
		}
		String colorToHex = FieldUtils.colorToHex(colorValue);
		// A space follows the hex colour only when that colour text is not empty, so the result
		// never starts with a stray space.
		String colorPrefix = tika.words.internal.MessageFormatter.format("{0}{1}",
				FieldUtils.colorToHex(colorValue),
				tika.words.internal.MessageFormatter.isNullOrEmpty(colorToHex) ? "" : " ");
		String formattedWidth;
		// Art borders always get a fixed width of 0.06 points, whatever their line width; other
		// borders get the width from their line style and raw width.
		formattedWidth = border.isArtBorder() ? formatDistance(0.06)
				: formatDistance(FieldUtils.lineStyleWidth(
						border.getLineStyle(), border.getLineWidthRaw()));
		String convertBorderStyle;
		convertBorderStyle = ValueParser.toBorderStyle(border.getLineStyle());
		return tika.words.internal.MessageFormatter.format(
				"{0}{1} {2}", new Object[] { colorPrefix, formattedWidth,
						convertBorderStyle });
	}

	/**
	 * 为包中满足条件的部件生成清单条目
	 * @throws Exception
	 */
	private void collectEmbeddedFiles() throws Exception {
		// Only parts reporting isRelationship get an entry; they are added to embeddedFiles, the
		// list that encryption, the manifest and the package save all use.
		for (PackagePart part : odfPackage.getParts()) {
			PackagePart part1;
			if ((part1 = part).isRelationship()) {
				tika.words.internal.CollectionUtil.add(this.embeddedFiles,
						new ManifestEntry(part1));
			}
		}
	}

	/**
	 * 加密清单中的每一个文件
	 * @throws Exception
	 */
	private void encryptEmbeddedFiles() throws Exception {
		// Each collected entry is encrypted in place with its own fresh encryption data.
		for (ManifestEntry current : embeddedFiles) {
			encryptFile(current);
		}
	}

	/**
	 * 用保存选项中的密码加密清单条目对应的部件
	 * @param manifestEntry
	 * @throws Exception
	 */
	private void encryptFile(ManifestEntry manifestEntry) throws Exception {
		PackagePart part;
		// The part is looked up by the entry's normalized path, so entries and parts must use the
		// same path form.
		part = odfPackage.getPart(manifestEntry.getNormalizedPath());
		manifestEntry.setEncryption(new EncryptionData());
		manifestEntry.getEncryption().setDefaults();
		// The stream is rewound before reading because writing it may have left its position at
		// the end.
		part.getStream().setPosition(0L);
		byte[] stream;
		stream = tika.words.internal.CollectionUtil.readBytes(part.getStream(), 0);
		// The checksum is taken from the plain bytes before encryption and is stored in the
		// entry's encryption data.
		manifestEntry.getEncryption().updateChecksum(
				stream);
		// The encrypted bytes replace the part's stream, so the package save writes only the
		// encrypted content.
		part.setStream(NodeUtils.encrypt(stream, getSaveOptions()
				.getPassword(), manifestEntry.getEncryption()));
	}
	
    // 访问者组合状态
    // 场景标识
    final int getExportMode() {
        return exportMode;
    }

    final void setExportMode(int value) {
        exportMode = value;
    }

    final int getPageDepth() {
        return pageDepth;
    }

    final void setPageDepth(int value) {
        pageDepth = value;
    }

    final int getCellDepth() {
        return cellDepth;
    }

    final void setCellDepth(int value) {
        cellDepth = value;
    }

    final int getTextDepth() {
        return textDepth;
    }

    final void setTextDepth(int value) {
        textDepth = value;
    }

    final int getSpanDepth() {
        return spanDepth;
    }

    final void setSpanDepth(int value) {
        spanDepth = value;
    }

    final int getLineCount() {
        return lineCount;
    }

    final void setLineCount(int value) {
        lineCount = value;
    }

    final int getGroupDepth() {
        return groupDepth;
    }

    final void setGroupDepth(int value) {
        groupDepth = value;
    }

    final int getStyleDepth() {
        return styleDepth;
    }

    final void setStyleDepth(int value) {
        styleDepth = value;
    }

    final int getNodeIndex() {
        return nodeIndex;
    }

    final void setNodeIndex(int value) {
        nodeIndex = value;
    }

    final int getRowDepth() {
        return rowDepth;
    }

    final void setRowDepth(int value) {
        rowDepth = value;
    }

    final int getFrameCount() {
        return frameCount;
    }

    final void setFrameCount(int value) {
        frameCount = value;
    }

    final int getShapeCount() {
        return shapeCount;
    }

    final void setShapeCount(int value) {
        shapeCount = value;
    }

    final int getDrawingCount() {
        return drawingCount;
    }

    final void setDrawingCount(int value) {
        drawingCount = value;
    }

    final int getSectionCount() {
        return sectionCount;
    }

    final void setSectionCount(int value) {
        sectionCount = value;
    }

    final int getTabCount() {
        return tabCount;
    }

    final void setTabCount(int value) {
        tabCount = value;
    }

    final int getParagraphCount() {
        return paragraphCount;
    }

    final void setParagraphCount(int value) {
        paragraphCount = value;
    }

    final int getBookmarkCount() {
        return bookmarkCount;
    }

    final void setBookmarkCount(int value) {
        bookmarkCount = value;
    }

    final int getFieldCount() {
        return fieldCount;
    }

    final void setFieldCount(int value) {
        fieldCount = value;
    }

    final int getNoteCount() {
        return noteCount;
    }

    final void setNoteCount(int value) {
        noteCount = value;
    }

    final int getCommentCount() {
        return commentCount;
    }

    final void setCommentCount(int value) {
        commentCount = value;
    }	
    // 注册表中的数据
    final ArrayList<ManifestEntry> getPendingEntries() {
        return pendingEntries;
    }

    final ArrayList<ManifestEntry> getFontEntries() {
        return fontEntries;
    }

    final ArrayList<ManifestEntry> getMathEntries() {
        return mathEntries;
    }

    final ArrayList<Node> getSkippedNodes() {
        return skippedNodes;
    }
  
    /**
     * Reads and writes the inTable field.
     */
    final boolean isImageStarted() {
        return inTable;
    }

    final void setImageStarted(boolean value) {
        inTable = value;
    }

    final boolean isInFrame() {
        return inFrame;
    }

    final void setInFrame(boolean value) {
        inFrame = value;
    }

    final boolean isInListItem() {
        return inListItem;
    }

    final void setInListItem(boolean value) {
        inListItem = value;
    }

    final boolean isInTextBox() {
        return inTextBox;
    }

    final void setInTextBox(boolean value) {
        inTextBox = value;
    }

    final int getListItemCount() {
        return listItemCount;
    }

    final void setListItemCount(int value) {
        listItemCount = value;
    }

    final boolean isInComment() {
        return inComment;
    }

    final void setInComment(boolean value) {
        inComment = value;
    }

    // 跟踪状态标志
    final boolean isSectionBreakPending() {
        return sectionBreakPending;
    }

    /**
     * Always clears the flag; the argument has no effect.
     */
    final void clearSectionBreakPending(boolean value) {
        sectionBreakPending = false;
    }

    final boolean isFooterWritten() {
        return footerWritten;
    }

    final void markFooterWritten(boolean value) {
        footerWritten = true;
    }

    final boolean isHeaderWritten() {
        return headerWritten;
    }

    final void markHeaderWritten(boolean value) {
        headerWritten = true;
    }

    final boolean isInField() {
        return inField;
    }

    final void setInField(boolean value) {
        inField = value;
    }

    final StyleRegistry2 getCharStyles() {
        return charStyles;
    }

    final StyleRegistry2 getStyleNames() {
        return styleNames;
    }

    final StyleRegistry2 getListStyles() {
        return listStyles;
    }

    final Node getPreviousSibling() {
        return lastNode;
    }

    final Paragraph getCurrentParagraph() {
        return currentParagraph;
    }

    final void setCurrentParagraph(Paragraph value) {
        currentParagraph = value;
    }

    final ListItemCollection getStyleRegistry() {
        return listItems;
    }

    final tika.words.internal.FloatArrayMap<String> getSeenNames() {
        return seenNames;
    }

    final boolean isMathWritten() {
        return imageWritten;
    }

    final void markMathWritten(boolean value) {
        imageWritten = true;
    }

    /**
     * May return null; warn checks for that before reporting.
     */
    final IWarningCallback getWarningCallback() {
        return saveContext.document.getWarningCallback();
    }

    final boolean isInMathObject() {
        return inMathObject;
    }

    final boolean isInShape() {
        return inShape;
    }

    final void setInShape(boolean value) {
        inShape = value;
    }

    final boolean isInGroupShape() {
        return inGroupShape;
    }

    final void setInGroupShape(boolean value) {
        inGroupShape = value;
    }

    final boolean isInBookmark() {
        return inBookmark;
    }

    final void markInBookmark(boolean value) {
        inBookmark = true;
    }

    final boolean isInTableCell() {
        return inTableCell;
    }

    final void setInTableCell(boolean value) {
        inTableCell = value;
    }

    final tika.words.internal.ObjectStack<String> getKnownFonts() {
        return knownFonts;
    }

    final double getDefaultScale() {
        return defaultScale;
    }

    final void setDefaultScale(double value) {
        defaultScale = value;
    }

    final ArrayList<ManifestEntry> getEmbeddedFiles() {
        return embeddedFiles;
    }

    /**
     * The modes overlap: 0 is both body and text mode, 1 is both body and drawing mode, and 6 is
     * none of the three.
     */
    final boolean isBodyMode() {
        return exportMode == 0 || exportMode == 1;
    }

    final boolean isTextMode() {
        return exportMode == 0 || exportMode == 3;
    }

    final boolean isDrawingMode() {
        return exportMode == 4 || exportMode == 1;
    }

    final PackageParts getOdfPackage() {
        return odfPackage;
    }

    /**
     * Casts the stored options, so this fails when the context holds options of another kind.
     */
    final OdtSaveOptions getSaveOptions() {
        return (OdtSaveOptions) saveContext.saveOptions;
    }

    final Document getDocument() {
        return saveContext.document;
    }

    final Section getCurrentSection() {
        return currentSection;
    }

    final void setCurrentSection(Section value) {
        currentSection = value;
    }

    final XmlWriter2 getXmlWriter() {
        return xmlWriter;
    }

    // 按保存选项的度量单位格式化缇值；Integer.MIN_VALUE 返回 null
    final String formatMeasure(int measure) {
        // Integer.MIN_VALUE is treated as having no value and gives null. Unit 0 divides by 1440 /
        // 2.54 and rounds to three places, so 2835 gives 5.001cm; unit 1 divides by 1440 and
        // rounds to five places, so 720 gives 0.5in; any other unit throws.
        String str = null;
        if (measure != Integer.MIN_VALUE) {
            switch (getSaveOptions().getMeasureUnit()) {
                case 0: {
                    double value = (double) measure / 566.9291338582677;
                    str = tika.words.internal.MessageFormatter.format("{0}cm",
                            tika.words.internal.NumberParser.round(value, 3));
                    break;
                }
                case 1: {
                    double value = (double) measure / 1440.0;
                    str = tika.words.internal.MessageFormatter.format("{0}in", tika.words.internal.NumberParser.round(value, 5));
                    break;
                }
                default: {
                    throw new IllegalArgumentException("Specified argument was out of the range of valid values.\r\nParameter name: Unknown measure unit");
                }
            }
        }
        return str;
    }

    // the measureUnit converted
    final String formatDistance(double value) {
        switch (getSaveOptions().getMeasureUnit()) {
            case 0: {
                // The input is in points. Unit 0 converts points to centimetres and rounds to
                // three places; unit 1 divides by 72 and rounds to five places, so 36 gives 0.5in.
                double d = tika.words.internal.CollectionUtil.pointsToCentimeters(value);
                return tika.words.internal.MessageFormatter.format("{0}cm",
                        tika.words.internal.NumberParser.round(d, 3));
            }
            case 1: {
                double d = value / 72.0;
                return tika.words.internal.MessageFormatter.format("{0}in", tika.words.internal.NumberParser.round(d, 5));
            }
            default:
                throw new IllegalArgumentException("Specified argument was out of the range of valid values.\r\nParameter name: Unknown measure unit");
        }
    }

    final String getZeroMeasure() {
        // Uses the same unit switch as the other helpers, so an unknown unit throws here too.
        switch (getSaveOptions().getMeasureUnit()) {
            case 0:
                return "0cm";
            case 1:
                return "0in";
            default:
                throw new IllegalArgumentException("Specified argument was out of the range of valid values.\r\nParameter name: Unknown measure unit");
        }
    }

    final String formatTwips(int twips) {
        // The input is divided by 12700 before being treated as points, so 12700 becomes 1 point,
        // which formats as 0.01389in in inch units.
        return this.formatDistance((double) twips / 12700.0);
    }

    static String formatPercent(double value) {
        // Adds a percent sign to the number formatted by NumberParser.
        return tika.words.internal.MessageFormatter.format("{0}%", tika.words.internal.NumberParser.format(value));
    }

    /**
     * Created along with the object and never replaced in the code shown here.
     */
    private tika.words.internal.ObjectStack<String> knownFonts = new tika.words.internal.ObjectStack<String>();
    private double defaultScale = 1;
    /**
     * Starts out empty at construction and is replaced by a new empty list in initHandlers.
     */
    private ArrayList<ManifestEntry> embeddedFiles = new ArrayList<ManifestEntry>();
}
