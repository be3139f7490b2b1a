/*
 * Parses the WordML lists element into the document's list collection in a single forward pass of
 * the reader. Definitions are keyed in the parser's id map by their file listDefId, and list
 * instances resolve their ilst through that map, so a definition must be read before any instance
 * that names it. readLevel is shared by definition levels and level overrides. Names that depend
 * on styles are parked in the parser's style-id and level-id maps, which the static
 * applyPendingValues drains once styles exist.
 */
package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.internal.KeywordTable;
import com.drarorel.tika.asp.words.internal.NodeUtils;

import java.util.Map;

/**
 * Reads the WordML lists element into the document's list collection: picture bullets, list
 * definitions and list instances. Style names and linked level styles are only recorded here, and
 * applyPendingValues turns them into ids later.
 */
final class WordMlListsReader {

    /**
     * shapeReader may be null, and readPictureBullets then skips pict content. The other two
     * collaborators are used by readLevel for pPr and rPr.
     */
    WordMlListsReader(RunPropertiesReader levelTextWriter,
                             AnnotationTagHandler levelStyleWriter, ShapeProvider shapeReader) {
        this.levelTextWriter = levelTextWriter;
        this.levelStyleWriter = levelStyleWriter;
        this.shapeReader = shapeReader;
    }

    private RunPropertiesReader levelTextWriter;
    private AnnotationTagHandler levelStyleWriter;
    private ShapeProvider shapeReader;

    /**
     * When the load options say skipped, the whole element is consumed unread.
     */
    final void readLists(WordMlDocumentParser reader) throws Exception {
        XmlReader nodeBuilder = reader.getNodeBuilder();

        // Returning after finishElement leaves the reader past the lists element, so no list data
        // is loaded in this mode.
        if (reader.getLoadOptions().hasDocumentMode()) {
            nodeBuilder.finishElement();
            return;
        }

        // Each branch must consume its whole child, by reading it or by skipElement, so the next
        // call lands on a sibling; the loop ends at the lists end tag.
        while (nodeBuilder.moveToNextChild("lists")) {
            // Case numbers are positions in tagNames, so inserting or reordering a name there
            // shifts every case in this class.
            switch (tagNames.indexOf(nodeBuilder.getLocalName())) {
                case 0:
                    readPictureBullets(reader);
                    break;
                case 1:
                    readListDefs(reader);
                    break;
                case 2:
                    readListInstances(reader);
                    break;
                default:
                    // Unknown children are skipped whole so the loop stays aligned with the
                    // siblings.
                    nodeBuilder.skipElement();
                    break;
            }
        }
    }

    /**
     * Reads one listPicBullet element. Each pict child adds picture bullets, and other children
     * are skipped.
     */
    private void readPictureBullets(WordMlDocumentParser reader) throws Exception {
        XmlReader nodeBuilder = reader.getNodeBuilder();

        // Picture bullets must arrive in order. The id (0 when the attribute is absent) must equal
        // the next id the list collection expects, otherwise this throws.
        int id = nodeBuilder.getIntAttribute("listPicBulletId", 0);
        // For example, with two bullets already in the collection the next listPicBullet must
        // carry listPicBulletId 2, and a missing id passes only for the first bullet.
        if (id != reader.getDocument().getLists().getPictureBulletCount())
            throw new IllegalStateException("Picture bullet ids out of sequence are not yet supported.");

        while (nodeBuilder.moveToNextChild("listPicBullet"))
            switch (tagNames.indexOf(nodeBuilder.getLocalName())) {
                case 3: {
                    // Without a shape reader, pict content is skipped with a warning and no bullet
                    // is added.
                    if (shapeReader == null) {
                        nodeBuilder.skipElement();
                        continue;
                    }
                    // Every shape read becomes a picture bullet. The cast throws
                    // ClassCastException if readShapes yields a ShapeBase that is not a Shape.
                    for (ShapeBase shape : shapeReader.collectShapes(reader)) {
                        // One pict can yield several shapes, and each becomes its own bullet,
                        // appended in order.
                        reader.getDocument().getLists().addPictureBullet((Shape) shape);
                    }
                    continue;
                }
                default: {
                    nodeBuilder.skipElement();
                }
            }

    }

    /**
     * Reads one listDef: its attributes first, then its children, and registers the result unless
     * the lsid is already known.
     */
    private void readListDefs(WordMlDocumentParser reader) throws Exception {
        XmlReader nodeBuilder = reader.getNodeBuilder();

        // If plt is absent, the level type stays 2, the HybridMultilevel code in ListValueMaps.
        int docListId = 0, lsid = 0, levelType = 2, rsid = 0;
        // Tells an absent lsid apart from an explicit lsid of 0, which decides below whether a new
        // id is generated.
        boolean hasLsid = false;
        String format = null, preferredName = null;
        ListDefinition list = null;
        int levelIndex = 0;

        // The first pass reads attributes; only listDefId is kept.
        while (nodeBuilder.moveToNextAttribute()) {
            switch (tagNames.indexOf(nodeBuilder.getLocalName())) {
                case 4:
                    // listDefId is the file's own key for this definition and is used only for the
                    // id map, not as the definition's list id.
                    docListId = nodeBuilder.getIntValue();
                    break;
                default:
                    break;
            }
        }

        while (nodeBuilder.moveToNextChild("listDef")) {
            switch (tagNames.indexOf(nodeBuilder.getLocalName())) {
                case 5:
                    hasLsid = true;
                    // lsid and tmpl are both parsed from the val attribute by
                    // SdtLockMode.parseHexLast8, and a missing val passes null.
                    lsid = SdtLockMode.parseHexLast8(nodeBuilder.getAttribute("val", null));
                    break;
                case 6:
                    levelType = ListValueMaps.parseLevelType(nodeBuilder.getAttribute("val", null));
                    break;
                case 7:
                    // The tmpl value is held in rsid and reaches the ListDefinition constructor as
                    // its third argument.
                    rsid = SdtLockMode.parseHexLast8(nodeBuilder.getAttribute("val", null));
                    break;
                case 8:
                    format = nodeBuilder.getAttribute("val", null);
                    break;
                // The name value goes into format and later becomes the list name. styleLink and
                // listStyleLink both set preferredName, so the later one wins.
                case 9:
                    preferredName = nodeBuilder.getAttribute("val", null);
                    break;
                case 10:
                    preferredName = nodeBuilder.getAttribute("val", null);
                    break;
                case 11:
                    // The definition is built at the first lvl, so lsid, plt and tmpl must come
                    // before any lvl to take effect. Values after that point do not reach the
                    // constructor.
                    if (list == null) {
                        list = new ListDefinition(reader.getDocument(), lsid, levelType, rsid);
                        list.setName(format);
                    }

                    // A missing ilvl reads as 0. Two lvl elements with the same ilvl both write
                    // into that level, and the later values overwrite the earlier ones.
                    int level = nodeBuilder.getIntAttribute("ilvl", 0);
                    // An ilvl of -1 after at least one level resets level 0: style 255, no
                    // restart, empty format, cleared paragraph attributes, plus a warning. An ilvl
                    // of -1 as the first level is read into level 0.
                    if (level == -1 && levelIndex > 0) {
                        list.getLevelCollection().get(0).setNumberStyle(255);
                        list.getLevelCollection().get(0).applyRestartAfterLevel(-1);
                        list.getLevelCollection().get(0).setNumberFormat("");
                        list.getLevelCollection().get(0).getParagraphAttrs().clear();
                        reader.getNodeBuilder().skipElement();
                    } else {
                        if (level == -1)
                            level = 0;

                        readLevel(list.getLevelCollection().get(level), reader);
                    }
                    // Counts every lvl seen, reset ones included, and is used only for the -1 test
                    // above.
                    levelIndex++;
                    break;
                default:
                    nodeBuilder.skipElement();
                    break;
            }
        }

        // If a list with this lsid already exists, the parsed definition is discarded. listDefId
        // then points at the existing list, and its style link is not recorded. Without an lsid,
        // the lookup uses 0.
        ListDefinition existingList = reader.getDocument().getLists().findDefinitionById(lsid);
        if (existingList != null) {
            reader.getIdToDataMap().put(docListId, existingList);
            return;
        }

        // Reached when the definition had no lvl children.
        if (list == null) {
            list = new ListDefinition(reader.getDocument(), lsid, levelType, rsid);
            list.setName(format);
        }

        // A definition without lsid gets a fresh id from the collection.
        if (!hasLsid)
            list.setListId(reader.getDocument().getLists().nextDefinitionId());

        // Only the style name is kept here, because styles may not be read yet.
        if (preferredName != null)
            reader.getStyleIds().put(list, preferredName);

        // Registration happens only on this path, after the name and any generated id are set.
        // With an lsid, the constructor's lsid stays the list id.
        reader.getDocument().getLists().registerDefinition(list);
        // Lets a list instance's ilst, which holds a listDefId, find this definition.
        reader.getIdToDataMap().put(docListId, list);
    }

    /**
     * Fills one level from an lvl element, first its attributes (tplc, tentative), then its
     * children.
     */
    private void readLevel(ListLevel level, WordMlDocumentParser reader) throws Exception {
        // Called with the reader positioned on an lvl element, either from a definition or from a
        // level override.
        XmlReader nodeBuilder = reader.getNodeBuilder();

        boolean seenStart = false;
        while (nodeBuilder.moveToNextAttribute()) {
            switch (tagNames.indexOf(nodeBuilder.getLocalName())) {
                case 12:
                    // The template code is parsed but not kept.
                    SdtLockMode.parseHexLast8(nodeBuilder.getValue());
                    break;
                case 13:
                    // The tentative flag is stored as unusedFlag.
                    seenStart = nodeBuilder.getValueAsBoolean();
                    break;
                default:
                    break;
            }
        }

        // Assigned on every call, so a level read twice loses an earlier tentative value when the
        // later lvl omits the attribute.
        level.unusedFlag = seenStart;

        // Reset so that a level without a start element starts at 0.
        level.setStartAt(0);
        // Children of lvl are read until its end tag, and unknown ones are skipped.
        while (nodeBuilder.moveToNextChild("lvl")) {
            switch (tagNames.indexOf(nodeBuilder.getLocalName())) {
                case 14:
                    level.applyStartAt(nodeBuilder.readIntValue());
                    break;
                case 15:
                    level.setNumberStyle(nodeBuilder.readIntValue());
                    break;
                case 16:
                    // lvlRestart counts from 1 in the file and is stored one lower, so 1 is stored
                    // as 0.
                    level.applyRestartAfterLevel(nodeBuilder.readIntValue() - 1);
                    break;
                case 17:
                    // Stored as a name and resolved in applyPendingValues.
                    reader.getListLevelIds().put(level, nodeBuilder.getAttribute("val", null));
                    break;
                case 18:
                    level.isLegal(nodeBuilder.readOnOffValue());
                    break;
                case 19:
                    level.setTrailingCharacter(ListValueMaps.parseSuffix(nodeBuilder.getAttribute("val", null)));
                    break;
                // lvlText: val carries the number text, and null set to true forces an empty
                // format.
                case 20:
                    // Only lvlText's attributes are read here. If both val and null="true" appear,
                    // whichever comes later in the element decides the format.
                    while (nodeBuilder.moveToNextAttribute())
                        switch (tagNames.indexOf(nodeBuilder.getLocalName())) {
                            case 26:
                                // The %N placeholders in the val text are turned into control
                                // characters before the text becomes the number format.
                                level.applyNumberFormat(replacePlaceholders(nodeBuilder.getValue()));
                                break;
                            case 27:
                                if (nodeBuilder.getValueAsBoolean())
                                    level.applyNumberFormat("");
                                break;
                            default:
                                // An unknown attribute only raises a warning carrying its name,
                                // and reading continues.
                                nodeBuilder.emitWarning(65536, 13, nodeBuilder.getLocalName());
                                break;
                        }
                    break;
                case 21:
                    // The lvlPicBulletId value is stored through setListIndex.
                    level.setListIndex(nodeBuilder.readIntValue());
                    break;
                case 22:
                    // Inside legacy, a nested legacy element sets the flag, and legacySpace and
                    // legacyIndent set the two indents.
                    while (nodeBuilder.moveToNextAttribute())
                        switch (tagNames.indexOf(nodeBuilder.getLocalName())) {
                            case 22:
                                level.setFlagW(nodeBuilder.getValueAsBoolean());
                                break;
                            case 28:
                                level.setIndentA(nodeBuilder.getIntValue());
                                break;
                            case 29:
                                level.setIndentB(nodeBuilder.getIntValue());
                                break;
                            default:
                                nodeBuilder.emitWarning(65536, 13, nodeBuilder.getLocalName());
                                break;
                        }
                    break;
                case 23:
                    level.setAlignment(ListValueMaps.parseAlignment(nodeBuilder.getAttribute("val", null)));
                    break;
                case 24:
                    // pPr writes into both the paragraph and the run attributes of the level.
                    levelStyleWriter.readChange(reader, level.getParagraphAttrs(), level
                            .getRunAttrs());
                    break;
                case 25:
                    // rPr is read by the run-properties reader into the level's run attributes
                    // only.
                    levelTextWriter.readRunProperties(reader, level.getRunAttrs());
                    break;
                default:
                    nodeBuilder.skipElement();
                    break;
            }
        }
    }

    /**
     * Reads one list instance. ilfo (default 0) is its id, ilst links it to a definition by
     * listDefId, and each lvlOverride adds an override.
     */
    private void readListInstances(WordMlDocumentParser reader) throws Exception {
        XmlReader nodeBuilder = reader.getNodeBuilder();

        int listId = nodeBuilder.getIntAttribute("ilfo", 0);
        // List here is the package's list-instance type, not java.util.List.
        List list = new List(reader.getDocument(), listId);

        // Children are read until the end of this list element, and ilst and lvlOverride may come
        // in any order.
        while (nodeBuilder.moveToNextChild("list")) {
            switch (tagNames.indexOf(nodeBuilder.getLocalName())) {
                case 30:
                    // ilst is read as an int and boxed for the lookup in the id map that
                    // readListDefs fills.
                    ListDefinition definition = NodeUtils.getFromMap(reader.getIdToDataMap(), Integer.valueOf(nodeBuilder.readIntValue()));
                    // For an unknown listDefId, the instance keeps the list id its constructor
                    // gave it.
                    if (definition != null) {
                        // The instance takes the definition's list id, which is either its lsid or
                        // a generated one.
                        list.setListId(definition.getListId());
                    }
                    break;
                case 31: {
                    // A missing ilvl gives an override for level 0.
                    int level = nodeBuilder.getIntAttribute("ilvl", 0);
                    ListLevelOverride override = new ListLevelOverride(reader.getDocument(), level);
                    // Both flags start false and are set only when an lvl or startOverride child
                    // is seen.
                    override.hasStartOverride = false;
                    override.linkedToList = false;

                    // Children of lvlOverride are read until its end, and anything other than lvl
                    // or startOverride is skipped.
                    while (nodeBuilder.moveToNextChild("lvlOverride")) {
                        switch (tagNames.indexOf(nodeBuilder.getLocalName())) {
                            case 11:
                                override.linkedToList = true;
                                // An lvl inside lvlOverride is read into the override's own level
                                // by the same readLevel used for definitions.
                                readLevel(override.getListLevel(), reader);
                                break;
                            case 32:
                                override.hasStartOverride = true;
                                override.startOverride = nodeBuilder.readIntValue();
                                break;
                            default:
                                nodeBuilder.skipElement();
                                break;
                        }
                    }
                    // An override is added even when it had no children.
                    list.getLevelOverrides().addLevel(override);
                    break;
                }
                default:
                    nodeBuilder.skipElement();
                    break;
            }
        }

        // The instance is registered whether or not its ilst matched a definition.
        reader.getDocument().getLists().registerList(list);
    }

    /**
     * Turns %N placeholders into control characters with code N-1, so "%1.%2." becomes char 0,
     * '.', char 1, '.'.
     */
    private static String replacePlaceholders(String numberFormat) {
        // i runs from 0 to 9, so %1 through %10 are replaced in that order, and each replace
        // rewrites every occurrence of its placeholder.
        for (int i = 0; i < 10; i++)
            numberFormat = numberFormat.replace("%" + (i + 1), Character.toString((char) i));
        return numberFormat;
    }

    /**
     * Resolves the style names recorded during reading and must run after the styles are loaded.
     */
    static void applyPendingValues(WordMlDocumentParser reader) {
        // Both maps are keyed by object, so each definition or level gets one name, the last one
        // put for it. lookupId takes a category number, and definitions and levels use different
        // ones.
        for (Map.Entry<ListDefinition, String> pair : reader.getStyleIds().entrySet())
            pair.getKey().setStyleId(reader.lookupId(pair.getValue(), 12));

        for (Map.Entry<ListLevel, String> pair : reader.getListLevelIds().entrySet())
            pair.getKey().setLinkedStyleId(reader.lookupId(pair.getValue(), 12287));
    }

    /**
     * Element and attribute names share this table. Every case label in the class is a position
     * here, and the nested switches reuse it for attribute names.
     */
    private static final KeywordTable tagNames = new KeywordTable("listPicBullet",
            "listDef", "list", "pict", "listDefId", "lsid", "plt", "tmpl",
            "name", "styleLink", "listStyleLink", "lvl", "tplc", "tentative",
            "start", "nfc", "lvlRestart", "pStyle", "isLgl", "suff", "lvlText",
            "lvlPicBulletId", "legacy", "lvlJc", "pPr", "rPr", "val", "null", "legacySpace", "legacyIndent", "ilst", "lvlOverride", "startOverride");
}
