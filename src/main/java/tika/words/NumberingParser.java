/*
 * Reads the document's numbering part into picture bullets, list definitions and list instances.
 * readNumbering walks the root's children. Picture bullets record their ids in the context's id
 * list and add their shapes to the document. Abstract definitions become ListDefinition objects
 * registered under their abstractNumId in the context's template map, and num elements build List
 * objects that take their list id from that map, so a definition must be read before any num that
 * names it. Level content from definitions and overrides goes through readLevelStart and
 * readLevel, and the startSeen field carries one result of readLevel over to readNum.
 */
package tika.words;

import java.util.ArrayList;
import java.util.Iterator;
import tika.words.internal.CollectionUtil;
import tika.words.internal.KeywordTable;
import tika.words.internal.StringUtil;

final class NumberingParser {

    /**
     * Every switch below matches on a position in this list, so the order of names is part of the
     * logic: "lvl" is 15 and "start" is 18, and inserting or moving a name shifts every later
     * case.
     */
    private static final KeywordTable keywords = new KeywordTable(
            "numPicBullet", "abstractNum", "num", "numIdMacAtCleanup",
            "pict", "AlternateContent", "drawing", "abstractNumId",
            "restartNumberingAfterBreak", "nsid", "multiLevelType", "tmpl",
            "name", "styleLink", "numStyleLink", "lvl", "tplc", "tentative",
            "start", "numFmt", "lvlRestart", "pStyle", "isLgl", "suff",
            "lvlText", "lvlPicBulletId", "legacy", "lvlJc", "pPr", "rPr",
            "val", "null", "legacySpace", "legacyIndent",
            "Choice", "Fallback", "Requires", "lvlOverride", "startOverride");

    /**
     * The first collaborator reads level pPr, the second level rPr and the third pict shapes; only
     * the picture one is checked for null before use.
     */
    private ParagraphChangeReader bulletHandler;
    private RunPropertyParser levelHandler;
    private ShapeCollector2 pictureHandler;
    /**
     * Set false when readLevel starts and true when it reads a start element; readNum checks it
     * right after reading an override, so it reflects the latest readLevel call.
     */
    private boolean startSeen;

    NumberingParser(ParagraphChangeReader bulletHandler,
                    RunPropertyParser levelHandler, ShapeCollector2 pictureHandler) {
        this.bulletHandler = bulletHandler;
        this.levelHandler = levelHandler;
        this.pictureHandler = pictureHandler;
    }

    /**
     * Does nothing when load options are disabled or the numbering part cannot be opened;
     * otherwise it reads the whole part and pops the reader at the end.
     */
    final void readNumbering(DocumentReaderBase context) throws Exception {
        if (context.getLoadOptions().isDisabled())
            return;

        XmlReader reader;
        if ((reader = context.openPart(context.getNumberingCache().getRootId())) == null)
            return;

        while (reader.atElement("numbering")) {
            switch (keywords.indexOf(reader.getLocalName())) {
                case 0:
                    readNumPicBullet(context);
                    continue;
                case 1:
                    readAbstractNum(context);
                    continue;
                case 2:
                    readNum(context);
                    continue;
                case 3:
                    context.getDocument().getLists().markLegacy(reader.getIntAttr("val", 0));
                    continue;
                default:
                    reader.skipElement();
            }
        }

        context.popReader();
    }

    private void readNumPicBullet(DocumentReaderBase context) throws Exception {
        XmlReader reader = context.getReader();
        // Ids are appended in read order, and readLevel later turns a lvlPicBulletId into its
        // position in this list.
        int num = reader.getIntAttr("numPicBulletId", 0);

        CollectionUtil.add(context.getNumIdList(), num);

        for (ShapeBase shape : readDrawings(context))
            context.getDocument().getLists().addShape((Shape) shape);
    }

    private ArrayList<ShapeBase> readDrawings(DocumentReaderBase context) throws Exception {
        XmlReader reader = context.getReader();
        String localName = reader.getLocalName();
        ArrayList<ShapeBase> list = new ArrayList();

        // Reads children until the element that was current on entry ends, collecting shapes from
        // pict, AlternateContent and drawing children and skipping everything else.
        while (reader.atElement(localName)) {
            switch (keywords.indexOf(reader.getLocalName())) {
                case 4:
                    if (pictureHandler == null) {
                        reader.skipElement();
                        break;
                    }
                    CollectionUtil.addAll(list, pictureHandler.collect(context));
                    break;
                case 5:
                    // AlternateContent is parsed by the regular document reader into a throwaway
                    // paragraph; its Shape children are detached into the result, and the
                    // paragraph is then removed so nothing stays in the document.
                    Paragraph paragraph = new Paragraph(context.getDocument());
                    context.enterNode(paragraph);
                    ReaderFactory.getDocumentReader().readProperties(context, new PropertyCollection2());
                    context.leaveNode(8);
                    Iterator it = paragraph.getChildNodes().iterator();
                    while (it.hasNext()) {
                        Shape shape;
                        Node node;
                        if ((shape = CollectionUtil.cast(node = (Node) it.next(), Shape.class)) != null) {
                            node.remove();
                            CollectionUtil.add(list, (Object) shape);
                        }
                    }
                    paragraph.remove();
                    break;
                case 6:
                    new PropertyCollection2();
                    // A drawing's shape comes from popShape and is detached from the document
                    // before it is returned.
                    ShapeBase shape = context.popShape();
                    context.getDocument().removeChild(shape);
                    CollectionUtil.add(list, (Object) shape);
                    break;
                default:
                    reader.skipElement();
                    break;
            }
        }

        return list;
    }

    private void readAbstractNum(DocumentReaderBase context) throws Exception {
        XmlReader reader = context.getReader();
        DocumentBase document = context.getDocument();

        int id = 0;
        int templateId = 0;
        boolean restart = false;
        int nsid = 0;
        int multiLevelType = 2;
        int template = 0;
        String tmpn = null;
        String styleId = null;
        ListDefinition def = null;

        // The first pass reads abstractNumId and restartNumberingAfterBreak, and a restart value
        // also turns on the version 14 compatibility flag. isDuplicateNumId stops the whole
        // definition only for an id of 0 that is already registered.
        while (reader.hasNextChild()) {
            switch (keywords.indexOf(reader.getLocalName())) {
                case 7:
                    id = reader.readInt();
                    if (isDuplicateNumId(context, id)) return;
                    break;
                case 8:
                    context.getCompatibility().setVersion14(true);
                    restart = reader.readBoolean();
                    break;
            }
        }

        int levels = 0;
        while (reader.atElement("abstractNum")) {
            switch (keywords.indexOf(reader.getLocalName())) {
                case 9:
                    templateId = 1;
                    XmlReader xmlReader = reader;
                    nsid = SdtLockMode.parseLastEightHex(reader.getAttr("val", null));
                    break;
                case 10:
                    XmlReader xmlReader1 = reader;
                    // Missing or unknown type text gives 2, the hybridMultilevel code, which is
                    // also the initial value.
                    multiLevelType = NumberingConverter.parseLevelType(reader.getAttr("val", null));
                    break;
                case 11:
                    XmlReader xmlReader2 = reader;
                    template = SdtLockMode.parseLastEightHex(reader.getAttr("val", null));
                    break;
                case 12:
                    XmlReader xmlReader3 = reader;
                    tmpn = reader.getAttr("val", null);
                    break;
                // styleLink and numStyleLink both fill styleId, so whichever comes later wins.
                case 13:
                    XmlReader xmlReader4 = reader;
                    styleId = reader.getAttr("val", null);
                    break;
                case 14:
                    XmlReader xmlReader5 = reader;
                    styleId = reader.getAttr("val", null);
                    break;
                case 15:
                    // The definition is built at the first lvl, so nsid, multiLevelType and tmpl
                    // reach its constructor only if they come before it; later values still affect
                    // the single-level check and the nsid lookup below.
                    if (def == null) {
                        def = new ListDefinition(document, nsid, multiLevelType, template);
                        def.setName(tmpn);
                    }

                    int levelIndex = reader.getIntAttr("ilvl", 0);

                    // A single-level definition (type 0) keeps only level 0, and higher ilvl
                    // entries are ignored and not counted.
                    if (multiLevelType == 0 && levelIndex > 0)
                        break;

                    // An ilvl of -1 after another level blanks level 0 (style 255, empty format,
                    // cleared paragraph properties) and skips the element's content; as the first
                    // level it is read as level 0 instead. Example: ilvl 0 followed by ilvl -1
                    // leaves level 0 blanked.
                    if (levelIndex == -1 && levels > 0) {
                        def.getLevels().get(0).setNumberStyle(255);
                        def.getLevels().get(0).setNumberFormat("");
                        def.getLevels().get(0).getParagraphProps().clear();
                        context.getReader().skipElement();
                    } else {
                        if (levelIndex == -1) levelIndex = 0;
                        readLevelStart(def.getLevels().get(levelIndex), context);
                    }

                    levels++;
                    break;

                default:
                    reader.skipElement();
                    break;
            }
        }

        ListDefinition existing;
        // If the document already has a definition with this nsid, the abstractNumId is mapped to
        // that definition and the one built here is discarded.
        if ((existing = document.getLists().findById(nsid)) != null) {
            context.getListTemplates().put(id, existing);
            return;
        }

        if (def == null) {
            def = new ListDefinition(document, nsid, multiLevelType, template);
            def.setName(tmpn);
        }

        // templateId is set only by an nsid element, so a definition without one gets a fresh list
        // id from the document.
        if (templateId == 0)
            def.setListId(document.getLists().nextId());

        if (styleId != null)
            def.setStyleId(context.getObjectId(styleId, 12));

        def.isRestartAtEachSection(restart);
        document.getLists().add(def);

        context.getListTemplates().put(id, def);
    }

    /**
     * Reads tentative into the level's linked flag and resets the start to 0, then hands the same
     * element to readLevel for its children.
     */
    private void readLevelStart(ListLevel level, DocumentReaderBase context) throws Exception {
        XmlReader reader = context.getReader();

        boolean linked = false;

        while (reader.hasNextChild()) {
            switch (keywords.indexOf(reader.getLocalName())) {
                case 16:
                    SdtLockMode.parseLastEightHex(reader.getValue());
                    break;
                case 17:
                    linked = reader.readBoolean();
                    break;
            }
        }

        reader.endChildren();
        level.linkedFlag = linked;
        level.setStartAt(0);
        readLevel(level, context);
    }

    /**
     * Reads the children of the current element into the level until that element ends; it serves
     * lvl elements and the Choice and Fallback branches of AlternateContent, writing into the same
     * level each time.
     */
    private void readLevel(ListLevel level, DocumentReaderBase context) throws Exception {
        XmlReader reader = context.getReader();
        CompatibilitySettings compat = context.getCompatibility();
        String localName = reader.getLocalName();
        // Reset on every call, nested AlternateContent calls included, so the flag reflects only
        // the latest readLevel.
        startSeen = false;

        while (reader.atElement(localName)) {
            switch (keywords.indexOf(reader.getLocalName())) {
                case 5:
                    readAlternateContent(level, context);
                    break;
                case 18:
                    level.applyStartAt(reader.readIntVal());
                    startSeen = true;
                    break;
                case 19:
                    XmlReader xmlReader = reader;
                    level.setNumberStyle(SdtEnumParser.parseValue(reader.getAttr("val", null)));
                    // When the parsed style is 65280, the format attribute is kept as the level's
                    // symbol text.
                    if (level.getNumberStyle() == 65280)
                        level.setSymbolText(reader.getAttr("format", ""));
                    break;
                case 20:
                    // The stored restart level is one less than the read value, so lvlRestart 2 is
                    // stored as 1.
                    level.applyRestartAfterLevel(reader.readIntVal() - 1);
                    break;
                case 21:
                    XmlReader xmlReader1 = reader;
                    level.setLinkedStyleId(context.getObjectId(reader.getAttr("val", null), 12287));
                    break;
                case 22:
                    level.isLegal(reader.readOnOffVal());
                    break;
                case 23:
                    XmlReader xmlReader2 = reader;
                    level.setTrailingCharacter(NumberingConverter.parseTrailingChar(reader.getAttr("val", null)));
                    break;
                case 24:
                    // val is stored after placeholder conversion, and a true null value sets an
                    // empty format instead.
                    while (reader.hasNextChild()) {
                        switch (keywords.indexOf(reader.getLocalName())) {
                            case 30:
                                level.applyNumberFormat(convertLevelText(reader.getValue()));
                                break;
                            case 31:
                                if (reader.readBoolean())
                                    level.applyNumberFormat("");
                                break;
                        }
                    }
                    break;
                case 25:
                    level.setListIndex(reader.readIntVal());
                    int index;

                    // The raw picture bullet id is replaced by its position among the ids recorded
                    // by readNumPicBullet. With 5 and 9 recorded, 9 becomes 1, and an id that was
                    // never recorded stays as read.
                    if ((index = context.getNumIdList().indexOf(level.getListIndex())) >= 0)
                        level.setListIndex(index);
                    break;
                case 26:
                    // legacySpace and legacyIndent are read as twips through the compatibility
                    // settings into the hanging and left indents.
                    while (reader.hasNextChild()) {
                        switch (keywords.indexOf(reader.getLocalName())) {
                            case 26:
                                level.setKeepTogether(reader.readBoolean());
                                break;
                            case 32:
                                level.setHangingIndent(reader.readTwipsInt(compat));
                                break;
                            case 33:
                                level.setLeftIndent(reader.readTwipsInt(compat));
                                break;
                            default:
                                reader.getLocalName();
                                break;
                        }
                    }
                    break;
                case 27:
                    XmlReader xmlReader3 = reader;
                    // Alignment text may also update the compatibility settings (start, end), and
                    // unknown text gives left.
                    level.setAlignment(NumberingConverter.parseAlignment(reader.getAttr("val", null), compat));
                    break;
                case 28:
                    bulletHandler.applyParagraphChange(context, level.getParagraphProps(), level.getRunProps());
                    break;
                case 29:
                    levelHandler.parseRunProps(context, level.getRunProps());
                    break;
                default:
                    reader.skipElement();
                    break;
            }

        }
    }

    /**
     * Each Choice overwrites hasAlternate, so Fallback is read only when there was no Choice
     * before it or the last one was unsupported; otherwise Fallback is skipped.
     */
    private void readAlternateContent(ListLevel level, DocumentReaderBase context) throws Exception {
        XmlReader reader = context.getReader();
        boolean hasAlternate = false;

        while (reader.atElement("AlternateContent")) {
            switch (keywords.indexOf(reader.getLocalName())) {
                case 34:
                    hasAlternate = readChoice(level, context);
                    break;
                case 35:
                    if (!hasAlternate)
                        readLevel(level, context);
                    else
                        reader.skipToEnd();
                    break;
                default:
                    reader.finishWithWarning(16777216, 9, reader.getLocalName());
                    break;
            }
        }
    }

    /**
     * Returns true only when a non-empty Requires namespace resolves to one that BodyElementReader
     * accepts; the Choice's content is then read into the level, and otherwise it is skipped.
     */
    private boolean readChoice(ListLevel level, DocumentReaderBase context) throws Exception {
        boolean isSupported = false;
        XmlReader reader = context.getReader();

        while (reader.hasNextChild()) {
            switch (keywords.indexOf(reader.getLocalName())) {
                case 36:
                    String namespace;
                    isSupported = (StringUtil.isNotEmpty(namespace = reader.getValue()) && BodyElementReader.isSupportedChoice(reader.resolveValue(namespace)));
                    break;
                default:
                    reader.warn(16777216, 9, reader.getLocalName());
                    break;
            }
        }

        reader.endChildren();

        if (isSupported) readLevel(level, context);
        else
            reader.skipElement();

        return isSupported;
    }

    /**
     * Builds a List keyed by numId (default 0), applies its level overrides and adds it to the
     * document.
     */
    private void readNum(DocumentReaderBase context) throws Exception {
        ListDefinition definition;
        XmlReader reader = context.getReader();
        DocumentBase document = context.getDocument();

        int id = reader.getIntAttr("numId", 0);
        List list = new List(document, id);

        while (reader.atElement("num")) {
            switch (keywords.indexOf(reader.getLocalName())) {
                case 7:
                    // If no definition is registered under this abstractNumId, the list id is not
                    // set here.
                    if ((definition = CollectionUtil.get(context.getListTemplates(), (Object) Integer.valueOf(reader.readIntVal()))) != null)
                        list.setListId(definition.getListId());

                    break;
                case 37:
                    // Each lvlOverride becomes a format for its ilvl (default 0); inherited
                    // records that it carried its own lvl, and customStart that it carried a
                    // startOverride.
                    int levelIndex = reader.getIntAttr("ilvl", 0);
                    ListLevelFormat format = new ListLevelFormat(document, levelIndex);
                    format.customStart = false;
                    format.inherited = false;

                    while (reader.atElement("lvlOverride")) {
                        switch (keywords.indexOf(reader.getLocalName())) {
                            case 15:
                                format.inherited = true;
                                readLevelStart(format.getListLevel(), context);
                                break;
                            case 38:
                                format.customStart = true;
                                format.startAt = reader.readIntVal();
                                break;
                            default:
                                reader.skipElement();
                                break;
                        }
                    }

                    // The startOverride goes into the level only if the last readLevel call, which
                    // is this override's lvl when it has one, read no start.
                    if (!startSeen && format.customStart)
                        format.getListLevel().setStartAt(format.startAt);

                    list.getLevelFormats().add(format);
                    break;
                default:
                    reader.skipElement();
                    break;
            }
        }

        // Once any override sets a start, every override without one gets a custom start of 0.
        fillMissingStarts(list);
        document.getLists().addList(list);
    }

    // Replaces the "%1".."%10" level placeholders with the level index characters.
    private static String convertLevelText(String text) {
        // Example: "%1.%2" becomes character 0, '.', character 1.
        for (int i = 0; i < 10; i++)
            text = text.replace("%" + (i + 1), Character.toString((char) i));
        return text;
    }

    /**
     * Only id 0 can count as a duplicate, and only when a definition is already registered under
     * 0; every other id returns false.
     */
    private static boolean isDuplicateNumId(DocumentReaderBase context, int numId) {
        if (numId == 0)
            return context.getListTemplates().containsKey(numId);
        return false;
    }

    /**
     * Example: overrides for ilvl 0 with startOverride 3 and ilvl 1 without one leave ilvl 1 with
     * customStart true and startAt 0; with no startOverride anywhere, nothing changes.
     */
    private static void fillMissingStarts(List list) {
        if (!hasOverride(list)) return;

        for (ListLevelFormat format: list.getLevelFormats()) {

            if (!format.customStart) {
                format.startAt = 0;
                format.customStart = true;
            }
        }
    }

    private static boolean hasOverride(List list) {
        for (ListLevelFormat format: list.getLevelFormats())
            if (format.customStart)
                return true;
        return false;
    }
}
