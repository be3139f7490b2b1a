/*
 * Reads one structured document tag element from the builder's reader into a new
 * StructuredDocumentTag. The tag is added to the builder before any child is read and is closed
 * with endStructuredTag once the loop ends. readTag dispatches on the value elementNames.lookup
 * gives for each local name: content goes to readContent, which picks a writer by kind, and
 * properties go to readProperties. readProperties calls helper readers, most of which loop over
 * their own children or attributes and fill a type node set on the tag. The kind and optional
 * context are fixed at construction and read by readTag and readContent.
 */
package tika.words;

import tika.words.internal.CollectionUtil;
import tika.words.internal.KeywordTable;
import tika.words.internal.MessageFormatter;
import tika.words.internal.NumberParser;
import tika.words.internal.StringUtil;

final class SdtReader {
	/**
	 * Passed only to the readers for kinds 3 and 4 in readContent; it is null when the
	 * two-argument constructor is used.
	 */
	private PropertyCollection context;
	private ContentDispatcher handler;
	/**
	 * Selects the content reader in readContent and the end call in readTag's default branch;
	 * kinds other than 1 to 4 make readContent throw.
	 */
	private int kind;

	/**
	 * Delegates with a null context; readContent hands the context only to the kind 3 and 4
	 * readers.
	 */
	SdtReader(ContentDispatcher dispatcher, int type) {
		this(dispatcher, type, null);
	}

	SdtReader(ContentDispatcher dispatcher, int type, PropertyCollection duration) {
		this.handler = dispatcher;
		this.kind = type;
		this.context = duration;
	}

	final void readTag(BaseDocumentBuilder builder) throws Exception {
		StructuredDocumentTag tag = new StructuredDocumentTag(
			builder.getDocument(), kind);
		builder.addStructuredTag(tag);
		// Revision marks are copied onto the tag only when the builder has a cursor state;
		// applyRevision decides which mark wins.
		if (builder.getCursorState() != null) {
			applyRevision(tag, builder.getCursorState());
		}
		ElementReader2 nodeWriter = builder.getNodeWriter();
		// Each pass dispatches on the lookup value of the current local name, and the loop ends
		// when isElementNamed("sdt") returns false.
		while (nodeWriter.isElementNamed("sdt")) {
			switch (elementNames.lookup(nodeWriter.getLocalName())) {
			case 0:
				readContent(builder);
				break;
			case 1:
				readProperties(builder, tag);
				break;
			case 2:
				readEndProperties(builder, tag, nodeWriter);
				break;
			// Unrecognised children are not skipped here: kind 2 calls the table reader's end,
			// kind 1 calls the dispatcher's end, and kinds 3 and 4 do nothing.
			default:
				if (kind == 2) ServiceLocator.getTableReader().end(builder);
				else if (kind == 1) handler.end(builder);
				break;
			}
		}
		builder.endStructuredTag(tag, nodeWriter.getCurrentNode());
	}

	//_________________________________HELPERS
	private static void readEndProperties(BaseDocumentBuilder builder, StructuredDocumentTag tag, ElementReader2 nodeWriter) throws Exception {
		// Only lookup value 3 is applied, to the tag's end character attributes through the shared
		// state; every other child is skipped.
		while (nodeWriter.isElementNamed("sdtEndPr")) {
			switch (elementNames.lookup(nodeWriter.getLocalName())) {
			case 3:
				ServiceLocator.getSharedState().applyProperties(builder, tag.getEndCharacterAttributes());
				break;
			default:
				nodeWriter.skipElement();
			}
		}
	}

	private static void readProperties(BaseDocumentBuilder builder, StructuredDocumentTag tag) throws Exception {
		ElementReader2 nodeWriter = builder.getNodeWriter();
		SaveCompliance saver = builder.getImporter();
		while (nodeWriter.isElementNamed("sdtPr")) {
			// A checkbox is recognised by namespace and local name rather than by the table. The
			// namespace must match entry 20, whose variant depends on whether compliance is 2. The
			// checkbox node is attached and read before the switch below runs on whatever local
			// name the reader then holds.
			if (MessageFormatter.matches(nodeWriter.getNamespaceURI(), OoxmlNamespaces.getNamespace(20, saver.getCompliance() == 2)) && "checkbox".equals(nodeWriter.getLocalName())) {
				FormCheckBox checkbox = new FormCheckBox();
				saver.setVersion14(true);
				tag.setTypeProperties(checkbox);
				readCheckbox(builder, checkbox);
			}
			// Values 27 and 29 to 32 mark the importer as version 14 before storing their data;
			// values with no case are skipped.
			switch (elementNames.lookup(nodeWriter.getLocalName())) {
			case 3:
				ServiceLocator.getSharedState().applyProperties(builder, tag.getRunAttributes());
				break;
			case 4:
				tag.setTitle(nodeWriter.getAttributeValue("val", null));
				break;
			case 5:
				tag.setTypeProperties(new BibliographyNode());
				break;
			case 6:
				tag.setTypeProperties(new CitationNode());
				break;
			case 7:
				ComboBoxNode comboBox;
				tag.setTypeProperties(comboBox = new ComboBoxNode());
				readDropDownList(builder, comboBox);
				break;
			case 8:
				readDataBinding(builder, tag, nodeWriter.getNamespaceURI());
				break;
			case 9:
				readDate(builder, tag);
				break;
			case 10:
				FormDropDown formDropDown;
				tag.setTypeProperties(formDropDown = new FormDropDown());
				readBuildingBlock(builder, formDropDown);
				break;
			case 11:
				DocPartObjNode docPartObj;
				tag.setTypeProperties(docPartObj = new DocPartObjNode());
				readBuildingBlock(builder, docPartObj);
				break;
			case 12:
				DropDownListNode dropDownList;
				tag.setTypeProperties(dropDownList = new DropDownListNode());
				readDropDownList(builder, dropDownList);
				break;
			case 13:
				tag.setTypeProperties(new EquationNode());
				break;
			case 14:
				tag.setTypeProperties(new GroupNode());
				break;
			case 15:
				tag.setId(nodeWriter.readIntVal());
				break;
			case 16:
				tag.setDataBindingIndex(nodeWriter.readIntVal());
				break;
			case 17:
				readLock(nodeWriter, tag);
				break;
			case 18:
				tag.setTypeProperties(new PictureNode());
				break;
			case 19:
				readPlaceholder(builder, tag);
				break;
			case 20:
				readText(builder, tag, true);
				break;
			case 21:
				tag.isShowingPlaceholderText(nodeWriter.readOnOffVal());
				break;
			case 22:
				tag.setSourceIndex(nodeWriter.readIntVal());
				break;
			case 23: 
				String tg;
				// The tag value is stored only when StringUtil.hasText accepts it, so an empty or
				// absent val leaves the tag unchanged.
				if (StringUtil.hasText(tg = nodeWriter.getAttributeValue("val", null))) 
					tag.setTag(tg);
				break;
			case 24:
				tag.isTemporary(nodeWriter.readOnOffVal());
				break;
			case 25:
				readText(builder, tag, false);
				break;
			case 26:
				readRepeatingSection(builder, tag);
				break;
			case 27:
				saver.setVersion14(true);
				tag.setTypeProperties(new RepeatingSectionItemNode());
				break;
			case 28:
				readColor(builder, tag);
				break;
			case 29:
				saver.setVersion14(true);
				tag.setRestrictionFlags(DateParser.parseRestriction(nodeWriter.getAttributeValue("val", null)));
				break;
			case 30:
				saver.setVersion14(true);
				// Cases 30 and 31 set edit flag 1 or 2 only when the on/off value is true; a false
				// value leaves the flags as they were.
				if (nodeWriter.readOnOffVal()) tag.setEditFlags(1);
				break;
			case 31:
				saver.setVersion14(true);
				if (nodeWriter.readOnOffVal()) tag.setEditFlags(2);
				break;
			case 32:
				saver.setVersion14(true);
				tag.setTypeProperties(new EntityPickerNode());
				break;
			default:
				nodeWriter.skipElement();
			}
		}
		// If no property set a type, getSdtType is still 0 and a TextContentNode(true) is attached
		// as the default, the same node that case 20 builds.
		if (tag.getSdtType() == 0) 
			tag.setTypeProperties(new TextContentNode(true));
		String xp;
		// For group-type tags with a non-empty mapping, the indexer on the last XPath step is
		// dropped and a warning is logged. The assignment inside the condition runs only after the
		// first two checks pass, and a null result leaves the XPath unchanged with no warning.
		if (tag.isGroupType()&& !tag.getXmlMapping().isEmpty() && (xp = stripRepeatIndex(tag.getXmlMapping().getXPath())) != null) {
			tag.getXmlMapping().setXPath(xp);
			tag.getDocument().warn(1, 9, "An indexer of last node selector in RepeatingSection SDT XPath is removed.");
		}
	}

	/**
	 * Reads attributes, not child elements, and marks the importer as version 14 whatever
	 * attributes appear; attributes whose lookup value is not 33 to 36 are ignored.
	 */
	private static void readColor(BaseDocumentBuilder builder, StructuredDocumentTag tag) {
		builder.getImporter().setVersion14(true);
		ElementReader2 nodeWriter = builder.getNodeWriter();
		while (nodeWriter.hasNextAttribute()) {
			switch (elementNames.lookup(nodeWriter.getLocalName())) {
			case 33:
				tag.setColorInternal(StyleValues.parseColor(nodeWriter.getValue()));
				break;
			case 34:
				tag.setAlias(nodeWriter.getValue());
				break;
			case 35:
				tag.setDataRef(nodeWriter.getValue());
				break;
			case 36:
				tag.setTagValue(nodeWriter.getValue());
			}
		}
	}

	/**
	 * The node is built from the children and attached only after the loop, so a section with no
	 * recognised children still gets an empty XmlSdtNode.
	 */
	private static void readRepeatingSection(BaseDocumentBuilder builder, StructuredDocumentTag tag) {
		builder.getImporter().setVersion14(true);
		ElementReader2 nodeWriter = builder.getNodeWriter();
		XmlSdtNode repeatingNode = new XmlSdtNode();
		while (nodeWriter.isElementNamed("repeatingSection")) {
			switch (elementNames.lookup(nodeWriter.getLocalName())) {
			case 37:
				repeatingNode.setTagTitle(nodeWriter.getAttributeValue("val", null));
				break;
			case 38:
				repeatingNode.setLocked(nodeWriter.readOnOffVal());
				break;
			default:
				nodeWriter.skipElement();
			}
		}
		tag.setTypeProperties(repeatingNode);
	}

	private static void readLock(ElementReader2 nodeWriter, StructuredDocumentTag tag) {
		// Lock mode 2 sets both flags, 3 sets only the control lock, 1 sets only the contents
		// lock, and any other value sets both to false.
		int v = DateParser.parseLockMode(nodeWriter.getAttributeValue("val", null));
		tag.setLockContentControl(v == 3 || v == 2);
		tag.setLockContents(v == 1 || v == 2);
	}

	/**
	 * Kinds 1 and 2 delegate to the dispatcher and to the shared table reader; kinds 3 and 4 pass
	 * the stored context; any other kind throws IllegalStateException.
	 */
	private void readContent(BaseDocumentBuilder builder) throws Exception {
		switch (kind) {
		case 1:
			handler.write(builder);
			break;
		case 2:
			ServiceLocator.getTableReader().write(builder);
			break;
		case 3:
			TableReader.readElements(builder, context);
			break;
		case 4:
			CustomXmlBlockWriter.write(builder, context);
			break;
		default:
			throw new IllegalStateException("Please report exception.");
		}
	}

	/**
	 * Value 39 sets checked when the integer is non-zero. Values 40 and 41 share one branch and
	 * tell the checked and unchecked symbols apart by local name, using an empty font when that
	 * attribute is absent.
	 */
	private static void readCheckbox(BaseDocumentBuilder builder, FormCheckBox checkbox) {
		ElementReader2 nodeWriter = builder.getNodeWriter();
		while (nodeWriter.isElementNamed("checkbox")) {
			switch (elementNames.lookup(nodeWriter.getLocalName())) {
			case 39:
				checkbox.setChecked(nodeWriter.readIntVal() != 0);
				break;
			case 40:
			case 41:
				String uniCode = nodeWriter.getAttributeValue("font", "");
				int val = NumberParser.parseIntValue(nodeWriter.getAttributeValue("val", null));
				if ("checkedState".equals(nodeWriter.getLocalName())) 
					checkbox.setCheckedSymbol(new CheckBoxSymbol(uniCode, val)); 
				else checkbox.setUncheckedSymbol(new CheckBoxSymbol(uniCode, val));
				break;
			default:	
				nodeWriter.skipElement();
			}
		}
	}




	/**
	 * The selected value comes from attribute 42. The reader then moves to the first child, and
	 * the loop runs while isElementNamed accepts that child's local name, sending value 43 entries
	 * to readListItem.
	 */
	private static void readDropDownList(BaseDocumentBuilder builder, ListItemsNode listNode) {
		ElementReader2 nodeWriter = builder.getNodeWriter();
		String val = "";
		while (nodeWriter.hasNextAttribute()) {
			switch (elementNames.lookup(nodeWriter.getLocalName())) {
			case 42:
				val = nodeWriter.getValue();
				break;
			default:
				break;
			}
		}
		nodeWriter.advanceToChild();
		String text = nodeWriter.getLocalName();
		while (nodeWriter.isElementNamed(text)) {
			switch (elementNames.lookup(nodeWriter.getLocalName())) {
			case 43:
				readListItem(builder, listNode);
				break;
			default:
				nodeWriter.skipElement();
			}
		}
		// The value is passed to addEntry even when it is empty; an item is selected only when the
		// value has text and equals an existing item's value.
		listNode.getListItems().addEntry(val);
		if (StringUtil.hasText(val)) selectListItem(val, listNode.getListItems());
	}

	/**
	 * When indexOfValue returns a negative index, the selection is left unchanged.
	 */
	private static void selectListItem(String val, SdtListItemCollection collection) {
		int index;
		if ((index = collection.indexOfValue(val)) >= 0) 
			collection.setSelectedValue(collection.get(index));
	}

	/**
	 * Items whose attribute 45 has no text are dropped. v and txt are passed to SdtListItem in
	 * that order, and v stays empty when attribute 44 is missing.
	 */
	private static void readListItem(BaseDocumentBuilder builder, ListItemsNode node) {
		ElementReader2 nodeWriter = builder.getNodeWriter();
		String v = "";
		String txt = "";
		while (nodeWriter.hasNextAttribute()) {
			switch (elementNames.lookup(nodeWriter.getLocalName())) {
			case 44:
				v = nodeWriter.getValue();
				break;
			case 45:
				txt = nodeWriter.getValue();
			default:
				break;
			}
		}
		if (StringUtil.hasText(txt)) node.getListItems().add(new SdtListItem(v, txt));
	}

	/**
	 * name is the element's namespace, and a match with entry 21 marks version 14. The mapping is
	 * set only for a non-empty XPath, so a binding with only the other attributes leaves the tag
	 * unmapped.
	 */
	private static void readDataBinding(BaseDocumentBuilder builder, StructuredDocumentTag tag, String name) {
		ElementReader2 nodeWriter = builder.getNodeWriter();
		SaveCompliance saver = builder.getImporter();
		String prefix = "";
		String id = "";
		String xPath = "";
		while (nodeWriter.hasNextAttribute()) {
			switch (elementNames.lookup(nodeWriter.getLocalName())) {
			case 46:
				prefix = nodeWriter.getValue();
				break;
			case 47:
				id = nodeWriter.getValue();
				break;
			case 48:
				xPath = nodeWriter.getValue();
			default:
				break;
			}
		}
		if (MessageFormatter.matches(name, OoxmlNamespaces.getNamespace(21, (saver.getCompliance() == 2)))) 
			saver.setVersion14(true);
		// A prefix that StringUtil.hasText rejects is replaced by an empty string before
		// setMapping.
		if (StringUtil.hasText(xPath)) tag.getXmlMapping().setMapping(id, xPath, StringUtil.hasText(prefix) ? prefix : "");
	}

	/**
	 * The DateNode is attached before its fields are read, and its dirty flag is cleared at the
	 * end, so it leaves this method not dirty whatever the setters did.
	 */
	private static void readDate(BaseDocumentBuilder builder, StructuredDocumentTag tag) {
		ElementReader2 reader = builder.getNodeWriter();
		DateNode dateNode = new DateNode();
		tag.setTypeProperties(dateNode);
		while (reader.hasNextAttribute()) {
			switch (elementNames.lookup(reader.getLocalName())) {
			case 49:
				dateNode.setLanguage(NumberParser.parseLanguage(reader.getValue()));
			default:
				break;
			}
		}
		// Children are read as in readDropDownList: the loop runs while isElementNamed accepts the
		// first child's local name.
		reader.advanceToChild();
		String loc = reader.getLocalName();
		while (reader.isElementNamed(loc)) {
			switch (elementNames.lookup(reader.getLocalName())) {
			case 50:
				dateNode.setCalendarType(DateParser.parseCalendarType(reader.getAttributeValue("val", null)));
				break;
			case 51:
				dateNode.setFormatPattern(reader.getAttributeValue("val", null));
				break;
			case 52:
				dateNode.setFormatIndex(ByteParser.parse(reader.getAttributeValue("val", null), true));
				break;
			case 53:
				dateNode.setDateMode(DateParser.parseDateMode(reader.getAttributeValue("val", null)));
				break;
			default:
				reader.skipElement();
			}
		}
		dateNode.setDirty(false);
	}

	/**
	 * Used for both FormDropDown and DocPartObjNode; the loop is keyed on the local name the
	 * reader holds on entry.
	 */
	private static void readBuildingBlock(BaseDocumentBuilder builder, BuildingBlockNode node) {
		ElementReader2 nodeWriter;
		String loc = (nodeWriter = builder.getNodeWriter()).getLocalName();
		while (nodeWriter.isElementNamed(loc)) {
			switch (elementNames.lookup(nodeWriter.getLocalName())) {
			case 54:
				node.setBuildingBlockCategory(nodeWriter.getAttributeValue("val", null));
				break;
			case 55:
				node.setDescription(nodeWriter.getAttributeValue("val", null));
				break;
			case 56:
				node.setUnique(nodeWriter.readOnOffVal());
				break;
			default:
				nodeWriter.skipElement();
			}
		}
	}

	/**
	 * Only value 57 is kept, through setPlaceholderNameIfValid; other children are skipped.
	 */
	private static void readPlaceholder(BaseDocumentBuilder builder, StructuredDocumentTag tag) {
		ElementReader2 nodeWriter = builder.getNodeWriter();
		while (nodeWriter.isElementNamed("placeholder")) {
			switch (elementNames.lookup(nodeWriter.getLocalName())) {
			case 57:
				tag.setPlaceholderNameIfValid(nodeWriter.getAttributeValue("val", null));
				break;
			default:
				nodeWriter.skipElement();
			}
		}
	}

	/**
	 * v is true for case 20 and false for case 25. Only the multiLine attribute is read, and every
	 * other attribute is ignored.
	 */
	private static void readText(BaseDocumentBuilder builder, StructuredDocumentTag tag, boolean v) {
		TextContentNode textNode = new TextContentNode(v);
		tag.setTypeProperties(textNode);
		ElementReader2 nodeWriter = builder.getNodeWriter();
		while (nodeWriter.hasNextAttribute()) {
			if ("multiLine".equals(nodeWriter.getLocalName())) textNode.setMultiLine(nodeWriter.readBoolVal());
		}
	}

	/**
	 * A TypedAttribute takes precedence: type 1 becomes a delete revision and any other type an
	 * insert revision. Only when there is none is a ClonableAttribute used, with type 0 as
	 * move-from and 1 as move-to; other types add nothing.
	 */
	private static void applyRevision(StructuredDocumentTag tag, RevisionAuthor revision) {
		TypedAttribute attribute;
		if ((attribute = CollectionUtil.findInstance(revision, TypedAttribute.class)) != null) {
			if (attribute.getType() == 1) tag.setDeleteRevision(attribute.copy());
			else tag.setInsertRevision(attribute.copy());
		} else {
			ClonableAttribute moveAttribute;
			if ((moveAttribute = CollectionUtil.findInstance(revision, ClonableAttribute.class)) != null) {
				switch (moveAttribute.getType()) {
				case 0:
					tag.setMoveFromRevision(moveAttribute.cloneAttribute());
					break;
				case 1:
					tag.setMoveToRevision(moveAttribute.cloneAttribute());
					break;
				}
			}
		}
	}

	/**
	 * 47, 91 and 93 are the character codes of '/', '[' and ']'. The search starts after the last
	 * '/', or at 0 when there is none. For "/root/item[3]", start is 10 and end is 12, so
	 * "/root/item" is returned. Returns null when either bracket is missing.
	 */
	private static String stripRepeatIndex(String str) {
		int start;
		if ((start = str.indexOf(91, str.lastIndexOf(47) + 1)) == -1) return null;
		int end;
		if ((end = str.indexOf(93, start + 1)) == -1) return null;
		// Only the last step is affected. For "/a[1]/b" the search starts at 6, finds no '[', and
		// null is returned. Text after ']' is kept, so "/a/b[2]x" gives "/a/bx".
		return str.substring(0, start) + str.substring(end + 1);
	}

	/**
	 * Every switch in this class dispatches on lookup results from this table, so changing the
	 * list can change which branch each local name reaches.
	 */
	private static final KeywordTable elementNames = new KeywordTable("sdtContent", "sdtPr", "sdtEndPr", "rPr", "alias", "bibliography", "citation", "comboBox", "dataBinding", "date", "docPartList", "docPartObj", "dropDownList", "equation", "group", "id", "label", "lock", "picture", "placeholder", "richText", "showingPlcHdr", "tabIndex", "tag", "temporary", "text", "repeatingSection", "repeatingSectionItem", "color","appearance", "webExtensionCreated", "webExtensionLinked", "entityPicker", "val", "themeColor", "themeShade", "themeTint", "sectionTitle", "doNotAllowInsertDeleteSection", "checked", "checkedState", "uncheckedState", "lastValue", "listItem", "displayText", "value", "prefixMappings", "storeItemID", "xpath", "fullDate", "calendar", "dateFormat", "lid", "storeMappedDataAs", "docPartCategory", "docPartGallery", "docPartUnique", "docPart");
}
