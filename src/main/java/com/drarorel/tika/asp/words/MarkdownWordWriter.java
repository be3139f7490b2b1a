/*
 * Turns a sequence of Markdown node enter/exit events into Word content through one
 * DocumentBuilder, so each enterNode call must be matched by an exitNode call for the same node.
 * enterNode switches on inline formatting, hyperlinks, table cells and paragraph breaks. exitNode
 * undoes these, gives each finished block paragraph a style and list, pads and ends table rows,
 * and records the node as previousNode for the next event. Paragraph styles are derived from a
 * node's ancestor chain and cached under a folded hash. Bullet lists are cached per rank, while
 * numbered lists are tracked per nesting level and by the topmost node that created them.
 */
package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.internal.Color2;
import com.drarorel.tika.asp.words.internal.IdMap2;
import com.drarorel.tika.asp.words.internal.MessageFormatter;
import com.drarorel.tika.asp.words.internal.NodeUtils;
import com.drarorel.tika.asp.words.internal.StringUtil2;
import java.awt.Color;

final class MarkdownWordWriter {
    final DocumentBuilder getBuilder() {
        return this.builder;
    }

    /**
     * Clears direct bold, italic and strikethrough, then sets document-wide paragraph and run
     * defaults. The Normal style is fetched without a null check, so it must already exist.
     */
    MarkdownWordWriter(Document document) throws Exception {
        this.builder = new DocumentBuilder(document);
        this.builder.setBold(false);
        this.builder.setItalic(false);
        this.builder.getFont().setStrikeThrough(false);
        
        ParagraphAttrCollection docProps = document.getStyles().getDefaultParagraphAttributes();
        docProps.setSpaceAfter(160);

        RunAttrCollection docFontProps = document.getStyles().getDefaultRunAttributes();
        docFontProps.setName("Calibri");
        docFontProps.setSize(22);
        docFontProps.setSizeBi(22);

        Style normalStyle = this.builder.getDocument().getStyles().getByName("Normal", true);
        normalStyle.getRunProps().remove(190);
        normalStyle.getRunProps().remove(350);
    }

    final void enterNode(MarkdownNode node) throws Exception{
        switch (node.getType()) {
            case 2:
                this.builder.setBold(true);
                // A counter rather than a flag, so in nested bold spans such as **a **b** c** bold
                // stays on until the outer span exits.
                this.boldNestingLevel++;
                return;

            case 3:
                this.builder.setItalic(true);
                this.italicNestingLevel++;
                return;
         
            case 4:
                // The style name depends on the delimiter length, and a missing style is added
                // with type 2. Code formatting is reapplied to the style each time a code span is
                // entered.
                Style codeStyle = getOrAddStyle(getCodeStyleName((QuotedTextNode) node), 2);

                this.builder.getFont().setStyle(codeStyle);
                applyCodeStyle(codeStyle);
                return;
         
            case 5:
                this.builder.getFont().setStrikeThrough(true);
                this.strikeNestingLevel++;
                return;

            case 6:
                this.builder.getFont().setStyle(this.builder.getDocument().getStyles().getByIdentifier(85, true));
                return;
                
            case 8:
                LinkDestinationParser linkDest = ((LinkTextNode) node).getDestination();

                // A link without a destination is written as plain text. exitNode tests the same
                // condition, so startHyperlink and endHyperlinkField stay paired.
                if (linkDest != null) {
                    this.builder.getFont().setStyle(this.builder.getDocument().getStyles().getByIdentifier(85, true));
                    this.builder.startHyperlink(linkDest.getUri(), false, "", linkDest.getTitle());
                }
                return;

            case 12:
            case 13:
            case 14:
            case 15:
            case 20:
            case 21:
                // Each of these block types starts a new paragraph, but writeNewline drops the
                // very first break so the document does not open with an empty paragraph.
                writeNewline();
                return;

            case 16:
                // A type 16 block directly under the root (type 0) that follows another type 16
                // gets an extra paragraph reset to Normal, separating the two blocks.
                if (node.getParent().getType() == 0 && this.previousNode != null && this.previousNode.getType() == 16) {
                    writeNewline();
                    this.builder.getParagraphFormat().setStyle(getOrAddStyle("Normal", 1));
                }
                return;
            
            case 17:
                // Each type 17 node becomes one cell. Its first paragraph takes the node's
                // alignment, and any list settings are removed from it.
                Cell cell = this.builder.insertCell();

                ParagraphAttrCollection headerProps = cell.getFirstParagraph().getParagraphProperties();

                headerProps.setAlignment(((TocEntryField) node).getAlignment());
                clearListState(headerProps);
                return;

            case 19:
                // Two tables in a row get a Normal paragraph between them.
                if (this.previousNode != null && this.previousNode.getType() == 19) {
                    this.builder.writeln();
                    this.builder.getParagraphFormat().setStyle(getOrAddStyle("Normal", 1));
                }
                return;
            }
    }

    final void exitNode(MarkdownNode node) throws Exception {
        switch (node.getType()) {
            case 2:
                this.boldNestingLevel--;
                // Bold stays on while any enclosing bold span is still open.
                this.builder.setBold(this.boldNestingLevel > 0);
                break;
         
            case 3:
                this.italicNestingLevel--;
                this.builder.setItalic(this.italicNestingLevel > 0);
                break;
            
            case 4:
            case 6:
                // Both code spans and type 6 return to the style with identifier 65 rather than to
                // whatever style was active before.
                this.builder.getFont().setStyle(this.builder.getDocument().getStyles().getByIdentifier(65, true));
                break;

            case 5:
                this.strikeNestingLevel--;
                this.builder.getFont().setStrikeThrough(this.strikeNestingLevel > 0);
                break;

            case 8:
                LinkDestinationParser linkDest = ((LinkTextNode) node).getDestination();

                if (linkDest != null) {
                    this.builder.endHyperlinkField();
                    this.builder.getFont().setStyle(this.builder.getDocument().getStyles().getByIdentifier(65, true));
                }
                break;
          
            case 12:
            case 13:
            case 14:
            case 15:
            case 20:
            case 21:
                // The paragraph just written gets the style resolved from its ancestor chain, with
                // key 1000 holding that style's index. List membership is then applied, or cleared
                // when no list item is involved.
                Style nodeStyle = resolveStyle(node);
                ParagraphAttrCollection nodeProps = this.builder.getCurrentParagraph().getParagraphProperties();

                nodeProps.set(1000, nodeStyle.getIndex());
                applyParagraphList(nodeProps, node);
                break;

            case 18:
                // The type 19 node found from the row supplies the column count and the per-column
                // alignments.
                TableColumnSet delimiter = (TableColumnSet) ((PipeTextList) node).findFirstOfType((byte) 19);

                // Pad rows that have fewer cells than the table has columns.
                for (int i = ((PipeTextList) node).getCount(); i < delimiter.getColumnsCount(); i++) {
                    // For example, a row with 2 cells in a 4-column table gets cells 2 and 3
                    // inserted, aligned like columns 2 and 3.
                    Cell tableCell = this.builder.insertCell();

                    ParagraphAttrCollection cellProps = tableCell.getFirstParagraph().getParagraphProperties();

                    cellProps.setAlignment(((TocEntryField) delimiter.getColumns().getChild(i)).getAlignment());
                }
     
                this.builder.endRow();
                break;

            case 19:
                this.builder.endTable();
                // The paragraph after the table loses its list keys, which also drops its
                // listInfos entry.
                clearListState(this.builder.getCurrentParagraph().getParagraphProperties());
                break;
        }

        // Set for every node, including types with no case above, so the adjacency checks in
        // enterNode see the last node exited.
        this.previousNode = node;
    }

    /**
     * Walks from the node up to just below the root, folding each ancestor into the hash so that
     * the key identifies the whole chain. On a cache miss, the ancestor's style is found or
     * created with the inner node's style as its parent. The style of the outermost ancestor is
     * returned.
     */
    private Style resolveStyle(MarkdownNode node) {
        Style style = null;
        MarkdownNode previousNode = null;
        int hash = 0;
        boolean skip = false;

        for (MarkdownNode current = node; current != null && current.getType() != 0; current = current.getParent()) {
            Style currentStyle = style;
            hash = hashNode(current, hash);
            style = this.styleCache.get(hash);
            if (style == null) {
                switch (current.getType()) {
                    case 15:
                        // A detached node with the heading's level is resolved on its own, since
                        // it has no parent, and that style becomes this heading's base.
                        HashMarkParser dummyParser = new HashMarkParser();

                        dummyParser.setLevel(((HeadingBlock) current).getLevel());
                        currentStyle = resolveStyle(dummyParser);
                        break;
                        
                    case 22:
                    case 23:
                        // A list wraps a continuation block: reuse the inner block's style.
                        if (previousNode != null && (previousNode.getKind() == 2 || !previousNode.isFirstChild())) {
                            // With skip set, the list container keeps the inner block's style
                            // instead of receiving its own; skip is reset right after use.
                            skip = true;
                        }
                        break;
                }

                if (!skip) {
                    if ((style = findBlockStyle(current, currentStyle)) == null) {
                        style = createStyle(current, currentStyle, hash);
                    }
                } else {
                    style = currentStyle;
                    skip = false;
                }
            }
            previousNode = current;
        }
        return style;
    }

    /**
     * styleNameFor's counters give repeated quote and list styles distinct names. Caching under
     * the chain hash lets the same chain resolve without rebuilding the style.
     */
    private Style createStyle(MarkdownNode node, Style parentStyle, int hash) {
        Style newStyle = getOrAddStyle(styleNameFor(node), 1);
        if (parentStyle != null) {
            newStyle.setBasedOnIndex(parentStyle.getIndex());
        }
        applyNodeStyle(newStyle, node);
        this.styleCache.put(hash, newStyle);
        return newStyle;
    }

    // Folds the node's type and style-relevant attributes into the accumulated cache key.
    private static int hashNode(MarkdownNode node, int cumulativeHash) {
        int nodeHash;
        switch (node.getType()) {
            case 13:
                // Type 13 hashes the same as type 12, so the two share cached styles.
                nodeHash = 12;
                break;

            case 14:
            case 15:
                // For example, type 14 at level 2 gives 14*397 = 5558, and 5558 ^ 2 = 5556.
                nodeHash = ((node.getType() * 397) ^ ((HeadingBlock) node).getLevel());
                break;

            case 21:
                nodeHash = ((node.getType() * 397) ^ ((FencedCodeBlock) node).getLanguage().hashCode());
                break;

            case 22:
            case 23:
                ListItemNode listNode = (ListItemNode) node;

                nodeHash = ((((((node.getType() * 397) ^ listNode.getStartAt()) * 397) ^ listNode.getRank()) * 397) ^ listNode.getLevel());
                break;

            default:
                nodeHash = node.getType();
                break;
        }

        // Multiplying before the xor makes order count, so chain A-then-B keys differently from
        // B-then-A.
        return ((cumulativeHash * 397) ^ nodeHash);
    }

    /**
     * type is used only when the name is missing; an existing style with that name is returned
     * whatever its type.
     */
    private Style getOrAddStyle(String name, int type) {
        Style style = this.builder.getDocument().getStyles().getByName(name, true);

        if (style == null) {
            style = this.builder.getDocument().getStyles().add(type, name);
        }
        return style;
    }
 
    /**
     * Quote and list names carry a counter, giving Quote, then Quote1, Quote2. The counter
     * advances on every call.
     */
    private String styleNameFor(MarkdownNode node) {
        String styleName;

        switch (node.getType()) {
            case 14:
                styleName = MessageFormatter.format("{0} {1}", "Heading", Integer.valueOf(((HeadingBlock) node).getLevel()));
                break;

            case 15:
                styleName = MessageFormatter.format("{0}{1}", "SetextHeading", Integer.valueOf(((HeadingBlock) node).getLevel()));
                break;
            
            case 16:
                styleName = MessageFormatter.format("{0}{1}", "Quote", (this.quoteCount == 0) ? "" : Integer.toString(this.quoteCount));
                this.quoteCount++;
                break;

            case 20:
                styleName = "IndentedCode";
                break;

            case 21:
                String language = ((FencedCodeBlock) node).getLanguage();

                // For example, language python gives FencedCode.python, and an empty language
                // gives FencedCode.
                styleName = MessageFormatter.format("{0}{1}{2}", new Object[] { "FencedCode", (language.length() > 0) ? "." : "", language });
                break;
          
            case 22:
            case 23:
                styleName = MessageFormatter.format("{0}{1}", "List", (this.listCount == 0) ? "" : Integer.toString(this.listCount));
                this.listCount++;
                break;

            default:
                styleName = "Normal";
                break;
        }

        return styleName;
    }

    /**
     * Only quote and list nodes may reuse an existing style. Level -1 marks quotes, which match
     * only styles with no list.
     */
    private Style findBlockStyle(MarkdownNode node, Style parentStyle) {
        int level = -1;
        String baseName;

        switch (node.getType()) {
            case 16:
                baseName = "Quote";
                break;

            case 22:
            case 23:
                baseName = "List";
                level = ((ListItemNode) node).getLevel();
                break;

            default:
                return null;
        }

        return findMatchingStyle(node, parentStyle, baseName, level);
    }

    /**
     * Scans cached styles only, and the first candidate that passes wins. A candidate needs the
     * name prefix and the very same base style object. Quote lookups want a style without a list.
     * List lookups need a list whose stored level (key 1110) equals the node's level, except that
     * type 22 nodes match at any level, and listMatches must accept the list.
     */
    private Style findMatchingStyle(MarkdownNode node, Style baseStyle, String namePrefix, int level) {
        StringUtil2.checkNotEmpty(namePrefix);

        for (Style style : this.styleCache.values()) {
            if (style.getName().startsWith(namePrefix) && style.getBasedOnStyle() == baseStyle) {
                List associatedList = style.getAssociatedList();

                if (level == -1 && associatedList == null) {
                    return style;
                }

                if (level != -1 && associatedList != null) {
                    int styleLevel = ((Integer) style.getParagraphProps().getValueOrDefault(1110)).intValue();

                    if ((styleLevel == level || node.getType() == 22)
                            && listMatches(associatedList, (ListItemNode) node)) {
                        return style;
                    }
                }
            }
        }

        return null;
    }

    private void writeNewline() throws Exception {
        // skipNewline starts true, so only the first requested break is dropped.
        if (this.skipNewline) {
            this.skipNewline = false;
            return;
        }

        this.builder.writeln();
    }

    private static String getCodeStyleName(QuotedTextNode code) {
        // For example, a delimiter length of 3 gives InlineCode.3, while a length of 1 gives plain
        // InlineCode.
        String suffix = (code.getDelimiterLength() > 1) ?
                MessageFormatter.format(".{0}",
                    Integer.valueOf(code.getDelimiterLength())) : "";

        return MessageFormatter.format("{0}{1}", "InlineCode", suffix);
    }

    private void applyNodeStyle(Style style, MarkdownNode node) {
        // Types without a case leave the style unchanged.
        switch (node.getType()) {
            case 4:
                applyCodeStyle(style);
                return;

            case 16:
                applyQuoteStyle(style);
                return;

            case 20:
            case 21:
                applyCodeBlockStyle(style);
                return;

            case 22:
                applyListStyle(style, (BulletListDetector) node);
                return;

            case 23:
                applyListItemStyle(style, (NumberedListDetector) node);
                return;
        }
    }

    private void applyListStyle(Style style, BulletListDetector node) {
        // A type 22 style links to the shared bullet list for the node's rank, at the node's
        // level.
        List list = getOrCreateList(node.getRank());

        style.getParagraphProps().setListId(list.getListId());
        style.getParagraphProps().setListLevel(node.getLevel());
    }

    private void applyListItemStyle(Style style, NumberedListDetector node) {
        applyParagraphList(style.getParagraphProps(), node);
    }

    private static void applyQuoteStyle(Style style) {
        style.getParagraphProps().setBottomBorder(new Border(1, 18, Color2.fromRgb(159, 159, 159)));
    }

    private static void applyCodeStyle(Style style) {
        style.getRunProps().setName("Consolas");
        style.getRunProps().setColor(Color2.fromRgb(199, 37, 78));

        RunAttrCollection pc = style.getRunProps();

        Color2 color2 = Color2.fromRgb(249, 242, 244);

        pc.set(20, color2);
        style.getRunProps().setSize(20);
        style.getRunProps().setSizeBi(20);
    }

    private static void applyCodeBlockStyle(Style style) {
        Shading shading = new Shading();

        shading.setForegroundPatternColor(new Color(226, 226, 226));
        shading.setTexture(1);
        style.getParagraphProps().setShading(shading);
        style.getRunProps().setName("Consolas");
        style.getRunProps().setSize(20);
        style.getRunProps().setSizeBi(20);
    }

    /**
     * A type 23 node matches only a list that listInfos ties to the same topmost node. The level
     * checked is the node's own for type 23 and level 0 otherwise, and an unformatted level
     * matches anything. Otherwise the format's last character must map to the node's rank, and a
     * first child must also have the same start number, so starting at 3 against a level starting
     * at 1 fails.
     */
    private boolean listMatches(List list, ListItemNode node) {
        if (list == null) {
            return false;
        }

        if (node.getType() == 23 && 
            node.findTopmost() != this.listInfos.get(list.getListId())) {
            return false;
        }

        int level = (node.getType() == 23) ? node.getLevel() : 0;
        ListLevel listLevel = list.getListLevels().get(level);
        
        if (listLevel.getNumberFormat().length() == 0) {
            return true;
        }

        int rank = MarkdownUtils.delimiterPriority(listLevel.getNumberFormat().charAt(listLevel.getNumberFormat().length() - 1));

        if (node.getRank() != rank) {
            return false;
        }

        if (node.getType() == 23 && 
            node.isFirstChild() && 
            listLevel.getStartAt() != node.getStartAt()) {
            return false;
        }

        return true;
    }

    private void applyParagraphList(ParagraphAttrCollection paraProps, MarkdownNode node) {
        // Uses the node itself when it is a list item; otherwise it falls back to the first type
        // 22 or 23 node that findFirstOfAnyType returns.
        ListItemNode listItem = NodeUtils.tryCast(node, ListItemNode.class);

        if (listItem == null) {
            listItem = (ListItemNode) node.findFirstOfAnyType((byte) 22, (byte) 23);
        }
 
        if (listItem != null) {
            applyListLevel(paraProps, node, listItem);
        } else {
            clearListState(paraProps);
        }
    }

    private void applyListLevel(ParagraphAttrCollection paraProps, MarkdownNode node, ListItemNode listItem) {
        // Only the list item itself or its first child uses the item's rank. Later paragraphs of
        // the item get rank 0, meaning the shared rank-0 bullet list at the item's level, and
        // leave listsByLevel untouched.
        int rank = (node.getParent() == listItem && node.isFirstChild()) || node == listItem ? listItem.getRank() : 0;

        // Ranks 4 and 5 are numbered lists; the others share bullet lists per rank.
        List list = (rank == 4 || rank == 5) ? createListFor(listItem) : getOrCreateList(rank);
        int level = listItem.getLevel();

        if (rank != 0) {
            // Remembered per level so that a later numbered item at this level, or one level
            // deeper when that slot is empty, can continue the list.
            this.listsByLevel[level] = list;
        }

        // These are the same keys that clearListState removes and findMatchingStyle reads.
        paraProps.set(1120, list.getListId());
        paraProps.set(1110, level);
    }

    private void clearListState(ParagraphAttrCollection paraProps) {
        // An unset key yields 0, which is treated as no list.
        int listId = ((Integer)paraProps.getValueOrDefault(1120)).intValue();
 
        if (listId != 0) {
            // Without its listInfos entry, the list no longer matches any later type 23 node in
            // listMatches.
            this.listInfos.remove(listId);
        }
        paraProps.remove(1120);
        paraProps.remove(1110);
    }

    private List findListFor(ListItemNode listItem) {
        int level = listItem.getLevel();
        // listsByLevel has 9 slots, so levels must lie between 0 and 8.
        List list = this.listsByLevel[level];
 
        if (list == null && level > 0) {
            list = this.listsByLevel[level - 1];
        }
 
        if (!listMatches(list, listItem)) {
            return null;
        }

        return list;
    }

    private List createListFor(ListItemNode listItem) {
        // When no existing list matches, a new one is created and tied in listInfos to the item's
        // topmost node. Each level is configured once, the first time its format is empty.
        List list = findListFor(listItem);
 
        if (list == null) {
            list = this.builder.getDocument().getLists().createList(2);
            this.listInfos.put(list.getListId(), listItem.findTopmost());
        }

        int level = listItem.getLevel();
        ListLevel listLevel = list.getListLevels().get(level);

        if (listLevel.getNumberFormat().length() == 0) {
            configureListLevel(list, level, listItem);
        }

        return list;
    }

    private List getCachedList(int rank) {
        List list = getListCache().get(rank);

        // IdMap2 marks absent entries with a value that isMissing detects; that value is turned
        // into null here.
        if (IdMap2.isMissing(list)) {
            return null;
        }
        
        return list;
    }

    private IdMap2<List> getListCache() {
        if (this.listCache == null) {
            // Created lazily on first use.
            this.listCache = new IdMap2<>(4);
        }

        return this.listCache;
    }

    private List getOrCreateList(int rank) {
        List list = getCachedList(rank);

        if (list == null) {
            list = createBulletList(rank);
            getListCache().put(rank, list);
        }

        return list;
    }

    private List createBulletList(int rank) {
        List list = ListTemplateFactory.createList(this.builder.getDocument().getLists(), 0);

        list.getListLevels().get(0).getRunAttrs().setName("Courier New");

        String marker = Character.toString(MarkdownUtils.listMarkerChar(rank));

        list.getListLevels().get(0).setNumberFormat(marker);
        // Rank 0 lists, which applyListLevel uses for non-first paragraphs at any level, get the
        // marker on levels 0 to 8. Other ranks set only level 0.
        if (rank == 0) {
            for (int level = 1; level < 9; level++) {
                list.getListLevels().get(level).setNumberFormat(marker);
            }
        }

        return list;
    }

    private static void configureListLevel(List list, int level, ListItemNode listItem) {
        // The indent grows by 720 per level, so level 0 gives 720 and level 2 gives 2160, with a
        // hanging value of -360. The format is the character whose code is the level, followed by
        // the rank's marker.
        int indent = 720 * (level + 1);

        ListTemplateFactory.configureLevel(list, level, 0,
            MessageFormatter.format("{0}{1}", Character.valueOf((char) level),
                Character.valueOf(MarkdownUtils.listMarkerChar(listItem.getRank()))), 0, indent, indent,
            -360);

        list.getListLevels().get(level).setStartAt(listItem.getStartAt());
    }

    /**
     * Stays true until writeNewline swallows the first block break.
     */
    private boolean skipNewline = true;
    /**
     * The last node exited, read by enterNode's adjacency checks.
     */
    private MarkdownNode previousNode;
    private DocumentBuilder builder;
    private IdMap2<List> listCache;
    private IdMap2<Style> styleCache = new IdMap2<>();
    /**
     * The most recent list recorded per nesting level, indices 0 to 8.
     */
    private List[] listsByLevel = new List[9];
    /**
     * Maps a list id to the topmost node that created it, and is checked by listMatches.
     */
    private IdMap2<MarkdownContainerNode> listInfos = new IdMap2<>();
    /**
     * Name suffix counters used by styleNameFor.
     */
    private int quoteCount;
    private int listCount;
    private int boldNestingLevel;
    private int italicNestingLevel;
    private int strikeNestingLevel;
}
