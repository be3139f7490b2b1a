/*
 * Translates a visitor's enter and exit events over a parsed Markdown node tree into
 * DocumentBuilder calls, producing run formatting, hyperlink fields, paragraph breaks and table
 * cells. Inline emphasis is tracked by depth counters, so nested spans keep their formatting until
 * the outermost one closes. When a block node exits, its paragraph style is resolved by walking
 * its container chain, hashing that chain into a styleCache key, and reusing or creating named
 * styles. List numbering lives in shared maps (listCache, levelLists, listKinds) that tie document
 * lists to markers, nesting levels and top containers. enterNode and exitNode must be called in
 * matched pairs, because enterNode reads previousNode, which only exitNode sets.
 */
package tika.words;

import tika.words.internal.MessageFormatter;
import tika.words.internal.StringUtil;

import java.awt.Color;

/**
 * Renders parsed Markdown nodes into a DocumentBuilder.
 */
final class MarkdownWordRenderer {
    /**
     * Clears the builder's bold, italic and strike state and sets document-wide defaults: 160
     * space-after on the default paragraph, and Calibri at size 22 for default runs. It then
     * removes run properties 190 and 350 from the Normal style so they do not reach rendered text.
     */
    MarkdownWordRenderer(Document document) throws Exception {
        builder = new DocumentBuilder(document);
        builder.setBold(false);
        builder.setItalic(false);
        builder.getFont().setStrikeThrough(false);
        // default paragraph format
        FrameProperties frameProps;
        (frameProps = document.getStyles().getDefaultParagraphProps()).setSpaceAfter(160);
        // set defaults
        PropertyCollection2 props;
        (props = document.getStyles().getDefaultRunProps()).setName("Calibri");
        // Both the regular and the complex-script size are set, so the default applies to either
        // kind of script.
        props.setSize(22);
        props.setComplexScriptSize(22);
        // clear inherited run properties from the Normal style
        Style normalStyle;
        (normalStyle = builder.getDocument().getStyles().findByName("Normal", true)).getRunProps().remove(190);
        normalStyle.getRunProps().remove(350);
    }

    /**
     * Node type visitor enter handler.
     * @param node Parsed document node.
     */
    final void enterNode(Element3 node) throws Exception {
        // Node types without a case here produce no output on entry.
        switch (node.getType()) {
            case 2:
                builder.setBold(true);
                // The counter lets nested bold spans close one at a time; exitNode turns bold off
                // only when the depth falls back to zero.
                boldDepth++;
                break;

            case 3:
                builder.setItalic(true);
                italicDepth++;
                break;

            case 5:
                builder.getFont().setStrikeThrough(true);
                strikeDepth++;
                break;

            case 4: {
                // inline code
                Style style = getOrAddStyle(inlineCodeName((DelimitedText) node), 2);
                builder.getFont().setStyle(style);
                applyCodeFont(style);
            }
            break;

            case 6:
                // Type 6 uses character style identifier 85, the same one used for links; exitNode
                // restores identifier 65.
                builder.getFont().setStyle(builder.getDocument().getStyles().findByIdentifier(85, true));
                break;

            case 8: {
                // add link & switch to hyperlink style
                HyperlinkDestination linkDest;
                // A link without a destination gets no field and no style change; exitNode tests
                // the same condition, so field start and end stay paired.
                if ((linkDest = ((LinkTextNode) node).getLinkDestination()) != null) {
                    builder.getFont().setStyle(builder.getDocument().getStyles().findByIdentifier(85, true));
                    builder.createHyperlinkField(linkDest.getUri(), false, "", linkDest.getTitle());
                }
            }
            break;

            case 12:
            case 13:
            case 14:
            case 15:
            case 20:
            case 21:
                // Each of these block types starts a new paragraph on entry; breakLine drops only
                // the very first break, so the document does not open with an empty paragraph.
                breakLine();
                break;

            case 16:
                // previousNode is the last node exited, so for two sibling quotes directly under a
                // type 0 container it is the first quote, and a Normal paragraph is placed between
                // them.
                if (node.getContainer().getType() == 0 && previousNode != null
                    && previousNode.getType() == 16) {
                    // consecutive top-level quotes are separated by a normal paragraph
                    breakLine();
                    builder.getParagraphFormat().setStyle(getOrAddStyle("Normal", 1));
                }
                break;

            case 17: {
                FrameProperties frameProps;
                (frameProps = (builder.insertCell()).getFirstParagraph().getParagraphProps())
                    .setAlignment(((TableCell2) node).getAlignment());
                // Clearing the list properties keeps the new cell's first paragraph from
                // inheriting numbering from the paragraph before the table.
                clearListState(frameProps);
            }
            break;

            case 19:
                if (previousNode != null && previousNode.getType() == 19) {
                    // separate consecutive tables with an empty paragraph
                    builder.writeln();
                    builder.getParagraphFormat().setStyle(getOrAddStyle("Normal", 1));
                }
                break;
        }
    }

    /**
     * Node type visitor exit handler.
     * @param node Parsed document node.
     */
    final void exitNode(Element3 node) throws Exception {
        switch (node.getType()) {
            case 2:
                boldDepth--;
                // For example, bold inside bold gives depth 2; closing the inner span leaves depth
                // 1 and bold stays on.
                builder.setBold(boldDepth > 0);
                break;

            case 3:
                italicDepth--;
                builder.setItalic(italicDepth > 0);
                break;

            case 5:
                strikeDepth--;
                builder.getFont().setStrikeThrough(strikeDepth > 0);
                break;

            case 8:
                if (((LinkTextNode) node).getLinkDestination() != null) {
                    // end link & restore default font
                    builder.endHyperlinkField();
                    builder.getFont().setStyle(builder.getDocument().getStyles().findByIdentifier(65, true));
                }
                break;

            case 4:
            case 6:
                // Inline code and type 6 both return to style identifier 65 on exit.
                builder.getFont().setStyle(builder.getDocument().getStyles().findByIdentifier(65, true));
                break;

            case 12:
            case 13:
            case 14:
            case 15:
            case 20:
            case 21: {
                // Every paragraph-producing block gets its resolved style written as property 1000
                // when it closes, and then its list state is applied or cleared.
                Style style = resolveStyle(node);
                FrameProperties frameProps;
                (frameProps = builder.getCurrentParagraph().getParagraphProps())
                    .set(1000, style.getStyleIndex());
                applyListState(frameProps, node);
            }
            break;

            case 18: {
                TableSeparatorRow separator;
                // The type-19 node supplies the column count. For example, a row with 2 cells in a
                // 4-column table gets cells 2 and 3 appended, each aligned like the matching cell
                // of the first row.
                TableColumnSet columns =
                    (TableColumnSet) (separator = (TableSeparatorRow) node).findFirstOfType((byte) 19);
                // pad this row with empty cells to match number of columns
                for (int count = separator.getCount(); count < columns.getColumnsCount(); count++) {
                    Cell cell;
                    (cell = builder.insertCell()).getFirstParagraph().getParagraphProps()
                        .setAlignment(((TableCell2) columns.getFirstRow().getChild(count)).getAlignment());
                }

                // The row is ended only after padding, so every row has the full number of cells.
                builder.endRow();
            }
            break;

            case 19:
                builder.endTable();
                // cancel table list
                clearListState(builder.getCurrentParagraph().getParagraphProps());
                break;
        }

        // Set for every exited node, including types with no case above.
        previousNode = node;
    }

    /**
     * Walks from the node outward through its containers, stopping before a type 0 container, and
     * extends the hash key at each step, so the key encodes the whole chain. The style found at
     * each step becomes the base for the next, more outward container, and the style from the
     * outermost step is returned.
     */
    private Style resolveStyle(Element3 node) {
        Style style = null;
        Element3 prev = null;
        int key = 0;
        boolean skip = false;
        for (Element3 cur = node; cur != null && cur.getType() != 0; cur = cur.getContainer()) {
            Style parentStyle = style;

            // style key is built from the chain of container nodes
            key = computeNodeKey(cur, key);
            // A cache hit skips all resolution for that level, including the skip test.
            if ((style = styleCache.get(key)) == null) {
                switch (cur.getType()) {
                    case 15:
                        // resolve ready-made style
                        HashNumberMatcher matcher;
                        (matcher = new HashNumberMatcher()).setLevel(((NestedLevelBlock) cur).getLevel());
                        parentStyle = resolveStyle(matcher);
                        break;

                    case 22:
                    case 23:
                        // For list types the current level reuses the inner level's style when the
                        // inner node has width 2 or is not the first child. Because a skipped
                        // style is never cached, the same test runs again on the next visit.
                        skip = prev != null && (prev.getWidth() == 2 || !prev.isFirstChild());
                        break;
                }

                if (skip) {
                    style = parentStyle;
                    // The flag is reset so that only this level is affected.
                    skip = false;
                } else if ((style = findParentStyle(cur, parentStyle)) == null) {
                    // no style for these levels exists, make a new one
                    style = createStyle(cur, parentStyle, key);
                }
            }

            prev = cur;
        }

        return style;
    }

    private Style createStyle(Element3 node, Style parent, int key) {
        // getOrAddStyle may return an existing style with the same name, for example Normal, and
        // applyBlockFormat then formats that shared style.
        Style style = getOrAddStyle(styleNameFor(node), 1);
        if (parent != null) {
            style.setBaseStyleIndex(parent.getStyleIndex());
        }

        // this line should only get called whenever a style IS NOT present
        applyBlockFormat(style, node);
        // Only styles created here are cached, so findMatchingStyle searches just these.
        styleCache.put(key, style);

        return style;
    }

    /**
     * Folds one node into the running key as key * 397 ^ result. Type 13 maps to 12, so types 12
     * and 13 hash the same. For example, a type 14 node at level 2 gives 14 * 397 = 5558, then
     * 5558 ^ 2 = 5556; with a starting key of 0, the key becomes 5556.
     */
    private static int computeNodeKey(Element3 node, int key) {
        int result;
        switch (node.getType()) {
            case 13: {
                result = 12;
            }
            break;

            case 14:
            case 15: {
                byte type;
                result = (type = node.getType()) * 397 ^ ((NestedLevelBlock) node).getLevel();
            }
            break;

            case 22:
            case 23: {
                ListItemNode item = (ListItemNode) node;
                byte type;
                int hash1;
                int hash2;
                // A list item's hash covers its type, start number, marker index and level, so
                // lists that differ in any of these get separate cache entries.
                result = (hash2 = (hash1 = (type = node.getType()) * 397 ^ item.getStartAt()) * 397 ^ item.getListIndex()) * 397
                         ^ item.getLevel();
            }
            break;

            case 21: {
                byte type;
                // The info string's hash is included so fenced code in different languages gets
                // different styles.
                result = (type = node.getType()) * 397 ^ ((FencedCodeBody) node).getInfoString().hashCode();
            }
            break;

            default:
                result = node.getType();
                break;
        }

        return key * 397 ^ result;
    }

    private Style getOrAddStyle(String name, int index) {
        Style style;
        // The style is added with the given index argument only when no style of that name is
        // found; otherwise the existing style is returned unchanged.
        if ((style = builder.getDocument().getStyles().findByName(name, true)) == null) {
            style = builder.getDocument().getStyles().add(index, name);
        }

        return style;
    }

    /**
     * Builds names such as "Heading 2" (with a space), "SetextHeading2", and "FencedCode.java" or
     * plain "FencedCode" when the info string is empty. Quotes and lists take a counter suffix:
     * the first is "Quote", then "Quote1", "Quote2".
     */
    private String styleNameFor(Element3 node) {
        String s;
        switch (node.getType()) {
            case 14:
                s = MessageFormatter.format("{0} {1}", "Heading", ((NestedLevelBlock) node).getLevel());
                break;

            case 15:
                s = MessageFormatter.format("{0}{1}", "SetextHeading", ((NestedLevelBlock) node).getLevel());
                break;

            case 16:
                s = MessageFormatter.format("{0}{1}", "Quote", quoteCount == 0 ? "" : Integer.toString(quoteCount));
                // The counter grows on every call, and createStyle is the only caller, so it
                // counts newly created quote styles.
                quoteCount++;
                break;

            case 20:
                s = "IndentedCode";
                break;

            case 21: {
                String info = ((FencedCodeBody) node).getInfoString();
                s = MessageFormatter.format("{0}{1}{2}",
                                           "FencedCode", info.length() > 0 ? "." : "", info);
            }
            break;

            case 22:
            case 23:
                s = MessageFormatter.format("{0}{1}", "List", listCount == 0 ? "" : Integer.toString(listCount));
                listCount++;
                break;

            default:
                s = "Normal";
                break;
        }

        return s;
    }

    /**
     * Only quotes and list items look for a reusable style; every other type returns null, so
     * createStyle runs for it.
     */
    private Style findParentStyle(Element3 node, Style parent) {
        String name;
        int level = -1;
        switch (node.getType()) {
            case 16:
                name = "Quote";
                break;

            case 22:
            case 23:
                name = "List";
                level = ((ListItemNode) node).getLevel();
                break;

            default:
                return null;
        }

        // Quotes pass level -1, which findMatchingStyle takes to mean that no linked list is
        // expected.
        return findMatchingStyle(node, parent, name, level);
    }

    private Style findMatchingStyle(Element3 node, Style parent, String name, int level) {
        StringUtil.checkNotNull(name);
        // The first cached style whose name starts with the prefix (so "List" also matches
        // "List1") and whose base is the same object as parent is a candidate. Quotes need a style
        // with no linked list; lists need a linked list plus a matching level property 1110 (any
        // level for type 22) and matchesListItem.
        for (Style style1 : styleCache.values()) {
            Style style2;
            if ((style2 = style1).getName().startsWith(name)) {
                if (style2.getBaseStyle() == parent) {
                    List list = style2.getLinkedList();
                    if (level == -1 && list == null) {
                        return style2;
                    } else if (level != -1 && list != null) {
                        int intValue;
                        if (((intValue = ((Integer) style2.getParagraphProps().getProperty(1110)).intValue()) == level || node.getType() == 22)
                            && matchesListItem(list, (ListItemNode) node)) {
                            return style2;
                        }
                    }
                }
            }
        }

        return null;
    }

    private void breakLine() throws Exception {
        // skipNextBreak starts true and is set false only here, so only the first requested break
        // is dropped.
        if (skipNextBreak) {
            skipNextBreak = false;
        } else {
            builder.writeln();
        }
    }

    private static String inlineCodeName(DelimitedText delim) {
        // For example, a delimiter length of 2 gives "InlineCode.2", and a length of 1 gives
        // "InlineCode".
        String s = delim.getDelimiterLength() > 1
            ? MessageFormatter.format(".{0}", delim.getDelimiterLength())
            : "";
        return MessageFormatter.format("{0}{1}", "InlineCode", s);
    }

    private void applyBlockFormat(Style style, Element3 node) {
        switch (node.getType()) {
            case 4:
                applyCodeFont(style);
                break;

            case 16:
                applyQuoteBorder(style);
                break;

            case 20:
            case 21:
                applyCodeBlockFormat(style);
                break;

            case 22:
                // Bullet-type items take a shared list chosen by marker index and set the item's
                // level on the style.
                applyListFormat(style, (BulletListPrefix) node);
                break;

            case 23:
                // Numbered-type items take the same list resolution used for paragraphs, through
                // applyListState.
                applyListItemFormat(style, (NumberedListPrefix) node);
                break;
        }
    }

    private void applyListFormat(Style style, BulletListPrefix prefix) {
        List list = getOrCreateList(prefix.getListIndex());
        style.getParagraphProps().setListId(list.getListId());
        style.getParagraphProps().setListLevel(prefix.getLevel());
    }

    private void applyListItemFormat(Style style, NumberedListPrefix prefix) {
        applyListState(style.getParagraphProps(), prefix);
    }

    private static void applyQuoteBorder(Style style) {
        // format block quotes
        style.getParagraphProps().setLeftBorder(new Border(1, 18, tika.words.internal.ColorValue.fromRgb(159, 159, 159)));
    }

    private static void applyCodeFont(Style style) {
        // format inline code
        style.getRunProps().setName("Consolas");
        style.getRunProps().setColor(tika.words.internal.ColorValue.fromRgb(199, 37, 78));
        PropertyCollection2 props = style.getRunProps();
        tika.words.internal.ColorValue shading = tika.words.internal.ColorValue.fromRgb(249, 242, 244);
        PropertyCollection2 props1 = props;
        // Inline code gets a light shading behind the text, in addition to the Consolas font and
        // color.
        props1.setShadingColor(20, shading);
        style.getRunProps().setSize(20);
        style.getRunProps().setComplexScriptSize(20);
    }

    private static void applyCodeBlockFormat(Style style) {
        // format code block
        Shading shading;
        shading = new Shading();
        // Code blocks get grey paragraph shading with texture 1, and Consolas at size 20.
        shading.setForegroundPatternColor(new Color(226, 226, 226));
        shading.setTexture(1);
        style.getParagraphProps().setShading(shading);
        style.getRunProps().setName("Consolas");
        style.getRunProps().setSize(20);
        style.getRunProps().setComplexScriptSize(20);
    }

    /**
     * A null list never matches. A numbered item also needs the same top container that listKinds
     * recorded when the list was created. Numbered items check their own level and bullet items
     * check level 0; an unconfigured level with an empty format accepts any item.
     */
    private boolean matchesListItem(List list, ListItemNode item) {
        if (list == null) {
            return false;
        }

        if (item.getType() == 23 && item.getTopContainer() != listKinds.get(list.getListId())) {
            return false;
        }

        int levelIndex = item.getType() == 23 ? item.getLevel() : 0;
        ListLevel level;
        if ((level = list.getListLevels().get(levelIndex)).getNumberFormat().length() == 0) {
            return true;
        }

        // the last character of the number format is the list marker
        int markerIndex = MarkdownUtils.listIndexFromMarker(level.getNumberFormat().charAt(level.getNumberFormat().length() - 1));
        if (item.getListIndex() != markerIndex) {
            return false;
        }

        // An explicit start number must match the level's start, so a list restarting at a
        // different number gets a new list.
        if (item.getType() == 23 && item.hasStartAt() && level.getStartAt() != item.getStartAt()) {
            return false;
        }

        return true;
    }

    private void applyListState(FrameProperties props, Element3 node) {
        ListItemNode item;
        // Falls back to the node's first descendant of type 22 or 23; if there is none, the
        // paragraph's list properties are cleared.
        if ((item = tika.words.internal.CollectionUtil.tryCast(node, ListItemNode.class)) == null) {
            item = (ListItemNode) node.findFirstOfTypes((byte) 22, (byte) 23);
        }

        if (item != null) {
            applyListLevel(props, node, item);
        } else {
            clearListState(props);
        }
    }

    private void applyListLevel(FrameProperties props, Element3 node, ListItemNode item) {
        int kind;
        // The item's marker index is used only when the node is the item or the item's first
        // child; other paragraphs use kind 0. Kinds 4 and 5 go through createList, which can reuse
        // or build a list for each item; every other kind shares one cached list per kind.
        List list = (kind = node.getContainer() == item && node.isFirstChild() || node == item
            ? item.getListIndex()
            : 0) != 4 && kind != 5
            ? getOrCreateList(kind)
            : createList(item);
        int level = item.getLevel();
        // Kind 0 paragraphs do not overwrite the list remembered for their level. Level must be in
        // 0–8 to fit the array.
        if (kind != 0) {
            levelLists[level] = list;
        }

        // Property 1120 holds the list id and 1110 the level; clearListState removes the same two
        // properties.
        props.set(1120, list.getListId());
        props.set(1110, level);
    }

    private void clearListState(FrameProperties props) {
        int intValue;
        // A non-zero list id removes that list's listKinds entry, so matchesListItem stops
        // matching numbered items against it.
        if ((intValue = ((Integer) props.getProperty(1120)).intValue()) != 0) {
            listKinds.remove(intValue);
        }

        props.remove(1120);
        props.remove(1110);
    }

    private List findExistingList(ListItemNode item) {
        int level = item.getLevel();

        // lookup list for level, check level above if none
        List list;
        // If no list is remembered at this level, the list one level up is tried, and either one
        // is returned only if matchesListItem accepts it.
        if ((list = levelLists[level]) == null && level > 0) {
            list = levelLists[level - 1];
        }

        return !matchesListItem(list, item) ? null : list;
    }

    private List createList(ListItemNode item) {
        // check if existing list that matches can be used
        List list;
        if ((list = findExistingList(item)) == null) {
            // really need to create a list
            list = builder.getDocument().getLists().addList(2);
            // Recording the top container ties later reuse of this list to items from the same
            // container.
            listKinds.put(list.getListId(), item.getTopContainer());
        }

        int level = item.getLevel();
        ListLevel level1;
        // A level is configured only while its format is empty, so a reused list keeps its first
        // setup.
        if ((level1 = list.getListLevels().get(level)).getNumberFormat().length() == 0) {
            // configure this list level
            configureListLevel(list, level, item);
        }

        return list;
    }

    private List getCachedList(int key) {
        List list;
        // The map's null marker is turned into a Java null for callers.
        if (tika.words.internal.FloatArrayMap.isNullValue(list = (List) getListCache().get(key))) {
            list = null;
        }

        return list;
    }

    /**
     * Builds each shared list at most once per key and caches it.
     */
    private List getOrCreateList(int key) {
        List list;
        if ((list = getCachedList(key)) == null) {
            list = buildList(key);
            getListCache().put(key, list);
        }

        return list;
    }

    private List buildList(int key) {
        List list;
        list = NodeUtils.addList(builder.getDocument().getLists(), 0);
        // setup list
        list.getListLevels().get(0).getRunProps().setAllFontNames("Courier New");
        String s = Character.toString(MarkdownUtils.listMarkerChar(key));
        list.getListLevels().get(0).setNumberFormat(s);
        if (key == 0) {
            for (int i1 = 1; i1 < 9; i1++) {
                list.getListLevels().get(i1).setNumberFormat(s);
            }
        }

        return list;
    }

    private static void configureListLevel(List list, int level, ListItemNode item) {
        // The indent grows by 720 per level: level 0 gives 720 and level 2 gives 2160, each with a
        // -360 hanging offset.
        int i1 = 720 * (level + 1);
        NodeUtils.configureLevel(list, level, 0,
                                       MessageFormatter.format("{0}{1}",
                                           (char) level, Character.valueOf(MarkdownUtils.listMarkerChar(item.getListIndex()))),
                                       0,
                                       i1,
                                       i1,
                                       -360);
        list.getListLevels().get(level).setStartAt(item.getStartAt());
    }

    final DocumentBuilder getBuilder() {
        return builder;
    }

    /**
     * Created on first use, so a document without shared lists never allocates it.
     */
    private tika.words.internal.FloatArrayMap<List> getListCache() {
        if (listCache == null) {
            listCache = new tika.words.internal.FloatArrayMap<List>(4);
        }

        return listCache;
    }

    /**
     * True until the first breakLine call, which then writes nothing.
     */
    private boolean skipNextBreak = true;
    private Element3 previousNode;
    private DocumentBuilder builder;
    private tika.words.internal.FloatArrayMap<List> listCache;
    /**
     * Keyed by the container-chain hash from computeNodeKey; holds only styles made by
     * createStyle.
     */
    private tika.words.internal.FloatArrayMap<Style> styleCache = new tika.words.internal.FloatArrayMap<Style>();
    /**
     * The most recent list for each nesting level from 0 to 8, written by applyListLevel and read
     * by findExistingList.
     */
    private List[] levelLists = new List[9];
    /**
     * Maps each list id created by createList to the top container of the item that created it.
     */
    private tika.words.internal.FloatArrayMap<ElementContainer> listKinds = new tika.words.internal.FloatArrayMap<ElementContainer>();
    /**
     * Counters that give successive Quote and List style names distinct suffixes.
     */
    private int quoteCount;
    private int listCount;
    /**
     * Nesting depths of open bold, italic and strike spans; each format stays on while its depth
     * is above zero.
     */
    private int boldDepth;
    private int italicDepth;
    private int strikeDepth;
}
