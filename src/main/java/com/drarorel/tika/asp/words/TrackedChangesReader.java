package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.internal.IdMap2;
import com.drarorel.tika.asp.words.internal.IntParser;
import com.drarorel.tika.asp.words.internal.KeywordTable;
import com.drarorel.tika.asp.words.internal.NodeUtils;

/**
 * Reads OpenDocument tracked changes into the document model.
 */
final class TrackedChangesReader {
	/**
	 * The text:tracked-changes element contains change-description elements (text:
	 * changed-region).
	 */
	static void readTrackedChanges(OdfReaderContext h) throws Exception {
		ReaderCursor j = h.getXmlReader();
		{
			Document x = h.getDocument();
			// The attribute defaults to "true" when absent, and only the exact value "true" turns
			// tracking on; any other value turns it off.
			x.getDisplaySettings().trackRevisions = "true".equals(j.getAttribute("track-changes", "true"));
		}
		while (j.moveToNextChild("tracked-changes")) {
			String s = j.getLocalName();
			if ("changed-region".equals(s)) {
				readChangedRegion(h);
			} else {
				j.skip();
			}
		}
	}

	/**
	 * Reads a text:changed-region element: its id and the deletion or insertion
	 * it describes. The region is stored under its id.
	 */
	private static void readChangedRegion(OdfReaderContext h) throws Exception {
		ReaderCursor j = h.getXmlReader();
		StyleReference styleReference = new StyleReference();

		// text:id and xml:id both set the region name, so when both are present the one read last
		// wins.
		while (j.moveToNextAttribute()) {
			String s = j.getLocalName();
			if("id".equals(s)) {
				if("text".equals(j.getPrefix())) {
					styleReference.setStyleName(j.getValue());
				}
				if ("xml".equals(j.getPrefix())) {
					styleReference.setStyleName(j.getValue());
				}
			}
		}

		// Child names map to their index in ELEMENT_NAMES, so reordering that table changes which
		// case handles which element.
		while (j.moveToNextChild("changed-region")) {
			switch (ELEMENT_NAMES.indexOf(j.getLocalName())) {
			case 0: // deletion
				// With several deletion or insertion children, the last one read replaces the
				// earlier reference.
				styleReference.setStyleRef(readDeletion(h));
				break;
			case 1: // insertion
				styleReference.setStyleRef(readInsertion(j));
				break;
			case 2: // format-change
				h.warnImportCurrentTag(1, true, "changed-region");
				break;
			default:
				j.skip();
				break;
			}
		}
		// The region is stored only after all its children are read, so the stored reference
		// already holds its content.
		NodeUtils.putValue(h.getStyleMap(), styleReference.getStyleName(), styleReference);
	}

	/**
	 * Reads a text:insertion element; only its change-info is kept.
	 */
	private static DefaultStyleHolder readInsertion(ReaderCursor j) {
		DefaultStyleHolder output = new DefaultStyleHolder();
		
		while (j.moveToNextChild("insertion")) {
			if ("change-info".equals(j.getLocalName())) {
				readChangeInfo(j, output);
			} else {
				j.skip();
			}
		}
		
		return output;
	}

	/**
	 * Reads a text:deletion element: its change-info and the deleted paragraphs,
	 * headings, lists and tables. Other deleted content is reported as not imported.
	 */
	private static ContainerNodeList readDeletion(OdfReaderContext h) throws Exception {
		ReaderCursor j = h.getXmlReader();
		ContainerNodeList cnl = new ContainerNodeList();
		
		while (j.moveToNextChild("deletion")) {
			String s = j.getLocalName();
			// The index comes from ELEMENT_NAMES, so its order must match the cases below.
			int keyword = ELEMENT_NAMES.indexOf(j.getLocalName());
			
			switch (keyword) {
				case 3: // change-info
					readChangeInfo(j, cnl);
					// These cases continue past the skip at the end of the loop because each
					// reader consumes the element itself.
					continue;
				case 4: // p
				case 5: // h
					readDeletionParagraph(h, s, cnl);
					continue;
				case 6: // list
					readDeletionStructure(h, cnl);
					continue;
				case 7: // table
					readDeletionBody(h, cnl);
					continue;
				// Indices 8 to 38 cover numbered-paragraph through bibliography; these are
				// reported as not imported and then skipped. Other names are skipped silently.
				case 8:
				case 9:
				case 10:
				case 11:
				case 12:
				case 13:
				case 14:
				case 15:
				case 16:
				case 17:
				case 18:
				case 19:
				case 20:
				case 21:
				case 22:
				case 23:
				case 24:
				case 25:
				case 26:
				case 27:
				case 28:
				case 29:
				case 30:
				case 31:
				case 32:
				case 33:
				case 34:
				case 35:
				case 36:
				case 37:
				case 38:
					h.warnImportCurrentTag(1, true, "text:deletion");
					break;
				default:
					break;
			}
			
			j.skip();
		}
		
		return cnl;
	}

	/**
	 * Reads a deleted table into a new body and adds the body to the deleted nodes.
	 */
	private static void readDeletionBody(OdfReaderContext h, ContainerNodeList ins) throws Exception {
		Body body = new Body(h.getDocument());
		// Each deleted table gets its own body so it becomes a single node in the deletion list.
		TableConverter.appendTable(h, body);

		NodeUtils.addItem(ins.getChildNodes(), (Object) body);
	}

	/**
	 * Reads a deleted list into a new body and adds the body to the deleted nodes.
	 */
	private static void readDeletionStructure(OdfReaderContext h, ContainerNodeList ins) throws Exception {
		Body body = new Body(h.getDocument());
		ListParser.parseList(h, body, null);

		NodeUtils.addItem(ins.getChildNodes(), (Object) body);
	}

	/**
	 * Reads a deleted paragraph or heading with its style and adds it to the
	 * deleted nodes.
	 */
	private static void readDeletionParagraph(
		OdfReaderContext h, String tag, ContainerNodeList ins
	) throws Exception {
		Paragraph paragraph = new Paragraph(h.getDocument());

		ParagraphConverter.readHeadingAttributes(h, paragraph);
		BreakStyleTarget styleTarget = (BreakStyleTarget) h.getStyleTable().find(
			h.getStyleName(), "paragraph", h.isUseAltStyles(), true
		);
		
		RunAttrCollection style1;
		if (null != styleTarget) {
			style1 = styleTarget.getStyle();
		} else {
			style1 = null;
		}
		
		//Paragraph tracked as deleted
		ParagraphConverter.processChildren(h, paragraph, tag, style1, null);

		// Paragraph properties are applied only after the children are read; a null style target
		// falls back to no base run style.
		ParagraphConverter.applyParagraphProperties(h, styleTarget, paragraph);
		ParagraphConverter.alignCellParagraph(paragraph);
		NodeUtils.addItem(ins.getChildNodes(), (Object) paragraph);
	}

	/**
	 * Reads a text:change-info element: the creator and the date of the change.
	 */
	private static void readChangeInfo(ReaderCursor j, ElementHolder element) {
		// Each change-info element replaces the earlier reference, so only the last one's creator
		// and date are kept.
		element.setElement(new ShadingReference());
		
		while (j.moveToNextChild("change-info")) {
			int keyword = ELEMENT_NAMES.indexOf(j.getLocalName());
			
			switch (keyword) {
			case 39: // creator
				element.getElement().setLabel(j.readElementText());
				break;
			case 40: // date
				element.getElement().setShading(IntParser.parseDateTime(j.readElementText()));
				break;
			default:
				j.skip();
			}
		}
	}
	
	/**
	 * A text:change element marks where content was deleted: the deleted paragraphs of the
	 * changed region it names are put back at this point of the paragraph, their inline content
	 * marked as deleted by the author and at the date of the change. Deleted tables and lists
	 * cannot stand inside a paragraph and are left out.
	 */
	static void readChange(OdfReaderContext h, Paragraph paragraph) throws Exception {
		StyleReference region = findRegion(h);
		if (region == null || !(region.getStyleRef() instanceof ContainerNodeList))
			return;

		ContainerNodeList deletion = (ContainerNodeList) region.getStyleRef();
		ShadingReference info = deletion.getElement();
		for (CompositeNode deleted : deletion.getChildNodes()) {
			if (!(deleted instanceof Paragraph))
				continue;

			for (Node child = deleted.getFirstChild(); child != null; child = child.getNextSibling()) {
				Node copy = child.deepClone(true);
				if (copy instanceof Inline && info != null)
					((Inline) copy).setDeleteRevision(new InsertDeleteRevision(1, info.getLabel(), info.getShading()));
				paragraph.appendChild(copy);
			}
		}
	}

	/**
	 * A text:change-start element opens the changed region it names: until the matching
	 * text:change-end, runs read take its change info (see applyInsertionRunProperties).
	 */
	static void readChangeStart(OdfReaderContext h) {
		StyleReference region = findRegion(h);
		if (region == null)
			return;

		IdMap2<StyleReference> open = h.getStyleSet();
		open.add(open.getCount(), region);
	}

	/**
	 * A text:change-end element closes the changed region it names; regions opened after it stay
	 * open.
	 */
	static void readChangeEnd(OdfReaderContext h) {
		String id = h.getXmlReader().getAttribute("change-id", null);
		IdMap2<StyleReference> open = h.getStyleSet();
		int count = open.getCount();
		for (int i = count - 1; i >= 0; i--) {
			if (open.get(i) != null && id != null && id.equals(open.get(i).getStyleName())) {
				// The entries after it move down one place, so the open regions stay numbered
				// 0 to count - 1.
				for (int k = i; k < count - 1; k++)
					open.set(k, open.get(k + 1));
				open.remove(count - 1);
				return;
			}
		}
	}

	/**
	 * The changed region named by the change-id attribute of the current element, or null.
	 */
	private static StyleReference findRegion(OdfReaderContext h) {
		String id = h.getXmlReader().getAttribute("change-id", null);
		if (id == null)
			return null;
		return h.getStyleMap().get(id);
	}

	/**
	 * Applies the change info of the last read changed region (author and date)
	 * to the inline run properties as an insertion revision.
	 */
	static void applyInsertionRunProperties(OdfReaderContext h, MarkerNode ctx) {
		IdMap2 styleSet = h.getStyleSet();
		
		// Nothing has been read yet, so no revision is applied.
		if (styleSet.getCount() <= 0) {
			return;
		}
		
		// Only the last entry of the style set is used.
		StyleReference styleRef = (StyleReference)styleSet.get(styleSet.getCount() - 1);
		DefaultStyleHolder insRef;
		
		if (styleRef == null || !(styleRef.getStyleRef() instanceof DefaultStyleHolder)) {
			return;
		} else insRef = (DefaultStyleHolder)styleRef.getStyleRef();
		
		ShadingReference shading = insRef.getElement();
		if (shading == null)
			return;
		WordAttrCollection wr = ctx.getRunPr_IInline();
		
		// The revision carries the creator as its label and the parsed date value.
		InsertDeleteRevision typedAttr = new InsertDeleteRevision(
			0,
			shading.getLabel(),
			shading.getShading()
		);
		RunAttrCollection runProperties = (RunAttrCollection) wr;
		
		wr.setLocal(14, typedAttr);
	}
	
	private static final KeywordTable ELEMENT_NAMES = new KeywordTable(
		"deletion","insertion", "format-change", "change-info", 

		"p", "h", "list", "table", "numbered-paragraph", "soft-page-break",

		"regular-polygon", "page-thumbnail", "measure", "scene",

		"change", "change-end", "change-start",

		"section", "a", "caption", "circle", "connector", "control",
		"custom-shape",	"ellipse", "frame", "g", "line", "path",
		"polygon", "polyline", "rect",

		"alphabetical-index", "table-of-content", "illustration-index",
		"table-index", "object-index", "user-index", "bibliography",

		"creator", "date"
	);
}
