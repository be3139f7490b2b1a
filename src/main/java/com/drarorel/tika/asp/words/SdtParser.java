/*
 * Turns one sdt element into a StructuredDocumentTag. readTag opens the tag in the loader and
 * copies any pending revision onto it. It then walks the sdt children: sdtContent goes to the
 * reader chosen by kind, and sdtPr and sdtEndPr go to static parsers that fill the tag. Finally it
 * closes the tag. The property parsers all drive the loader's shared XmlReader through
 * moveToNextChild and moveToNextAttribute and branch on a name's index in elementNames. Several
 * property elements also switch the loader's import settings into version-14 mode.
 */
package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.internal.IntParser;
import com.drarorel.tika.asp.words.internal.KeywordTable;
import com.drarorel.tika.asp.words.internal.MessageFormatter;
import com.drarorel.tika.asp.words.internal.StringUtil2;

/**
 * Reads one structured document tag ("sdt") element. The kind chosen at construction decides where
 * the content and unrecognised children go.
 */
final class SdtParser
{
    /**
     * 1 uses the handler, 2 the shared paragraph sink, 3 SectionWriter and 4 RowReader (cells).
     * Any other value makes dispatchContent throw.
     */
    private int kind;
    /**
     * Passed only to SectionWriter and RowReader (kinds 3 and 4). It is null when the
     * two-argument constructor is used.
     */
    private PropertyCollection context;
    /**
     * Receives beginElement for the content and endElement for unrecognised children, and only
     * when kind is 1.
     */
    private ContentHandler handler;
    
    /**
     * Leaves context null, which suits kinds 1 and 2 because neither of them reads it.
     */
    SdtParser(final ContentHandler handler, final int kind) {
        this(handler, kind, null);
    }
    
    /**
     * Stores the values as given. kind is not checked here, only when content is dispatched.
     */
    SdtParser(final ContentHandler handler, final int kind, final PropertyCollection context) {
        this.handler = handler;
        this.kind = kind;
        this.context = context;
    }
    
    /**
     * Opens the tag before its children are read and closes it at the end. A revision is copied
     * onto the tag only when the loader has a current state.
     */
    final void readTag(final XmlDocumentReaderBase loader) throws Exception {
        // The kind also goes into the new tag's constructor.
        final StructuredDocumentTag structuredDocumentTag = new StructuredDocumentTag(loader.getDocument(), this.kind);
        // The tag is opened before any child is read, so it is already open while dispatchContent
        // reads the content.
        loader.openTag(structuredDocumentTag);
        if (loader.getCurrentState() != null) {
            applyRevision(structuredDocumentTag, loader.getCurrentState());
        }
        final XmlReader nodeBuilder = loader.getNodeBuilder();
        // Each pass moves to the next direct child of this sdt and stops at the sdt's end.
        while (nodeBuilder.moveToNextChild("sdt")) {
            // Only indexes 0 to 2 are handled at this level, so an rPr or any other name met
            // directly under sdt takes the default branch.
            switch (SdtParser.elementNames.indexOf(nodeBuilder.getLocalName())) {
                case 0: {
                    this.dispatchContent(loader);
                    continue;
                }
                case 1: {
                    // sdtPr and sdtEndPr get the tag itself and fill it while reading their own
                    // children.
                    parseSdtPr(loader, structuredDocumentTag);
                    continue;
                }
                case 2: {
                    parseSdtEndPr(loader, structuredDocumentTag, nodeBuilder);
                    continue;
                }
                // For kinds 2 and 1, unrecognised children are handed to endElement on the same
                // target that received the content. Kinds 3 and 4 drop them.
                default: {
                    if (this.kind == 2) {
                        DocumentReaderFactory.getParagraphSink().writeElement(loader);
                        continue;
                    }
                    if (this.kind == 1) {
                        this.handler.endElement(loader);
                    }
                    continue;
                }
            }
        }
        // Closing passes the reader's current node, so the tag is closed against the position
        // after its last child.
        loader.closeTag(structuredDocumentTag, nodeBuilder.getCurrentNode());
    }
    
    /**
     * Only rPr is honoured here. Its run attributes go to the end-character attributes, which are
     * kept apart from the tag's own run attributes set from sdtPr.
     */
    private static void parseSdtEndPr(final XmlDocumentReaderBase loader, final StructuredDocumentTag structuredDocumentTag, final XmlReader xmlElementReader) throws Exception {
        // The loop ends at the sdtEndPr end tag, and every child other than rPr is skipped whole.
        while (xmlElementReader.moveToNextChild("sdtEndPr")) {
            switch (SdtParser.elementNames.indexOf(xmlElementReader.getLocalName())) {
                case 3: {
                    DocumentReaderFactory.getSharedContext().readRunProperties(loader, structuredDocumentTag.getEndCharacterAttrs());
                    continue;
                }
                default: {
                    xmlElementReader.skipElement();
                    continue;
                }
            }
        }
    }
    
    /**
     * Reads the properties block. Each case number is a position in elementNames, so many setters
     * do not share the element's name.
     */
    private static void parseSdtPr(final XmlDocumentReaderBase loader, final StructuredDocumentTag structuredDocumentTag) throws Exception {
        final XmlReader nodeBuilder = loader.getNodeBuilder();
        // Many branches below call setVersion14Mode(true) on these settings. Nothing in this
        // parser ever sets it back to false.
        final DocumentCompliance importSettings = loader.getImportSettings();
        while (nodeBuilder.moveToNextChild("sdtPr")) {
            // "checkbox" from the namespace at slot 20 is checked before the switch. That
            // namespace is resolved by the compliance setting (2 selects the other form). It also
            // turns on version-14 mode.
            if (MessageFormatter.areEqual(nodeBuilder.getNamespaceURI(), OoxmlNamespaces.lookupNamespace(20, importSettings.getCompliance() == OoxmlCompliance.ISO_29500_2008_STRICT)) && "checkbox".equals(nodeBuilder.getLocalName())) {
                // The checkbox properties are set on the tag before their children are read. The
                // element then still reaches the switch, where "checkbox" is not in elementNames,
                // so it takes the default branch.
                final CheckBoxField checkBox = new CheckBoxField();
                importSettings.setVersion14Mode(true);
                structuredDocumentTag.setProperties(checkBox);
                parseCheckbox(loader, checkBox);
            }
            switch (SdtParser.elementNames.indexOf(nodeBuilder.getLocalName())) {
                // Case 8 is "dataBinding". Its namespace is passed on so that parseXmlMapping can
                // compare it with the slot 21 namespace.
                case 8: {
                    parseXmlMapping(loader, structuredDocumentTag, nodeBuilder.getNamespaceURI());
                    continue;
                }
                // Case 17 is "lock", read from its val by parseLock.
                case 17: {
                    parseLock(nodeBuilder, structuredDocumentTag);
                    continue;
                }
                case 26: {
                    parseRepeatingSection(loader, structuredDocumentTag);
                    continue;
                }
                // Fills getRunAttrs through the same shared run-property reader that parseSdtEndPr
                // uses for the end-character attributes.
                case 3: {
                    DocumentReaderFactory.getSharedContext().readRunProperties(loader, structuredDocumentTag.getRunAttrs());
                    continue;
                }
                // Case 21 is "showingPlcHdr".
                case 21: {
                    structuredDocumentTag.isShowingPlaceholderText(nodeBuilder.readOnOffValue());
                    continue;
                }
                // Case 15 is "id", read as an integer.
                case 15: {
                    structuredDocumentTag.setId(nodeBuilder.readIntValue());
                    continue;
                }
                // Case 16 is "label", read as an integer.
                case 16: {
                    structuredDocumentTag.setItemIndex(nodeBuilder.readIntValue());
                    continue;
                }
                // Case 22 is "tabIndex", stored through setAppearance.
                case 22: {
                    structuredDocumentTag.setAppearance(nodeBuilder.readIntValue());
                    continue;
                }
                // Case 4 is "alias", stored as the title. A missing val passes null to setTitle.
                case 4: {
                    structuredDocumentTag.setTitle(nodeBuilder.getAttribute("val", null));
                    continue;
                }
                // An empty or missing value leaves the tag unchanged instead of clearing it.
                case 23: {
                    String tagValue;
                    if (StringUtil2.isNotEmpty(tagValue = nodeBuilder.getAttribute("val", null))) {
                        structuredDocumentTag.setTag(tagValue);
                    }
                    continue;
                }
                // Case 24 is "temporary", an on/off flag.
                case 24: {
                    structuredDocumentTag.isTemporary(nodeBuilder.readOnOffValue());
                    continue;
                }
                // "richText" builds text settings with the flag true. "text" (case 25) builds them
                // with false.
                case 20: {
                    parseText(loader, structuredDocumentTag, true);
                    continue;
                }
                case 25: {
                    parseText(loader, structuredDocumentTag, false);
                    continue;
                }
                // Cases 5, 13, 14 and 18 ("bibliography", "equation", "group", "picture") only set
                // a type object, and none of their children are read here.
                case 5: {
                    structuredDocumentTag.setProperties(new BibliographyTag());
                    continue;
                }
                case 13: {
                    structuredDocumentTag.setProperties(new SdtTypeThreeTag());
                    continue;
                }
                // Case 6 is "citation".
                case 6: {
                    structuredDocumentTag.setProperties(new RichTextTag());
                    continue;
                }
                case 14: {
                    structuredDocumentTag.setProperties(new SdtTypeNineTag());
                    continue;
                }
                case 18: {
                    structuredDocumentTag.setProperties(new SdtTypeTenTag());
                    continue;
                }
                case 19: {
                    parsePlaceholder(loader, structuredDocumentTag);
                    continue;
                }
                // Case 9 is "date" and case 10 "docPartList". Both attach their properties object
                // before reading its children.
                case 9: {
                    parseDate(loader, structuredDocumentTag);
                    continue;
                }
                case 10: {
                    final DocPartListTag docPartList = new DocPartListTag();
                    structuredDocumentTag.setProperties(docPartList);
                    parseDocPartCategory(loader, docPartList);
                    continue;
                }
                // These newer elements switch the import into version-14 mode:
                // repeatingSectionItem, appearance, the two web-extension flags and entityPicker.
                case 27: {
                    // repeatingSectionItem only sets the type, and none of its children are read
                    // here.
                    importSettings.setVersion14Mode(true);
                    structuredDocumentTag.setProperties(new RepeatingSectionItemSdt());
                    continue;
                }
                // Case 11 is "docPartObj". It shares parseDocPartCategory with docPartList,
                // because that method works on whichever element is current.
                case 11: {
                    final BuildingBlockGalleryTag gallery = new BuildingBlockGalleryTag();
                    structuredDocumentTag.setProperties(gallery);
                    parseDocPartCategory(loader, gallery);
                    continue;
                }
                // Case 12 "dropDownList" and case 7 "comboBox" share parseDropDownList through
                // their ListItemsTagBase base type.
                case 12: {
                    final DropDownListTag dropDownList = new DropDownListTag();
                    structuredDocumentTag.setProperties(dropDownList);
                    parseDropDownList(loader, dropDownList);
                    continue;
                }
                case 7: {
                    final ComboBoxTag comboBox = new ComboBoxTag();
                    structuredDocumentTag.setProperties(comboBox);
                    parseDropDownList(loader, comboBox);
                    continue;
                }
                // Case 28 is "color". parseColor reads its attributes and switches on version-14
                // mode itself.
                case 28: {
                    parseColor(loader, structuredDocumentTag);
                    continue;
                }
                // Case 29 is "appearance", and its val goes through ValueConverter.parseCharScale.
                case 29: {
                    importSettings.setVersion14Mode(true);
                    structuredDocumentTag.setCharScale(ValueConverter.parseCharScale(nodeBuilder.getAttribute("val", null)));
                    continue;
                }
                // webExtensionCreated sets position 1 and webExtensionLinked sets 2, each only
                // when the value is on. An off value keeps any earlier position.
                case 30: {
                    importSettings.setVersion14Mode(true);
                    if (nodeBuilder.readOnOffValue()) {
                        structuredDocumentTag.setPosition(1);
                        continue;
                    }
                    continue;
                }
                case 31: {
                    importSettings.setVersion14Mode(true);
                    if (nodeBuilder.readOnOffValue()) {
                        structuredDocumentTag.setPosition(2);
                        continue;
                    }
                    continue;
                }
                case 32: {
                    importSettings.setVersion14Mode(true);
                    structuredDocumentTag.setProperties(new SdtTypeSixteenTag());
                    continue;
                }
                // Unknown elements, and any listed name not cased here, are skipped whole.
                default: {
                    nodeBuilder.skipElement();
                    continue;
                }
            }
        }
        // A tag whose properties named no type falls back to text settings built with true.
        if (structuredDocumentTag.getSdtType() == SdtType.NONE) {
            structuredDocumentTag.setProperties(new TextSdtSettings(true));
        }
        String trimLastIndexer;
        // For group-type tags bound to data, the first "[...]" after the last '/' of the XPath is
        // cut once. A warning is emitted when that happens.
        if (structuredDocumentTag.isGroupType() && !structuredDocumentTag.getXmlMapping().isEmpty() && (trimLastIndexer = trimLastIndexer(structuredDocumentTag.getXmlMapping().getXPath())) != null) {
            // Example: "/r/item[3]" is stored back as "/r/item". "/r[2]/item" is left as it is,
            // because its only '[' comes before the last '/', so trimLastIndexer returns null.
            structuredDocumentTag.getXmlMapping().setXPath(trimLastIndexer);
            structuredDocumentTag.getDocument().addWarning(1, 9, "An indexer of last node selector in RepeatingSection SDT XPath is removed.");
        }
    }
    
    /**
     * Reads attributes only, and unknown attribute names are passed over silently. Slot 33 ("val")
     * is parsed as a colour. Slots 34 to 36 are stored as the ASCII, high-ANSI and East Asian font
     * names.
     */
    private static void parseColor(final XmlDocumentReaderBase loader, final StructuredDocumentTag structuredDocumentTag) {
        // Version-14 mode is set before any attribute is read, so even a color element with no
        // known attribute turns it on.
        loader.getImportSettings().setVersion14Mode(true);
        final XmlReader nodeBuilder = loader.getNodeBuilder();
        while (nodeBuilder.moveToNextAttribute()) {
            switch (SdtParser.elementNames.indexOf(nodeBuilder.getLocalName())) {
                // Case 33 is "val", turned into the colour setting by SdtLockMode.parseColor.
                case 33: {
                    structuredDocumentTag.setColorSetting(SdtLockMode.parseColor(nodeBuilder.getValue()));
                    continue;
                }
                case 34: {
                    structuredDocumentTag.setAsciiFontName(nodeBuilder.getValue());
                    continue;
                }
                case 35: {
                    structuredDocumentTag.setHAnsiFontName(nodeBuilder.getValue());
                    continue;
                }
                case 36: {
                    structuredDocumentTag.setEastAsiaFontName(nodeBuilder.getValue());
                    continue;
                }
            }
        }
    }
    
    /**
     * The properties are assigned only after all children are read.
     */
    private static void parseRepeatingSection(final XmlDocumentReaderBase loader, final StructuredDocumentTag structuredDocumentTag) {
        loader.getImportSettings().setVersion14Mode(true);
        final XmlReader nodeBuilder = loader.getNodeBuilder();
        final RepeatingSectionTag repeatingSection = new RepeatingSectionTag();
        while (nodeBuilder.moveToNextChild("repeatingSection")) {
            switch (SdtParser.elementNames.indexOf(nodeBuilder.getLocalName())) {
                case 37: {
                    repeatingSection.setXmlNamespace(nodeBuilder.getAttribute("val", null));
                    continue;
                }
                case 38: {
                    repeatingSection.setLocked(nodeBuilder.readOnOffValue());
                    continue;
                }
                default: {
                    nodeBuilder.skipElement();
                    continue;
                }
            }
        }
        structuredDocumentTag.setProperties(repeatingSection);
    }
    
    /**
     * Lock modes: 2 sets both flags, 3 sets only the control lock and 1 sets only the contents
     * lock. Any other result clears both.
     */
    private static void parseLock(final XmlReader xmlElementReader, final StructuredDocumentTag structuredDocumentTag) {
        final int lockMode = ValueConverter.parseLockMode(xmlElementReader.getAttribute("val", null));
        structuredDocumentTag.setLockContentControl(lockMode == 3 || lockMode == 2);
        structuredDocumentTag.setLockContents(lockMode == 1 || lockMode == 2);
    }
    
    /**
     * Sends the sdtContent child to the target chosen by kind.
     */
    private void dispatchContent(final XmlDocumentReaderBase loader) throws Exception {
        // Kind 3 reads through TableReader.readTableChild and kind 4 through
        // RowReader.readRowChild, both with the context given at construction.
        switch (this.kind) {
            case 2: {
                DocumentReaderFactory.getParagraphSink().readElement(loader);
                return;
            }
            case 1: {
                this.handler.beginElement(loader);
                return;
            }
            case 3: {
                TableReader.readTableChild(loader, this.context);
                return;
            }
            case 4: {
                RowReader.readRowChild(loader, this.context);
                return;
            }
            default: {
                // The constructors accept any kind, so a kind outside 1 to 4 is met here once such
                // a tag has an sdtContent child.
                throw new IllegalStateException("Please report exception.");
            }
        }
    }
    
    /**
     * "checked" counts as true for any non-zero integer. The two state elements share parsing and
     * are told apart by local name. A missing font becomes "".
     */
    private static void parseCheckbox(final XmlDocumentReaderBase loader, final CheckBoxField checkBoxField) {
        final XmlReader nodeBuilder = loader.getNodeBuilder();
        while (nodeBuilder.moveToNextChild("checkbox")) {
            switch (SdtParser.elementNames.indexOf(nodeBuilder.getLocalName())) {
                // Case 39 is "checked", 40 is "checkedState" and 41 is "uncheckedState".
                case 39: {
                    checkBoxField.setChecked(nodeBuilder.readIntValue() != 0);
                    continue;
                }
                case 40:
                case 41: {
                    final String font = nodeBuilder.getAttribute("font", "");
                    // The glyph code is a hexadecimal character code (ST_ShortHexNumber), e.g. "2612".
                    final int charCode = SdtLockMode.parseHex(nodeBuilder.getAttribute("val", null));
                    // Only cases 40 and 41 reach this point, so any name other than checkedState
                    // is uncheckedState.
                    if ("checkedState".equals(nodeBuilder.getLocalName())) {
                        checkBoxField.setCheckedGlyph(new CheckBoxGlyph(font, charCode));
                        continue;
                    }
                    checkBoxField.setUncheckedGlyph(new CheckBoxGlyph(font, charCode));
                    continue;
                }
                default: {
                    nodeBuilder.skipElement();
                    continue;
                }
            }
        }
    }
    
    /**
     * lastValue is taken from the attributes before the children are read. Unknown attributes are
     * ignored.
     */
    private static void parseDropDownList(final XmlDocumentReaderBase loader, final ListItemsTagBase listItemsTagBase) {
        final XmlReader nodeBuilder = loader.getNodeBuilder();
        // Starts as "", so a list without a lastValue attribute stores "" and selects nothing.
        String lastValue = "";
        while (nodeBuilder.moveToNextAttribute()) {
            switch (SdtParser.elementNames.indexOf(nodeBuilder.getLocalName())) {
                case 42: {
                    lastValue = nodeBuilder.getValue();
                    continue;
                }
            }
        }
        // The element name is captured after moveToContent so the child loop stops at this
        // element's end.
        nodeBuilder.moveToContent();
        final String localName = nodeBuilder.getLocalName();
        while (nodeBuilder.moveToNextChild(localName)) {
            switch (SdtParser.elementNames.indexOf(nodeBuilder.getLocalName())) {
                // Case 43 is "listItem", and each item is built from its attributes by
                // parseListItem.
                case 43: {
                    parseListItem(loader, listItemsTagBase);
                    continue;
                }
                default: {
                    nodeBuilder.skipElement();
                    continue;
                }
            }
        }
        // The last value is always recorded, even when empty. It selects an item only when it is
        // non-empty and matches an item's value. With duplicate values the match is the one
        // indexOfValue returns.
        listItemsTagBase.getListItems().setLastValue(lastValue);
        // Example: lastValue "b" with items valued "a" and "b" selects the second item. lastValue
        // "c" selects nothing but is still stored.
        if (StringUtil2.isNotEmpty(lastValue)) {
            selectListItem(lastValue, listItemsTagBase.getListItems());
        }
    }
    
    /**
     * A negative index means no item has this value, and the current selection is left as it was.
     */
    private static void selectListItem(final String s, final SdtListItemCollection list) {
        int indexOfValue;
        if ((indexOfValue = list.indexOfValue(s)) >= 0) {
            // The selected value is the item object taken from the list, not a new one built from
            // s.
            list.setSelectedValue(list.get(indexOfValue));
        }
    }
    
    /**
     * An item without a value is dropped. A missing display text stays "".
     */
    private static void parseListItem(final XmlDocumentReaderBase loader, final ListItemsTagBase listItemsTagBase) {
        final XmlReader nodeBuilder = loader.getNodeBuilder();
        String displayText = "";
        String value = "";
        // Case 45 is "value" and case 44 is "displayText". Other attributes are ignored.
        while (nodeBuilder.moveToNextAttribute()) {
            switch (SdtParser.elementNames.indexOf(nodeBuilder.getLocalName())) {
                case 45: {
                    value = nodeBuilder.getValue();
                    continue;
                }
                case 44: {
                    displayText = nodeBuilder.getValue();
                    continue;
                }
            }
        }
        // Example: an item with displayText "One" but no value is not added at all.
        if (StringUtil2.isNotEmpty(value)) {
            listItemsTagBase.getListItems().add(new SdtListItem(displayText, value));
        }
    }
    
    /**
     * Namespace `s` is the element's own. If it is the one at slot 21, version-14 mode is switched
     * on.
     */
    private static void parseXmlMapping(final XmlDocumentReaderBase loader, final StructuredDocumentTag structuredDocumentTag, final String s) {
        final XmlReader nodeBuilder = loader.getNodeBuilder();
        final DocumentCompliance importSettings = loader.getImportSettings();
        String prefixMappings = "";
        String storeItemId = "";
        String xpath = "";
        // Case 47 is "storeItemID", 48 is "xpath" and 46 is "prefixMappings".
        while (nodeBuilder.moveToNextAttribute()) {
            switch (SdtParser.elementNames.indexOf(nodeBuilder.getLocalName())) {
                case 47: {
                    storeItemId = nodeBuilder.getValue();
                    continue;
                }
                case 48: {
                    xpath = nodeBuilder.getValue();
                    continue;
                }
                case 46: {
                    prefixMappings = nodeBuilder.getValue();
                    continue;
                }
            }
        }
        // This check runs whether or not an XPath is found, so a dataBinding in the slot 21
        // namespace turns version-14 mode on even when it stores no mapping.
        if (MessageFormatter.areEqual(s, OoxmlNamespaces.lookupNamespace(21, importSettings.getCompliance() == OoxmlCompliance.ISO_29500_2008_STRICT))) {
            importSettings.setVersion14Mode(true);
        }
        // A mapping is stored only when an XPath is present. Store item ID and prefix mappings may
        // still be "".
        if (StringUtil2.isNotEmpty(xpath)) {
            // Example: xpath "/r/a" with neither storeItemID nor prefixMappings calls init("",
            // "/r/a", "").
            structuredDocumentTag.getXmlMapping().init(storeItemId, xpath, StringUtil2.isNotEmpty(prefixMappings) ? prefixMappings : "");
        }
    }
    
    /**
     * The date properties are attached before parsing, so the tag keeps them even when no child is
     * recognised.
     */
    private static void parseDate(final XmlDocumentReaderBase loader, final StructuredDocumentTag structuredDocumentTag) {
        final XmlReader nodeBuilder = loader.getNodeBuilder();
        final DateTag dateTag = new DateTag();
        structuredDocumentTag.setProperties(dateTag);
        // The attributes are read first, while the reader is still on the date element, and its
        // children are read afterwards.
        while (nodeBuilder.moveToNextAttribute()) {
            switch (SdtParser.elementNames.indexOf(nodeBuilder.getLocalName())) {
                // Slot 49 is "fullDate", parsed as the date storage setting. Child slot 52 ("lid")
                // goes to the precision, slot 53 ("storeMappedDataAs") to the storage format that
                // DateTag keeps as its locale id (StructuredDocumentTag.getDateStorageFormat).
                case 49: {
                    dateTag.setDateStorage(IntParser.parseDateStorage(nodeBuilder.getValue()));
                    continue;
                }
            }
        }
        nodeBuilder.moveToContent();
        final String localName = nodeBuilder.getLocalName();
        while (nodeBuilder.moveToNextChild(localName)) {
            switch (SdtParser.elementNames.indexOf(nodeBuilder.getLocalName())) {
                // Case 51 is "dateFormat" and case 50 is "calendar". A missing val reaches the
                // setter or parser as null.
                case 51: {
                    dateTag.setDateFormat(nodeBuilder.getAttribute("val", null));
                    continue;
                }
                case 52: {
                    // The w:lid language tag, matched in its registered spelling.
                    dateTag.setPrecision(BooleanParser.parseLocaleId(nodeBuilder.getAttribute("val", null), true));
                    continue;
                }
                case 53: {
                    // ST_SdtDateMappingType in the order of SdtDateStorageFormat.
                    int storageFormat = DATE_STORAGE_FORMATS.indexOf(nodeBuilder.getAttribute("val", null));
                    dateTag.setLocaleId(storageFormat >= 0 ? storageFormat : SdtDateStorageFormat.DEFAULT);
                    continue;
                }
                case 50: {
                    dateTag.setCalendarType(ValueConverter.parseCalendarType(nodeBuilder.getAttribute("val", null)));
                    continue;
                }
                default: {
                    nodeBuilder.skipElement();
                    continue;
                }
            }
        }
        // Loading resets the changed flag, so values read from the file do not count as edits.
        dateTag.setDateChanged(false);
    }
    
    /**
     * Loops over the children of whatever element is current, so both docPartList and docPartObj
     * use it. Slot 55 becomes the name and slot 54 the category.
     */
    private static void parseDocPartCategory(final XmlDocumentReaderBase loader, final BuildingBlockTagBase buildingBlockTagBase) {
        final XmlReader nodeBuilder = loader.getNodeBuilder();
        // The name is captured before the loop, so the reader must be on the docPartList or
        // docPartObj element when this is called.
        final String localName = nodeBuilder.getLocalName();
        while (nodeBuilder.moveToNextChild(localName)) {
            switch (SdtParser.elementNames.indexOf(nodeBuilder.getLocalName())) {
                // Case 56 is "docPartUnique", an on/off flag.
                case 56: {
                    buildingBlockTagBase.setUnique(nodeBuilder.readOnOffValue());
                    continue;
                }
                case 55: {
                    buildingBlockTagBase.setBuildingBlockName(nodeBuilder.getAttribute("val", null));
                    continue;
                }
                case 54: {
                    buildingBlockTagBase.setBuildingBlockCategory(nodeBuilder.getAttribute("val", null));
                    continue;
                }
                default: {
                    nodeBuilder.skipElement();
                    continue;
                }
            }
        }
    }
    
    /**
     * Reads a placeholder block: each docPart child (slot 57) passes its val to
     * applyPlaceholderName, and every other child is skipped.
     */
    private static void parsePlaceholder(final XmlDocumentReaderBase loader, final StructuredDocumentTag structuredDocumentTag) {
        final XmlReader nodeBuilder = loader.getNodeBuilder();
        while (nodeBuilder.moveToNextChild("placeholder")) {
            switch (SdtParser.elementNames.indexOf(nodeBuilder.getLocalName())) {
                case 57: {
                    structuredDocumentTag.applyPlaceholderName(nodeBuilder.getAttribute("val", null));
                    continue;
                }
                default: {
                    nodeBuilder.skipElement();
                    continue;
                }
            }
        }
    }
    
    /**
     * Only the multiLine attribute is read. Other attributes are skipped.
     */
    private static void parseText(final XmlDocumentReaderBase loader, final StructuredDocumentTag structuredDocumentTag, final boolean b) {
        // The settings are attached before the attributes are read. Without a multiLine attribute
        // they keep the value TextSdtSettings starts with.
        final TextSdtSettings textSdtSettings = new TextSdtSettings(b);
        structuredDocumentTag.setProperties(textSdtSettings);
        final XmlReader nodeBuilder = loader.getNodeBuilder();
        while (nodeBuilder.moveToNextAttribute()) {
            if ("multiLine".equals(nodeBuilder.getLocalName())) {
                textSdtSettings.setMultiline(nodeBuilder.getValueAsBoolean());
            }
        }
    }
    
    /**
     * An attribute-type revision is checked first and wins over a move revision. Type 1 becomes a
     * delete and any other type an insert. Copies are stored, not the object found.
     */
    private static void applyRevision(final StructuredDocumentTag structuredDocumentTag, final RevisionContainer revisionAuthor) {
        final InsertDeleteRevision typedAttr;
        // At most one revision is set: this branch returns after setting one, and the move branch
        // sets at most one. So a state holding a type 1 InsertDeleteRevision and a MoveRevision
        // gets only the delete revision.
        if ((typedAttr = NodeUtils.findOfType(revisionAuthor, InsertDeleteRevision.class)) != null) {
            if (typedAttr.getType() == 1) {
                structuredDocumentTag.setDeleteRevision(typedAttr.copy());
            }
            else {
                structuredDocumentTag.setInsertRevision(typedAttr.copy());
            }
            return;
        }
        final MoveRevision moveRevision;
        // Reached only when the state holds no InsertDeleteRevision.
        if ((moveRevision = NodeUtils.findOfType(revisionAuthor, MoveRevision.class)) != null) {
            // Move types other than 0 (from) and 1 (to) are ignored.
            switch (moveRevision.getType()) {
                case 0: {
                    structuredDocumentTag.setMoveFromRevision(moveRevision.copy());
                    break;
                }
                case 1: {
                    structuredDocumentTag.setMoveToRevision(moveRevision.copy());
                    break;
                }
            }
        }
    }
    
    // Cuts the first "[...]" predicate that follows the last '/' of the XPath; null if there is none.
    private static String trimLastIndexer(final String s) {
        // Example: for "/r/item[3]" the last '/' is at 2, the '[' at 7 and the ']' at 9. That
        // gives start 7, length 3, the span "[3]".
        int openBracket;
        // 91 and 47 are the char codes of '[' and '/'. Searching from one past the last '/' limits
        // the cut to the final step, and with no '/' at all lastIndexOf gives -1, so the search
        // starts at 0.
        if ((openBracket = s.indexOf(91, s.lastIndexOf(47) + 1)) == -1) {
            return null;
        }
        int closeBracket;
        // 93 is the char code of ']'. An unclosed '[', as in "/a/b[", returns null and leaves the
        // XPath unchanged.
        if ((closeBracket = s.indexOf(93, openBracket + 1)) == -1) {
            return null;
        }
        // The length counts both brackets: for "[3]", 9 − 7 + 1 = 3.
        return MessageFormatter.remove(s, openBracket, closeBracket - openBracket + 1);
    }
    
    /**
     * Lookup returns a name's position in this list, and every case label above depends on it.
     * Inserting or reordering a name shifts all later cases.
     */
    /** The values of w:storeMappedDataAs, at the positions of their SdtDateStorageFormat numbers. */
    static final String[] DATE_STORAGE_FORMAT_NAMES = {"date", "dateTime", "text"};
    /**
     * A name's position in DATE_STORAGE_FORMAT_NAMES is used directly by parseDate as the storage
     * format code.
     */
    private static final KeywordTable DATE_STORAGE_FORMATS = new KeywordTable(DATE_STORAGE_FORMAT_NAMES);

    /**
     * Attribute names such as val, lastValue and xpath are looked up in this same table as element
     * names, so one index space serves both kinds of lookup.
     */
    private static final KeywordTable elementNames;
    
    static {
        // Positions run from 0 for "sdtContent" to 57 for "docPart", and these are the slot and
        // case numbers used throughout the parsers above.
        elementNames = new KeywordTable("sdtContent", "sdtPr", "sdtEndPr", "rPr", "alias", "bibliography", "citation", "comboBox", "dataBinding", "date", "docPartList", "docPartObj", "dropDownList", "equation", "group", "id", "label", "lock", "picture", "placeholder", "richText", "showingPlcHdr", "tabIndex", "tag", "temporary", "text", "repeatingSection", "repeatingSectionItem", "color", "appearance", "webExtensionCreated", "webExtensionLinked", "entityPicker", "val", "themeColor", "themeShade", "themeTint", "sectionTitle", "doNotAllowInsertDeleteSection", "checked", "checkedState", "uncheckedState", "lastValue", "listItem", "displayText", "value", "prefixMappings", "storeItemID", "xpath", "fullDate", "calendar", "dateFormat", "lid", "storeMappedDataAs", "docPartCategory", "docPartGallery", "docPartUnique", "docPart");
    }
}
